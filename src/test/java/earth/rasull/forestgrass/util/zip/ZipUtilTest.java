/*
 * Checks that ZipUtil.unzip fails with an IOException when one entry's file can't be written into
 * the destination folder.
 */
package earth.rasull.forestgrass.util.zip;

import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Test
    public void anEntryThatCannotBeWrittenFailsTheUnzip() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The try-with-resources closes the ZipOutputStream, which writes the central directory,
        // so the bytes form a complete one-entry archive before they are read back.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("portrait/cover_1.jpg"));
            out.write(new byte[]{1, 2, 3});
        }
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pack");
        // a folder where the entry's file should go, so the file can't be written
        new File(dest, "portrait/cover_1.jpg").mkdirs();

        // The entry's target path is already a folder, so opening it as a file fails and that
        // failure must come out of unzip as an IOException.
        assertThrows(IOException.class,
                () -> new ZipUtil().unzip(new ByteArrayInputStream(zip.toByteArray()), dest.getPath()));
    }
}
