package earth.rasull.forestgrass.affirmator.core.addPhraseDialog;

import android.content.Intent;

import earth.rasull.forestgrass.affirmator.core.model.Phrase;

/**
 * Interface for object which will be able to work with Add User Phrase dialog.
 *
 */
public interface IAddPhraseListener {

    void startActivity(Intent intent);

    /**
     * The dialog calls this with request code 2 to start speech recognition.
     */
    void startActivityForResult(Intent intent, int requestCode);

    void closeAddEditUserPhraseDialog();

    void addUserPhrase(String text);

    void changeUserPhrase(Phrase phrase, String text);

    public String getString(int id);
}
