package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for FileUtils of aFileChooser (com.ipaulpro:afilechooser, not served by any registry):
 * a local file path for a file or content URI.
 */
public class FileUtils {

    /**
     * A file URI gives its path. A content URI gives the provider's data column when it names an
     * existing file; otherwise its content is copied into the cache folder and that copy's path
     * is returned. Null when the URI can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // no data column: the content is copied below
        }
        File copy = new File(context.getCacheDir(), "opened_" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return copy.getPath();
    }
}
