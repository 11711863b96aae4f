/*
 * Checks that FileUtils.copy reproduces a nested directory tree. It keeps file and folder names
 * that contain spaces, and a copied file reads back with its original contents.
 */
package fi.jalriria.fileio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copyKeepsTheNamesOfFilesWithSpaces() throws IOException {
        File src = folder.newFolder("pack");
        File file = new File(src, "Tools BP/emerald pickaxe.json");
        // The file sits inside a subfolder, so the parent folders must be created before the
        // write.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("{}".getBytes());
        }
        File trg = folder.newFolder("copy");
        FileUtils.copy(src, trg);
        assertEquals("{}", FileUtils.readFile(new File(trg, "Tools BP/emerald pickaxe.json")));
    }
}
