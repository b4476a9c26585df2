/*
 * Reads a raw resource completely into a String by copying the stream into memory 4096 bytes at a
 * time. It decodes the whole result as UTF-8 once, so a character split across two reads still
 * decodes correctly.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RawResources {

    public static String readText(Context context, int id) {
        try (InputStream input = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toString("UTF-8");
        } catch (IOException e) {
            // Any read failure becomes an unchecked exception, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
