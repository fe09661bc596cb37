/*
 * Asks the user to rate the app on a bar capped at five and, for ratings below five, to send a
 * message too. Send works in two stages: a press with no rating only shows a warning. The first
 * rated press either reports a top rating and asks the client to close, or reveals the message
 * box. Each later press needs a non-empty message and sends the rating read at that moment with
 * the message and email. Speech input uses request code 6, and close, back and destroy go through
 * the client.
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
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.util.DisplayUtil;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.form.FormUtil;

import java.util.ArrayList;

public class SendRateMessageDialog extends Dialog {

    private Context context;
    private ISendRateMessageDialogClient client;
    private RatingBar rateBar;
    private EditText userPhraseTextField; // поле для ввода отправки сообщения
    private EditText userEmailTextField; // адрес почты, который вводит пользователь
    private Spinner userEmailSpinner; // выбор известного адреса почты пользователя
    private TextView privacyLink; // лейбл для отображения кнопки Privacy Policy
    private String email; // известный почтовый адрес пользователя
    /**
     * Made visible by the first rated press when the rating is below five.
     */
    private View messageBox;

    /**
     * Cleared only after the rating check passes, so pressing send with no stars does not use up
     * the first press.
     */
    private boolean sendButtonPressedFirstly = true;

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
                // Code 6 sets this launch apart from the message dialog's 7; the client must hand
                // the matching result to onUserSay.
                client.startActivityForResult(intent, 6);
            } catch (ActivityNotFoundException anfe) {
                AffirmatorController.instance().showAlert(getString(R.string.notAvailableOnThisDevice));
            }
        }
    };

    // первое нажатие принимает оценку, второе отправляет сообщение
    View.OnClickListener onSendHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView errorLabel = findViewById(R.id.errorMessage);

            float rate = rateBar.getRating();
            // Zero means no star is set; every press, not just the first, must pass this check.
            if (rate <= 0) {
                errorLabel.setText(getString(R.string.pleaseSetAppRate));
                return;
            }

            // The flag is never reset, so every press after the first sends, if the message is not
            // empty. The rating sent is the one read on that later press.
            if (sendButtonPressedFirstly) {
                sendButtonPressedFirstly = false;

                // With step size 1 the rating holds whole values, so comparing with 5 is exact.
                // Example: 4 stars on the first press reveals the message box; a second press with
                // text sends 4, that text and the email.
                if (rate == 5) { // совершенство без предела...
                    client.sendExcellentRate();
                    // The top rating is reported before the close request, and no message is asked
                    // for.
                    client.closeSendRateMessageDialog();
                } else {
                    messageBox.setVisibility(View.VISIBLE);
                }
                return;
            }

            String msg = FormUtil.getValueWithCheckNoEmpty(context, userPhraseTextField, "",
                    R.string.messageEmptyWarning, errorLabel);
            // An empty message stops here with the warning the check has shown.
            if (ValidateUtil.isEmpty(msg)) {
                return;
            }

            // The cast loses nothing for whole steps. Unlike the message dialog, no email is
            // required, so getEmail's empty string may be sent.
            client.sendRateMessage((int) rate, msg, getEmail());

        }
    };

    View.OnClickListener onCancelHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            client.closeSendRateMessageDialog();

        }
    };

    /**
     * Unlike the message dialog there is no message prefill and no required-email flag; view
     * fields are assigned later, in onCreate.
     */
    public SendRateMessageDialog(Context context, String email, ISendRateMessageDialogClient client) {
        super(context);
        this.context = context;
        this.email = email;
        this.client = client;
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
        messageBox = findViewById(R.id.messageBox);

        rateBar = findViewById(R.id.appRate);
        // Caps the rating at 5 in whole steps, which the check for 5 and the int cast rely on.
        rateBar.setMax(5);
        rateBar.setStepSize(1);

        // ссылка на Privacy Policy
        privacyLink = findViewById(R.id.privacyLink);
        TextViewUtil.setUnderline(privacyLink);

        privacyLink.setOnClickListener(onPrivacyPolicyLink);
    }

    /**
     * A known address goes in the spinner at position 0 with the appUser label at 1; otherwise the
     * text field is shown, with no required hint.
     */
    private void initEmailForm() {
        userEmailTextField = findViewById(R.id.userEmailTextField);
        userEmailSpinner = findViewById(R.id.userEmailSpinner);

        if (ValidateUtil.isEmpty(email)) {
            userEmailTextField.setVisibility(View.VISIBLE);
        } else {
            // адрес известен: предлагаем выбор в спиннере
            String[] emails = new String[] { email, context.getString(R.string.appUser) };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, emails);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            userEmailSpinner.setAdapter(adapter);

            // показываем его
            userEmailSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the known address for spinner position 0, an empty string for position 1, or the
     * typed text untrimmed when the spinner is hidden.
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

        // Takes only the first recognition result and replaces typed text; an empty list changes
        // nothing.
        if (matches.size() > 0) {
            userPhraseTextField.setText(matches.get(0));
        }
    }

    @Override
    public void onBackPressed() {
        client.closeSendRateMessageDialog();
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
