package fi.jalriria.fileio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static void copy(InputStream in, OutputStream out) throws IOException {
        copy(in, out, true);
    }

    /**
     * Uses a fresh 2048-byte buffer.
     */
    public static void copy(InputStream in, OutputStream out, boolean close) throws IOException {
        copy(in, out, new byte[2048], close);
    }

    public static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        copy(in, out, buffer, true);
    }

    /**
     * Copies until in reports end of stream, and out is flushed. With close true, out is closed
     * before in, also when the copy fails. With false, both stay open for the caller.
     */
    public static void copy(InputStream in, OutputStream out, byte[] buffer, boolean close) throws IOException {
        int len = buffer.length;
        int read = 0;
        try {
            while((read = in.read(buffer,0,len)) != -1) {
                out.write(buffer,0,read);
            }
            out.flush();
        } finally {
            if (close) {
                try {
                    out.close();
                } finally {
                    in.close();
                }
            }
        }
    }

    public static String readString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closes inputStream. Decodes with the platform default charset.
        copy(inputStream, out);
        return new String(out.toByteArray());
    }

}
