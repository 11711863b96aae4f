/*
 * Copies single files and directory trees, and reads whole files into strings; all byte copying is
 * done by StreamUtils.copy, which closes both streams.
 */
package fi.jalriria.fileio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static void copy(File src, File trg) throws IOException {
        copyTree(src,src,trg);
    }

    /**
     * Each path is rebuilt under trg from its path relative to root. With root /a and src
     * /a/b/c.txt, relativize gives "b/c.txt", so the copy lands at trg/b/c.txt. When src is root
     * itself the relative path is empty, so a directory's contents go straight into trg. Missing
     * directories are created, and existing files are overwritten.
     */
    public static void copyTree(File root, File src, File trg) throws IOException {
        String relPath = root.toURI().relativize(src.toURI()).getPath();
        File relTrg = new File(trg, relPath);
        if (src.isDirectory()) {
            if (!relTrg.exists()) {
                if (relTrg.mkdirs() == false) {
                    throw new IOException(String.format("Unable to create directory %s", relTrg.getAbsolutePath()));
                }
            }
            for (File child : src.listFiles()) {
                copyTree(root, child, trg);
            }
        } else {
            copyFile(src, relTrg);
        }
    }

    /**
     * Returns true whenever it returns at all; failures surface as IOException.
     */
    public static boolean copyFile(File src, File trg) throws IOException {
        StreamUtils.copy(new BufferedInputStream(new FileInputStream(src), 2048), new BufferedOutputStream(new FileOutputStream(trg), 2048));
        return true;
    }

    /**
     * Bytes are decoded with the platform default charset.
     */
    public static String readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(new FileInputStream(file), out);
        return new String(out.toByteArray());
    }

}
