package earth.rasull.forestgrass.affirmator.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The test JVM reaches the stand-in server by its host names (https) through the app's FileLoader. */
@RunWith(RobolectricTestRunner.class)
public class StubServerReachTest {
    private String answer;

    @Test
    public void fileLoaderReachesServer() throws Exception {
        new FileLoader(RuntimeEnvironment.getApplication(), new IFileLoaderListener() {
            public void onFileLoadingSuccess(String data, String id) { answer = data; }
            public void onFileLoadingFailed(String error, String id) { answer = "failed: " + error; }
        }).execute("https://content-site.example/json/affirmator/groupsVersion.txt?r=1", "3", "GET");
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answer, answer.contains("groupsVersion"));
    }
}
