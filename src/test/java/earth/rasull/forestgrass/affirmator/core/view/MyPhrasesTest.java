/*
 * Covers the user's own group through the UI: opening it from the groups page, adding a phrase
 * through AddEditPhraseDialog, editing it, and deleting it after an alert confirm. openMyPhrases
 * starts the app and stores the activity in a field that the tests then use for lookups, so each
 * test calls it first. Each UI step is followed by AppTestHelper.idle before the model or the list
 * adapter is checked.
 */
package earth.rasull.forestgrass.affirmator.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.addPhraseDialog.AddEditPhraseDialog;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user's own group (10000): add, edit and delete a phrase through the Phrases page. */
@RunWith(RobolectricTestRunner.class)
public class MyPhrasesTest {

    /**
     * Set by openMyPhrases and null until that call.
     */
    private Affirmator activity;

    /** Opens "My phrases" by clicking its row on the groups page; returns the phrases list. */
    private ListView openMyPhrases() {
        activity = AppTestHelper.start().get();
        View flipButton = activity.findViewById(R.id.flipSelectedPhrases);
        // The groups list is found as the listView next to the flip button, because several pages
        // have a view with that id.
        ListView groups = ((View) flipButton.getParent()).findViewById(R.id.listView);
        // Row 0 must be the user's group, whose id 10000 is passed straight to the click.
        assertEquals(10000L, groups.getAdapter().getItemId(0));
        groups.performItemClick(null, 0, 10000L);
        AppTestHelper.idle();
        // The phrases list is found the same way, as the listView next to the add button.
        return (ListView) ((View) activity.findViewById(R.id.buttonAddMyPhrase).getParent()).findViewById(R.id.listView);
    }

    private AddEditPhraseDialog latestPhraseDialog() {
        // The dialog opened last must be an AddEditPhraseDialog and must still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddEditPhraseDialog);
        assertTrue(dialog.isShowing());
        return (AddEditPhraseDialog) dialog;
    }

    private void typeAndSave(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.userPhraseField)).setText(text);
        dialog.findViewById(R.id.buttonSave).performClick();
        AppTestHelper.idle();
    }

    @Test
    public void addMyPhraseWarnsOnEmptyTextThenListsItSelected() {
        ListView list = openMyPhrases();
        AffirmatorModel model = (AffirmatorModel) AffirmatorController.instance().model();
        activity.findViewById(R.id.buttonAddMyPhrase).performClick();
        AddEditPhraseDialog dialog = latestPhraseDialog();

        // Whitespace-only text counts as empty, so the dialog stays open with the warning and no
        // phrase is stored.
        typeAndSave(dialog, "  ");
        assertEquals(activity.getString(R.string.phraseTextEmptyWarning),
                ((TextView) dialog.findViewById(R.id.errorMessage)).getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(0, model.getUserPhrasesAmount());

        typeAndSave(dialog, "I am calm and strong");
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        Phrase phrase = (Phrase) list.getAdapter().getItem(0);
        assertEquals("I am calm and strong", phrase.getText());
        // A new phrase starts selected, both in the model and as a checked row in the list.
        assertTrue(phrase.getSelected());
        assertTrue(list.isItemChecked(0));
    }

    @Test
    public void editMyPhraseThenDeleteItAfterTheConfirm() {
        ListView list = openMyPhrases();
        AffirmatorController.instance().addUserPhrase("Old text");
        AppTestHelper.idle();
        // The row view is built from the adapter to reach its edit button.
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.buttonEditPhrase).performClick();
        AddEditPhraseDialog dialog = latestPhraseDialog();
        assertEquals("Old text", ((EditText) dialog.findViewById(R.id.userPhraseField)).getText().toString());
        typeAndSave(dialog, "New text");
        assertFalse(dialog.isShowing());
        AffirmatorModel model = (AffirmatorModel) AffirmatorController.instance().model();
        // The model is checked by id 100000, which is the id this test expects the added phrase to
        // have.
        assertEquals("New text", model.getPhraseById(100000).getText());
        assertEquals("New text", ((Phrase) list.getAdapter().getItem(0)).getText());

        // A fresh row view is built to reach the remove button of the edited row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonRemovePhrase).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before the positive button is pressed the phrase is still stored, so removal waits for
        // the confirm.
        assertEquals(1, model.getUserPhrasesAmount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHelper.idle();
        assertEquals(0, model.getUserPhrasesAmount());
        assertNull(model.getPhraseById(100000));
        assertEquals(0, list.getAdapter().getCount());
    }
}
