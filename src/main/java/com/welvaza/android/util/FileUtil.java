/*
 * Loads a whole file from the app's assets into a byte array. readAsset copies the stream into
 * memory in 8 KB chunks. It returns null when the asset cannot be opened, a read fails or memory
 * runs out, and a zero-length array for an empty asset.
 */
package com.welvaza.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
    
    private static final String TAG = "ABC";
    private static final boolean DEBUG = false;
    
    private FileUtil() {
        // NOP
    }
    
    public static byte[] readAsset(final Context context, final String path) {
        byte[] result = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            final byte[] buffer = new byte[8192];
            for (;;) {
                final int size = is.read(buffer);
                // read returns -1 at the end of the stream, which ends the loop; only the bytes
                // actually read are copied.
                if (size < 0) {
                    break;
                }
                baos.write(buffer, 0, size);
            }
        } catch (FileNotFoundException e) {
            return result;
        } catch (IOException e) {
            return result;
        } catch (OutOfMemoryError e) {
            return result;
        } finally {
            // The stream is closed on every exit path, and a failure while closing is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        
        result = baos.toByteArray();
        return result;
    }
}
