/*
 * Drives the rate-the-app and write-to-the-developer dialogs through the main screen's options
 * menu, then proves delivery by reading the JSON records the server writes to disk. Each test
 * starts the app in startApp and works on whichever dialog was shown last. The helpers type into
 * it, read its fields and click its Send button. waitForMessage then polls the server's received
 * directory, idling the main looper between rounds, until a record's text matches the unique text
 * the test sent.
 */
package earth.rasull.forestgrass.affirmator.view.sendRateMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Rating the app and messages to the developer from the main screen's menu, stored by the stand-in server's service route. */
@RunWith(RobolectricTestRunner.class)
public class MessagesToDeveloperTest {
    /**
     * Defaults to target/server/received unless the stubServer.home system property names another
     * home; waitForMessage reads only files ending in -message.json here.
     */
    private static final File RECEIVED = new File(System.getProperty("stubServer.home", "target/server"), "received");
    private AffirmatorController controller;
    private Affirmator activity;

    @Before
    public void startApp() {
        activity = AppTestHelper.start().get();
        // Read after AppTestHelper.start so the singleton belongs to the app that was just
        // started.
        controller = AffirmatorController.instance();
    }

    @Test
    public void rateTwoStarsWithText() throws Exception {
        // At two stars the first Send does not close the dialog; it reveals the message box so the
        // low rating can carry a comment.
        Dialog dialog = openFromMenu(R.id.nav_rate_app);
        ((RatingBar) dialog.findViewById(R.id.appRate)).setRating(2);
        dialog.findViewById(R.id.buttonSend).performClick();
        assertTrue(dialog.findViewById(R.id.messageBox).isShown());

        // The nanoTime suffix makes the text unique, so waitForMessage matches this send and not a
        // record left by an earlier test or run.
        String text = "Two stars " + System.nanoTime();
        type(dialog, R.id.userPhraseField, text);
        type(dialog, R.id.userEmailTextField, "rater@example.org");
        dialog.findViewById(R.id.buttonSend).performClick();
        // The dialog closes as soon as Send is accepted, before the server has stored anything,
        // which is why the record is polled for afterwards.
        assertFalse(dialog.isShowing());

        JSONObject stored = waitForMessage(text);
        // The rating reaches the server as the string "2", not as a number.
        assertEquals("2", stored.getString("rate"));
        assertEquals("rater@example.org", stored.getString("email"));
    }

    @Test
    public void rateFiveStarsOpensStorePage() {
        Dialog dialog = openFromMenu(R.id.nav_rate_app);
        ((RatingBar) dialog.findViewById(R.id.appRate)).setRating(5);
        // At five stars Send closes the dialog without any message box and opens the store page
        // instead; getNextStartedActivity reads the intent the application started.
        dialog.findViewById(R.id.buttonSend).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=earth.rasull.forestgrass.affirmator", store.getDataString());
    }

    @Test
    public void messageFromCoverPackLink() throws Exception {
        // a pack bought with an order that was cancelled: the pack list's link calls this
        DBHelper db = ((AffirmatorModelBase) controller.model()).getDbHelper();
        // Pack 77 is inserted and then moved to state 8 with an order id, so the send-message
        // dialog opened for it below has an order to mention.
        db.addCoverPack(db.getWritableDatabase(), 77, "cover_pack_77", "Sea", 0.99, 4, 0, "");
        db.updateCoverPackState(77, 8, "", "GPA.0001");
        controller.showSendMessageDialog(1, 77);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.errorMessage);
        // The dialog arrives prefilled with text naming the pack's order id.
        assertTrue(textOf(dialog, R.id.userPhraseField).contains("GPA.0001"));
        // With no email typed, Send is refused and forAnswerEmailRequired appears in the error
        // view that was looked up before the click.
        dialog.findViewById(R.id.buttonSend).performClick();
        assertEquals(string(R.string.forAnswerEmailRequired), error.getText().toString());

        String text = "Help with my pack " + System.nanoTime();
        type(dialog, R.id.userPhraseField, text);
        type(dialog, R.id.userEmailTextField, "writer@example.org");
        dialog.findViewById(R.id.buttonSend).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("writer@example.org", waitForMessage(text).getString("email"));
    }

    @Test
    public void writeToTheDeveloperRefusesAnEmptyMessageAndSendsAText() throws Exception {
        Dialog dialog = openFromMenu(R.id.nav_send_message);
        type(dialog, R.id.userEmailTextField, "writer@example.org");
        // An email alone is not enough: an empty message is refused with messageEmptyWarning and
        // the dialog stays open.
        dialog.findViewById(R.id.buttonSend).performClick();
        assertEquals(string(R.string.messageEmptyWarning), textOf(dialog, R.id.errorMessage));
        assertTrue(dialog.isShowing());

        String text = "Help me " + System.nanoTime();
        type(dialog, R.id.userPhraseField, text);
        dialog.findViewById(R.id.buttonSend).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("writer@example.org", waitForMessage(text).getString("email"));
    }

    @Test
    public void privacyLinkOpensPolicyPage() {
        // The privacy link opens the page held in the privacyPolicyPage string resource.
        openFromMenu(R.id.nav_send_message).findViewById(R.id.privacyLink).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(string(R.string.privacyPolicyPage), page.getDataString());
    }

    /**
     * Fails at once if the menu did not handle the item, so a missing menu entry is not mistaken
     * for a missing dialog.
     */
    private Dialog openFromMenu(int itemId) {
        assertTrue(AppTestHelper.clickOptionsItem(activity, itemId));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Makes up to 100 rounds 50 ms apart, about 5 seconds, and stops at the first stored record
     * whose text field equals the given text. Each round rescans and parses every message file,
     * then idles the main looper so callbacks posted by the send can run. listFiles gives null
     * while the directory does not yet exist, and that case counts as no files. The AssertionError
     * is thrown only after the last round.
     */
    private static JSONObject waitForMessage(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            File[] files = RECEIVED.listFiles((d, n) -> n.endsWith("-message.json"));
            for (File file : files == null ? new File[0] : files) {
                JSONObject json = new JSONObject(Files.readString(file.toPath()));
                if (text.equals(json.optString("text"))) {
                    return json;
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("the server stored no message " + text);
    }

    /**
     * Works for any TextView subclass, EditText included, and returns the text as a plain String.
     */
    private static String textOf(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * setText fills the field directly, without key events.
     */
    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }
}
