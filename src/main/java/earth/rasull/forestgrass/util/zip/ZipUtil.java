/*
 * Extracts a ZIP stream into a destination directory and returns the paths of the file entries it
 * wrote. unzip walks the entries in order and resolves each against the destination. It skips any
 * entry whose canonical path falls outside that directory, creates directory entries, and hands
 * file entries to extractFile. extractFile copies the current entry's bytes from the shared
 * ZipInputStream, so each call must happen between getNextEntry and closeEntry.
 */
package earth.rasull.forestgrass.util.zip;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    private static final int BUFFER_SIZE = 4096;

    public List<String> unzip(InputStream zipInputStream, String destDirectory) throws IOException {
        List<String> outFiles = new ArrayList<>();
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        // The trailing separator makes the prefix check match whole path components: with
        // destination /data/out, the path /data/outside/x fails because it does not start with
        // /data/out/.
        String destCanonicalPath = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zipIn = new ZipInputStream(zipInputStream);
        ZipEntry entry = zipIn.getNextEntry();
        // iterates over entries in the zip file
        while (entry != null) {
            // Returned paths keep the caller's destDirectory string as given, not its canonical
            // form.
            String filePath = destDirectory + File.separator + entry.getName();
            File file = new File(filePath);
            Log.d("ERFAffirmator", "Распаковываем: " + file.getAbsolutePath());
            // skip entries that would end up outside the destination directory
            if (!file.getCanonicalPath().startsWith(destCanonicalPath)) {
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
                continue;
            }
            if (!entry.isDirectory()) {
                // if the entry is a file, extracts it
                File parentFile = new File(file.getParent());
                // Creates the whole parent chain, since a file entry can arrive before its
                // directory entry or without one.
                parentFile.mkdirs();
                extractFile(zipIn, filePath, file);
                outFiles.add(filePath);
            } else {
                // if the entry is a directory, make the directory
                file.mkdir();
            }
            zipIn.closeEntry();
            entry = zipIn.getNextEntry();
        }
        zipIn.close();
        return outFiles;
    }

    /**
     * Extracts a zip entry (file entry)
     */
    private void extractFile(ZipInputStream zipIn, String filePath, File file) throws IOException {
        FileOutputStream fos = null;
        try {
            byte[] bytesIn = new byte[BUFFER_SIZE];
            fos = new FileOutputStream(file);
            int read;
            // read returns -1 at the end of the current entry, not the whole archive, which ends
            // this copy.
            while ((read = zipIn.read(bytesIn)) > 0) {
                fos.write(bytesIn, 0, read);
            }
        } catch (Exception e) {
            Log.e("ERFAffirmator", e.toString());
            // Rethrows after logging so unzip's caller still sees the failure, and the finally
            // block closes the file either way.
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

}
