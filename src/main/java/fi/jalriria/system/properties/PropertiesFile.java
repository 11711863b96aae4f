/*
 * Holds string keys and values in a map and reads or writes them as one colon-separated pair per
 * line. load and store each close the stream they are given. Order is not kept, since entries are
 * written in HashMap order, and a repeated key keeps its last value.
 */
package fi.jalriria.system.properties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Set;

public class PropertiesFile {

    private final HashMap<String,String> entries = new HashMap<>();

    public Set<String> getKeys() {
        return entries.keySet();
    }

    public void put(String key, String value) {
        entries.put(key, value);
    }

    public String getValue(String key) {
        return entries.get(key);
    }

    public static PropertiesFile load(File file) throws IOException {
        return load(new FileInputStream(file));
    }

    public static PropertiesFile load(InputStream inputStream) throws IOException {
        PropertiesFile propertiesFile = new PropertiesFile();

        // Decodes with the platform's default charset, as the writer in store encodes with it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String row = null;
        while( (row = reader.readLine()) != null) {
            // Split at the first colon only, so a:b:c gives key a and value b:c; lines with no
            // colon are skipped and nothing is trimmed.
            int splitPos = row.indexOf(':');
            if(splitPos != -1) {
                String key = row.substring(0, splitPos);
                String value = row.substring(splitPos+1);
                propertiesFile.put(key, value);
            }
        }
        reader.close();

        return propertiesFile;
    }

    public static PropertiesFile store(PropertiesFile propertiesFile, OutputStream outputStream) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));

        for(String key : propertiesFile.getKeys()) {
            // Entries with a null key or value are left out of the file.
            if(key != null && propertiesFile.getValue(key) != null) {
                writer.write(key);
                writer.write(':');
                writer.write(propertiesFile.getValue(key));
                writer.newLine();
            }
        }
        writer.close();

        // Returns the same object it was given, unchanged.
        return propertiesFile;
    }

}
