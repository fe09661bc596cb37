/*
 * Lets the user type or dictate a phrase, then either adds it or edits an existing one, depending
 * on whether a Phrase was passed in. Speech input is launched through the listener with request
 * code 2. The onUserSay method takes the returned data and puts the first recognized match into
 * the text field. Save, cancel and back all leave closing to the listener rather than dismissing
 * here, and destroy clears the context and dismisses.
 */
package earth.rasull.forestgrass.affirmator.core.addPhraseDialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.util.DisplayUtil;
import earth.rasull.forestgrass.util.form.FormUtil;

import java.util.ArrayList;

/**
 * Dialog for adding new phrase or editing already existing user's phrase
 *
 */
public class AddEditPhraseDialog extends Dialog {

    private Context context;
    private IAddPhraseListener listener;
    private EditText userPhraseTextField;
    /**
     * Null in add mode; when set, the dialog edits this phrase and prefills the field with its
     * text.
     */
    private Phrase phrase;

    View.OnClickListener startListenUser = new View.OnClickListener()
    {
        @Override
        public void onClick (View v)
        {
            try {
                // execute voice recognizer activity
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, listener.getString(R.string.pleaseDictateBarcode));
                // The recognizer's result goes to the listener's host under request code 2, not to
                // this dialog.
                listener.startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                // Thrown when no activity on the device handles speech recognition.
                AffirmatorController.instance().showAlert(getString(R.string.notAvailableOnThisDevice));
            }
        }
    };

    View.OnClickListener onSaveHandler = new View.OnClickListener()
    {
        @Override
        public void onClick (View v)
        {
            TextView errorMessageField = findViewById(R.id.errorMessage);
            String text = FormUtil.getValueWithCheckNoEmpty(context, userPhraseTextField, "", R.string.phraseTextEmptyWarning, errorMessageField);
            // An empty value stops the save and leaves the dialog open; the warning id and error
            // field were handed to the check above.
            if (text.length() == 0) {
                return;
            }
            if (phrase != null) {
                listener.changeUserPhrase(phrase, text);
            }
            else {
                listener.addUserPhrase(text);
            }
            listener.closeAddEditUserPhraseDialog();
        }
    };

    View.OnClickListener onCancelHandler = new View.OnClickListener()
    {
        @Override
        public void onClick (View v)
        {
            listener.closeAddEditUserPhraseDialog();
        }
    };


    private String getString(int id)
    {
        return context.getResources().getString(id);
    }

    public AddEditPhraseDialog(Context context, IAddPhraseListener listener, Phrase phrase) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.phrase = phrase;

        setContentView(R.layout.add_phrase_dialog);
        DisplayUtil.setDialogFullscreen(this);

        setTitle(getString(phrase == null ? R.string.addYourPhrase : R.string.editMyPhrase));
        initForm();
    }

    private void initForm()
    {
        findViewById(R.id.buttonSave).setOnClickListener(onSaveHandler);
        findViewById(R.id.buttonClose).setOnClickListener(onCancelHandler);

        findViewById(R.id.microphoneButton).setOnClickListener(startListenUser);
        userPhraseTextField = findViewById(R.id.userPhraseField);
        if (phrase != null) {
            userPhraseTextField.setText(phrase.getText());
        }
    }

    public void onUserSay(Intent data)
    {
        // read results
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first entry of the results is used; an empty list leaves the field unchanged.
        if (matches.size() > 0) {
            userPhraseTextField.setText(matches.get(0));
        }
    }

    /**
     * Routes back presses to the listener, so the dialog is closed the same way as with Cancel.
     */
    @Override
    public void onBackPressed () {
        listener.closeAddEditUserPhraseDialog();
    }

    /**
     * After this the dialog must not be reused, since getString reads the cleared context.
     */
    public void destroy()
    {
        context = null;
        dismiss();
    }
}
