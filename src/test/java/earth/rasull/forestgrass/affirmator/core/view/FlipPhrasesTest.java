/*
 * Tests the "flip selected phrases" button on the groups page and the FlipPhrasesActivity it
 * opens. When phrases are selected, the started intent carries the phrase receiver action and the
 * flip screen shows one of the selected texts. Next, send, slideshow and finish are then clicked
 * in turn, checking the share chooser, the Pro dialog and the finishing state. When no phrase is
 * selected, nothing is started and a toast is shown.
 */
package earth.rasull.forestgrass.affirmator.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.aboutProVersionDialog.AboutProVersionDialog;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "Flip selected phrases" on the groups page and the flip screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class FlipPhrasesTest {

    @Test
    public void flipSelectedPhrasesNextSendSlideshowAndFinish() {
        Affirmator activity = AppTestHelper.start().get();
        Application app = RuntimeEnvironment.getApplication();
        AffirmatorModelBase model = (AffirmatorModelBase) AffirmatorController.instance().model();
        Set<String> selectedTexts = new HashSet<>();
        // Collects texts rather than ids because the flip screen is checked by what it shows; the
        // set accepts any order.
        for (long id : model.getSelectedPhrases()) {
            selectedTexts.add(model.getPhraseById(id).getText());
        }

        activity.findViewById(R.id.flipSelectedPhrases).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FlipPhrasesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("earth.rasull.forestgrass.affirmator.service.AFFIRMATOR_PHRASE_RECEIVER", intent.getAction());
        // The start is only recorded, so the flip screen is built from the recorded intent.
        FlipPhrasesActivity flip = Robolectric.buildActivity(FlipPhrasesActivity.class, intent).setup().get();
        TextView phraseView = flip.findViewById(R.id.phraseTextView);
        assertTrue(selectedTexts.contains(phraseView.getText().toString()));

        flip.findViewById(R.id.showNextButton).performClick();
        // The text is kept because the send intent must carry exactly the phrase shown after next.
        String shown = phraseView.getText().toString();
        assertTrue(selectedTexts.contains(shown));

        flip.findViewById(R.id.sendButton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));

        flip.findViewById(R.id.playSlideshowButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The slideshow click shows AboutProVersionDialog with the slideshow text rather than
        // starting a slideshow.
        assertTrue(dialog instanceof AboutProVersionDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Slideshow is available in the Pro version.",
                ((TextView) dialog.findViewById(R.id.description1)).getText().toString());
        // The dialog is closed through its own button before the finish click.
        dialog.findViewById(R.id.buttonCloseDialog).performClick();

        flip.findViewById(R.id.buttonFinish).performClick();
        assertTrue(flip.isFinishing());
    }

    @Test
    public void flipWithNothingSelectedShowsAToast() {
        Affirmator activity = AppTestHelper.start().get();
        AffirmatorModelBase model = (AffirmatorModelBase) AffirmatorController.instance().model();
        // Clears every selection through the controller, so the model holds no selected phrase.
        for (long id : model.getSelectedPhrases()) {
            AffirmatorController.instance().setPhraseSelected(id, false);
        }

        activity.findViewById(R.id.flipSelectedPhrases).performClick();
        // getNextStartedActivity returns null when nothing was started, so the flip screen must
        // not open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(activity.getString(R.string.noSelectedPhrases), ShadowToast.getTextOfLatestToast());
    }
}
