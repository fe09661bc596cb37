/*
 * Checks that an uncaught exception passed to the controller's handler is stored by the server as
 * a JSON file under its received directory. The first test polls for a report whose info holds a
 * unique marker and checks its app name and exception text. The second test replaces the default
 * handler with one that looks for the report as soon as it is called. It fails unless the report
 * is already stored at that moment.
 */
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
        // System.nanoTime makes the marker unique, so reports stored by earlier tests are not
        // matched.
        String marker = "crash " + System.nanoTime();

        AffirmatorController.instance().getExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(marker));

        JSONObject report = null;
        // Up to 100 idle passes give the report upload time to reach the server.
        for (int i = 0; i < 100 && report == null; i++) {
            AppTestHelper.idle();
            report = stored(marker);
        }
        assertTrue("no report stored", report != null);
        assertEquals("affirmator", report.getString("app"));
        assertTrue(report.getString("info").startsWith("java.lang.IllegalStateException: " + marker));
    }

    @Test
    public void theReportIsOutBeforeThePreviousHandlerEndsTheApp() throws Exception {
        AppTestHelper.start();
        String marker = "crash " + System.nanoTime();
        JSONObject[] storedFirst = new JSONObject[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The lambda cannot assign a local variable, so it writes its result into a one-element
        // array.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                storedFirst[0] = stored(marker);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        try {
            AffirmatorController.instance().getExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException(marker));
        } finally {
            // Restoring in finally keeps the temporary handler from leaking into other tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // storedFirst stays null if the report was stored too late or if the temporary handler was
        // never called.
        assertTrue("report not stored before the previous handler ran", storedFirst[0] != null);
    }

    /** The report the stand-in server stored whose info holds the marker, or null. */
    private static JSONObject stored(String marker) throws Exception {
        Path received = Path.of(System.getProperty("stubServer.home"), "received");
        try (Stream<Path> files = Files.list(received)) {
            // Only files ending in -errorReport.json are parsed, and the first whose info contains
            // the marker is returned; try-with-resources closes the directory stream.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith("-errorReport.json"))::iterator) {
                JSONObject stored = new JSONObject(Files.readString(file));
                if (stored.getString("info").contains(marker)) return stored;
            }
        }
        return null;
    }
}
