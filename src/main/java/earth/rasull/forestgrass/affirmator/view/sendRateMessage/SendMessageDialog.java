/*
 * Shows a message form that reuses the rating layout with its rating bar hidden, and lets the user
 * type or dictate a message and give or pick an email. The view fields are assigned in onCreate,
 * so the form works only after the dialog is first created. Send checks that the message is
 * non-empty and, when emailRequired is set, that an email is present, then passes both to the
 * client without dismissing. Close, back and destroy all go through the client, which must also
 * route speech results for request code 7 back to onUserSay.
 */
package earth.rasull.forestgrass.affirmator.view.sendRateMessage;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.util.DisplayUtil;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.form.FormUtil;

import java.util.ArrayList;

public class SendMessageDialog extends Dialog {
    /**
     * Used only for resources; destroy clears it, and getString and initEmailForm depend on it.
     */
    private Context context;
    private ISendMessageDialogClient client;
    private EditText userPhraseTextField; // поле для ввода отправки сообщения
    private EditText userEmailTextField; // адрес почты, который вводит пользователь
    private Spinner userEmailSpinner; // выбор известного адреса почты пользователя
    private TextView privacyLink; // лейбл для отображения кнопки Privacy Policy
    /**
     * When non-empty, initEmailForm offers it in the spinner instead of showing the text field.
     */
    private String email; // известный почтовый адрес пользователя
    /**
     * Prefills the phrase field in initForm, only when non-empty.
     */
    private String message;
    private View messageBox;

    /**
     * When true, send refuses an empty email, and the hint of the empty text field says an address
     * is needed.
     */
    private boolean emailRequired;

    View.OnClickListener onPrivacyPolicyLink = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AffirmatorController.instance().showPrivacyPolicyPage();
        }
    };

    View.OnClickListener startListenUser = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.pleaseDictateBarcode));
                // Code 7 tags this launch and differs from the rating dialog's 6; the client must
                // hand the matching result to onUserSay.
                client.startActivityForResult(intent, 7);
            } catch (ActivityNotFoundException anfe) {
                AffirmatorController.instance().showAlert(getString(R.string.notAvailableOnThisDevice));
            }
        }
    };

    // отправка сообщения: проверка текста и адреса почты
    View.OnClickListener onSendHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView errorLabel = findViewById(R.id.errorMessage);

            final String msg = FormUtil.getValueWithCheckNoEmpty(context, userPhraseTextField, "",
                    R.string.messageEmptyWarning, errorLabel);

            // The warning is set here whatever the helper already showed, so an empty message ends
            // with it displayed.
            if (ValidateUtil.isEmpty(msg)) {
                errorLabel.setText(getString(R.string.messageEmptyWarning));
                return;
            }

            String email = getEmail();

            // With a known address but the second spinner entry picked, getEmail returns an empty
            // string, so a required email blocks sending here.
            if (emailRequired && ValidateUtil.isEmpty(email)) {
                errorLabel.setText(getString(R.string.forAnswerEmailRequired));
                return;
            }

            // The dialog stays open; what follows is up to the client.
            client.sendMessage(msg, email);
        }
    };

    View.OnClickListener onCancelHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            client.closeSendMessageDialog();

        }
    };

    public SendMessageDialog(Context context, String email, ISendMessageDialogClient client, String message,
            boolean emailRequired) {
        super(context);
        this.context = context;
        this.email = email;
        this.client = client;
        this.message = message;
        this.emailRequired = emailRequired;
        // The layout is inflated here, but the view fields are assigned in initForm during
        // onCreate, so they stay null until the dialog is first created.
        setContentView(R.layout.rate_app_dialog);
        DisplayUtil.setDialogFullscreen(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initForm();
    }

    private String getString(int stringID) {
        return context.getResources().getString(stringID);
    }

    // инициализация полей формы
    private void initForm() {
        // кнопки
        Button sendButton = findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(onSendHandler);

        findViewById(R.id.buttonClose).setOnClickListener(onCancelHandler);

        findViewById(R.id.microphoneButton).setOnClickListener(startListenUser);

        initEmailForm();

        userPhraseTextField = findViewById(R.id.userPhraseField);
        if (ValidateUtil.notEmpty(message)) userPhraseTextField.setText(message);

        // The layout also serves the rating dialog, so its rating bar is hidden and the message
        // box shown from the start.
        findViewById(R.id.appRate).setVisibility(View.GONE);
        messageBox = findViewById(R.id.messageBox);
        messageBox.setVisibility(View.VISIBLE);

        // ссылка на Privacy Policy
        privacyLink = findViewById(R.id.privacyLink);
        TextViewUtil.setUnderline(privacyLink);

        privacyLink.setOnClickListener(onPrivacyPolicyLink);
    }

    /**
     * Shows the text field when no address is known; otherwise a spinner with the known address at
     * position 0 and the appUser label at 1. Which control is visible later picks getEmail's path.
     */
    private void initEmailForm() {
        userEmailTextField = findViewById(R.id.userEmailTextField);
        userEmailSpinner = findViewById(R.id.userEmailSpinner);

        if (ValidateUtil.isEmpty(email)) {
            userEmailTextField.setVisibility(View.VISIBLE);
            if (emailRequired) {
                userEmailTextField.setHint(getString(R.string.forAnswerEmailRequired));
            }
        } else {
            // адрес известен: предлагаем выбор в спиннере
            String[] emails = { email, context.getString(R.string.appUser) };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, emails);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            userEmailSpinner.setAdapter(adapter);

            // показываем его
            userEmailSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads whichever control initEmailForm made visible: position 0 gives the known address,
     * position 1 an empty string, and with the spinner hidden the typed text is returned
     * untrimmed.
     */
    private String getEmail() {
        String email = "";

        if (userEmailSpinner.getVisibility() == View.VISIBLE) {
            if (userEmailSpinner.getSelectedItemPosition() == 0) {
                // выбран известный адрес пользователя
                email = this.email;
            }
        } else {
            email = userEmailTextField.getText().toString();
        }
        return email;
    }

    // ГОВОРИТ ПОЛЬЗОВАТЕЛЬ
    public void onUserSay(Intent data) {
        // GET USER SENTENCES LIST
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        // Only the first recognition result is used, and it replaces any typed text; an empty list
        // leaves the field unchanged.
        if (matches.size() > 0) {
            userPhraseTextField.setText(matches.get(0));
        }
    }

    /**
     * Super is not called, so back does not dismiss on its own; the client decides.
     */
    @Override
    public void onBackPressed() {
        client.closeSendMessageDialog();
    }

    /**
     * Call this last: the handlers and getString use the fields cleared here.
     */
    public void destroy() { // освобождаем ссылки и закрываем диалог
        this.client = null;
        this.context = null;

        this.dismiss();
    }
}
