/*
 * Sends a phrase to the community and checks the files the server writes under its received
 * directory. The first test goes from the phrase screen to the send screen and presses send, then
 * waits for the screen to finish. It then reads the last -community.json file with its sibling
 * picture and reopens the send screen to check that the nick is kept. The second test finishes the
 * screen while the upload is still running, lets the answer arrive, and checks that nothing
 * throws.
 */
package earth.rasull.forestgrass.affirmator.core.shareBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.shareBox.view.sendToCommunity.SendToCommunityActivity;
import earth.rasull.forestgrass.affirmator.service.view.ShowPhraseActivity;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Send to the community from the phrase screen: nick, phrase and the phrase picture reach the server. */
@RunWith(RobolectricTestRunner.class)
public class SendToCommunityTest {

    @Test
    public void sendWithANickStoresNickPhraseAndPictureAndKeepsTheNick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhraseNotifyDescriptor descriptor = new PhraseNotifyDescriptor();
        descriptor.phraseId = 7;
        descriptor.message = "Every day I grow";
        Intent intent = new Intent(app, ShowPhraseActivity.class);
        // The descriptor travels in the intent; that is how ShowPhraseActivity gets the phrase id
        // and text.
        PhraseNotifyDescriptor.write(intent, descriptor);
        ShowPhraseActivity screen = Robolectric.buildActivity(ShowPhraseActivity.class, intent).setup().get();

        screen.findViewById(R.id.sendToCommunityButton).performClick();
        // Robolectric only records the start request, so the send screen is built by hand from the
        // recorded intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SendToCommunityActivity.class.getName(), started.getComponent().getClassName());
        SendToCommunityActivity send = Robolectric.buildActivity(SendToCommunityActivity.class, started).setup().get();
        ((EditText) send.findViewById(R.id.shareBoxSenderName)).setText("Sunny Fox");
        send.findViewById(R.id.buttonSend).performClick();
        // The looper is advanced 700 ms first; then up to 200 passes of a 50 ms real sleep plus an
        // idle (about 10 s) wait for the send screen to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int i = 0; i < 200 && !send.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(send.getString(R.string.sendedPhraseToCommunity), ShadowToast.getTextOfLatestToast());

        File[] stored = Path.of(System.getProperty("stubServer.home"), "received").toFile()
                .listFiles((dir, name) -> name.endsWith("-community.json"));
        // The last file in name order is taken as the upload this test made.
        Arrays.sort(stored);
        File message = stored[stored.length - 1];
        JSONObject fields = new JSONObject(Files.readString(message.toPath()));
        // The fields are stored URL-encoded, so they are decoded as UTF-8 before the comparison.
        assertEquals("Sunny Fox", URLDecoder.decode(fields.getString("senderNick"), "UTF-8"));
        assertEquals("Every day I grow", URLDecoder.decode(fields.getString("phrase"), "UTF-8"));
        // The picture has the JSON file's name with .json replaced by -phraseImage.jpeg, in the
        // same directory.
        byte[] picture = Files.readAllBytes(message.toPath().resolveSibling(
                message.getName().replace(".json", "-phraseImage.jpeg")));
        // Checks the two leading bytes and a length above 100, so an empty or truncated picture
        // fails.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(picture, 2));
        assertTrue(picture.length > 100);

        // A new send screen built from the same intent must show the nick typed earlier.
        SendToCommunityActivity again = Robolectric.buildActivity(SendToCommunityActivity.class, started).setup().get();
        assertEquals("Sunny Fox", ((EditText) again.findViewById(R.id.shareBoxSenderName)).getText().toString());
    }

    @Test
    public void backWhileTheUploadIsUnderWayClosesWithoutACrash() throws Exception {
        PhraseNotifyDescriptor descriptor = new PhraseNotifyDescriptor();
        descriptor.message = "Every day I grow";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendToCommunityActivity.class);
        PhraseNotifyDescriptor.write(intent, descriptor);
        SendToCommunityActivity send = Robolectric.buildActivity(SendToCommunityActivity.class, intent).setup().get();
        File received = Path.of(System.getProperty("stubServer.home"), "received").toFile();
        // Files are counted before sending, so the wait below can tell when the upload has
        // arrived.
        int before = received.list().length;
        send.findViewById(R.id.buttonSend).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        // back, as on this screen opened from the phrase screen, finishes it
        send.finish();
        // the upload reaches the server, and its answer has time to come back
        for (int i = 0; i < 200 && received.list().length == before; i++) {
            Thread.sleep(50);
        }
        // After the upload lands, 40 more passes of 50 ms with an idle let the server's answer
        // reach the finished activity; any exception thrown there fails the test.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(send.isFinishing());
    }
}
