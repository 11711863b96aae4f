/*
 * Holds string key/value pairs in memory and reads or writes them as one "key:value" line per
 * pair. load builds a new instance from a stream and store writes an existing one out, and both
 * close the stream they are given.
 */
package fi.jalriria.fileio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Set;

public class PropertyFile {

    /**
     * A HashMap, so keys() has no defined order, and store writes its lines in that order.
     */
    private final HashMap<String, String> entries = new HashMap<>();

    public Set<String> keys() {
        return entries.keySet();
    }

    public void put(String key, String value) {
        entries.put(key, value);
    }

    public String get(String key) {
        return entries.get(key);
    }

    /**
     * Splits each line at its first ':', so "a:b:c" stores key "a" with value "b:c". Nothing is
     * trimmed, lines without ':' are skipped, and a later line with the same key replaces the
     * earlier value. Text is decoded with the platform default charset.
     */
    public static PropertyFile load(InputStream in) throws IOException {
        PropertyFile props = new PropertyFile();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            int index = line.indexOf(':');
            if (index != -1) {
                props.put(line.substring(0, index), line.substring(index + 1));
            }
        }
        reader.close();
        return props;
    }

    /**
     * Pairs with a null key or null value are left out. Because load splits at the first ':', only
     * keys without ':' and values without line breaks read back unchanged. Returns the same props
     * it was given.
     */
    public static PropertyFile store(PropertyFile props, OutputStream out) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        for (String key : props.keys()) {
            if (key == null || props.get(key) == null) continue;
            writer.write(key);
            writer.write(':');
            writer.write(props.get(key));
            writer.newLine();
        }
        writer.close();
        return props;
    }
}
