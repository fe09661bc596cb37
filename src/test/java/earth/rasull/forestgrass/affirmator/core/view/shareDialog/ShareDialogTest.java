/*
 * Tests sharing from the flip screen through ShareDialog, with a WebView shadow that records
 * postUrl. shareFromFlipScreen opens FlipPhrasesActivity on a phrase, clicks share and builds the
 * requested ShareDialog. It then polls until the dialog's state text changes from its first value.
 * The success test checks the stored -share.json file, the URL posted to the web view, and a
 * chooser carrying the phrase and the link. The failure test creates a "down" file and checks for
 * the red state colour, no new stored share and no chooser.
 */
package earth.rasull.forestgrass.affirmator.core.view.shareDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.view.FlipPhrasesActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Share from the flip screen: the phrase goes to the share route, its page and link come back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareDialogTest.PostingWebView.class)
public class ShareDialogTest {

    /** Robolectric's WebView records loadUrl only; this records the page ShareDialog posts to. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The last URL passed to postUrl, or null if postUrl was never called.
         */
        String postedUrl;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // postData is ignored; only the URL is compared.
            postedUrl = url;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the server's files, taken from the stubServer.home system property; shares are
     * written to its received folder.
     */
    private final Path home = Path.of(System.getProperty("stubServer.home"));

    /** Opens the flip screen on a phrase, clicks share and starts the screen that click asks for. */
    private ShareDialog shareFromFlipScreen(String phrase) {
        PhraseNotifyDescriptor descriptor = new PhraseNotifyDescriptor();
        descriptor.phraseId = 5;
        descriptor.message = phrase;
        Intent intent = new Intent(app, FlipPhrasesActivity.class);
        PhraseNotifyDescriptor.write(intent, descriptor);
        FlipPhrasesActivity flip = Robolectric.buildActivity(FlipPhrasesActivity.class, intent).setup().get();
        flip.findViewById(R.id.shareButton).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDialog.class.getName(), started.getComponent().getClassName());
        ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class, started).setup().get();
        // The state text right after setup is taken as the sending state; the loop waits up to 200
        // rounds of about 50 ms for any change, whether success or failure.
        String sending = state(dialog);
        for (int i = 0; i < 200 && state(dialog).equals(sending); i++) {
            idle();
        }
        return dialog;
    }

    private static String state(ShareDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.sharePhraseStateField)).getText().toString();
    }

    private static void idle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The real sleep gives the server time to answer; idle then runs the work posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File[] storedShares() {
        File[] files = home.resolve("received").toFile().listFiles((dir, name) -> name.endsWith("-share.json"));
        // Sorted by name, and callers take the last entry as the newest share.
        Arrays.sort(files);
        return files;
    }

    @Test
    public void shareStoresThePhraseShowsItsPageAndOffersTheLink() throws Exception {
        ShareDialog dialog = shareFromFlipScreen("I share my calm");

        assertEquals(dialog.getString(R.string.yourSharePhraseOnOurSite), state(dialog));
        File[] shares = storedShares();
        File stored = shares[shares.length - 1];
        assertEquals("I share my calm", new JSONObject(Files.readString(stored.toPath())).getString("msg"));
        // The share number is the first four characters of the stored file name parsed as an int,
        // so a name starting with 0042 gives a link ending in /share/42.
        String link = "https://app-host.example/affirmator/share/" + Integer.parseInt(stored.getName().substring(0, 4));
        // Shadow.extract returns the PostingWebView installed through @Config.
        PostingWebView webView = Shadow.extract(dialog.findViewById(R.id.webView));
        assertEquals(link, webView.postedUrl);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text must start with the phrase, a space, the link and another space; the rest is
        // not checked.
        assertTrue(text, text.startsWith("I share my calm " + link + " "));
    }

    @Test
    public void shareWithTheServerDownShowsTheFailure() throws Exception {
        Path down = home.resolve("down");
        // createFile fails if the file already exists; deleteIfExists in the finally block removes
        // it even when an assertion fails.
        Files.createFile(down);
        try {
            // Counted before the share, so any file this attempt stores would change the count.
            int before = storedShares().length;
            ShareDialog dialog = shareFromFlipScreen("Nobody hears this");

            TextView stateField = dialog.findViewById(R.id.sharePhraseStateField);
            assertFalse(state(dialog).equals(dialog.getString(R.string.yourSharePhraseOnOurSite)));
            // A failure shows the state text in redColorDark1.
            assertEquals(ContextCompat.getColor(app, R.color.redColorDark1), stateField.getCurrentTextColor());
            assertEquals(before, storedShares().length);
            // No chooser is started when the share fails.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            Files.deleteIfExists(down);
        }
    }
}
