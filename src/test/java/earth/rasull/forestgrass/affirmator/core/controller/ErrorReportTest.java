package earth.rasull.forestgrass.affirmator.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import earth.rasull.forestgrass.affirmator.AppTestHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    @Test
    public void aCrashIsReportedToTheServer() throws Exception {
        AppTestHelper.start();
        String marker = "crash " + System.nanoTime();

        AffirmatorController.instance().getExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(marker));

        Path received = Path.of(System.getProperty("stubServer.home"), "received");
        JSONObject report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            AppTestHelper.idle();
            try (Stream<Path> files = Files.list(received)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith("-errorReport.json"))::iterator) {
                    JSONObject stored = new JSONObject(Files.readString(file));
                    if (stored.getString("info").contains(marker)) report = stored;
                }
            }
        }
        assertTrue("no report stored", report != null);
        assertEquals("affirmator", report.getString("app"));
        assertTrue(report.getString("info").startsWith("java.lang.IllegalStateException: " + marker));
    }
}
