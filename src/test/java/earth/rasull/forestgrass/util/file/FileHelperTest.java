/*
 * Checks that FileHelper.read releases what it opens by counting entries in /proc/self/fd before
 * and after twenty reads, allowing fewer than ten for unrelated descriptors.
 */
package earth.rasull.forestgrass.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Test
    public void readingAFileLeavesNoFileOpen() {
        FileHelper fileHelper = new FileHelper(RuntimeEnvironment.getApplication());
        fileHelper.write("note.txt", "a\nb");
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            // Reading "a\nb" returns "ab", so read drops line breaks.
            assertEquals("ab", fileHelper.read("note.txt"));
        }
        int opened = new File("/proc/self/fd").list().length - before;
        assertTrue(opened + " files left open", opened < 10);
    }
}
