/*
 * Registration dialog: it switches between three boxes, the registration form, the
 * email-verification form and the success view. initForm picks the starting box from the model's
 * registration state. The click handlers check input locally, set the wait state and send the
 * request through the controller. The controller later calls showRegistrationAttemptResult or
 * showVerifyEmailAttemptResult, which choose the next box by result string and free the wait
 * state. hideAll is the common reset used before any box is shown.
 */
package earth.rasull.forestgrass.login.view.loginDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.login.controller.ILoginController;
import earth.rasull.forestgrass.login.model.ILoginModel;
import earth.rasull.forestgrass.login.model.LoginData;
import earth.rasull.forestgrass.util.ValidateUtil;

public class RegistrationDialog extends BaseLoginDialog {

    private View registrationBox;

    private EditText emailField;
    private EditText passwordField;
    private Button buttonRegisterStart;

    private View verifyEmailBox;
    private EditText secretKeyField;
    private Button buttonVerifyEmail;
    private View successBox;


    public RegistrationDialog(Context context, ILoginController controller, ILoginModel model) {
        super(context, controller, model, R.layout.login_registration_dialog, R.string.registration);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The button fields were found in initForm during construction, but listeners can only be
        // attached here, because the listener fields are initialised after the super constructor
        // returns.
        buttonRegisterStart.setOnClickListener(onClickButtonRegisterStart);
        buttonVerifyEmail.setOnClickListener(onClickButtonSendEmailVerifyKey);
        findViewById(R.id.buttonBackToForm).setOnClickListener(onClickButtonBackToForm);

    }

    @Override
    protected void initForm() {
        super.initForm();

        emailField = findViewById(R.id.emailField);
        passwordField = findViewById(R.id.passwordField);
        buttonRegisterStart = findViewById(R.id.buttonRegisterStart);

        verifyEmailBox = findViewById(R.id.verifyEmailBox);
        secretKeyField = findViewById(R.id.secretKeyField);
        buttonVerifyEmail = findViewById(R.id.buttonVerifyEmail);

        registrationBox = findViewById(R.id.registrationBox);
        successBox = findViewById(R.id.registrationSuccessBox);

        TextView secretKeyComment = findViewById(R.id.secretKeyComment);
        // This fills the "{0}" placeholder in the instruction text with the app name.
        secretKeyComment.setText(getString(R.string.typeYourSecretKey).replace("{0}", getString(R.string.app_name)));


        showActualState();

    }

    /**
     * A registered user wins over a pending email verification. Only when neither applies is the
     * blank registration form shown.
     */
    private void showActualState() {

        hideAll();

        if (model.isUserRegistered()) {
            successBox.setVisibility(View.VISIBLE);
            LoginData loginData = model.getLoginData();
            // The email is put back into the form field even though that box is hidden while the
            // success view shows.
            emailField.setText(loginData.getEmail());

        } else if (model.isWaitEmailVerified()) {
            verifyEmailBox.setVisibility(View.VISIBLE);

        } else {
            registrationBox.setVisibility(View.VISIBLE);

        }


    }


    View.OnClickListener onClickButtonRegisterStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isStateWait()) return;

            // The previous error is cleared first, so a failed check shows only the new message.
            clearMessage(R.id.errorField);

            String email = emailField.getText().toString();

            if (ValidateUtil.isEmpty(email)) {
                showError(R.id.errorField, getString(R.string.pleaseTypeEmail));
                return;
            }

            String password = passwordField.getText().toString();

            if (ValidateUtil.isEmpty(password)) {
                showError(R.id.errorField, getString(R.string.pleaseTypePassword));
                return;
            }

            // The wait state is set before the request so that a second tap is ignored while it is
            // pending.
            setStateWait();

            controller.registrationStart(email, password);

        }
    };


    View.OnClickListener onClickButtonSendEmailVerifyKey = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isStateWait()) return;

            clearMessage(R.id.errorField);

            String secretKey = secretKeyField.getText().toString();

            // The key must be exactly 7 characters; for example, "abc1234" passes while "abc123"
            // or an empty field shows the error.
            if (ValidateUtil.isEmpty(secretKey) || secretKey.length() != 7) {
                showError(R.id.errorField, getString(R.string.pleaseTypeSecretKey));
                return;
            }


            setStateWait();

            controller.sendEmailVerifyKey(secretKey);

        }
    };

    View.OnClickListener onClickButtonBackToForm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This returns to the registration form without resetting the model, so a later
            // showActualState could still choose the verification box.
            if (isStateWait()) return;

            hideAll();

            registrationBox.setVisibility(View.VISIBLE);

        }
    };


    /**
     * "register" means the account was created and needs its emailed key. "login" means the user
     * is already done. "fail" and "forgotPassword" return to the form with the server message. Any
     * other string leaves all boxes hidden, but the wait state is still freed.
     */
    public void showRegistrationAttemptResult(String result, String message) {
        hideAll();

        switch (result) {
            case "register":
                verifyEmailBox.setVisibility(View.VISIBLE);
                break;
            case "login":
                successBox.setVisibility(View.VISIBLE);
                break;
            case "fail":
            case "forgotPassword":
                registrationBox.setVisibility(View.VISIBLE);
                showError(R.id.errorField, message);
                break;
        }
        setStateFree();
    }

    /**
     * Here a failure keeps the user on the verification box so they can re-enter the key.
     */
    public void showVerifyEmailAttemptResult(String result, String message) {
        hideAll();

        switch (result) {
            case "login":
                successBox.setVisibility(View.VISIBLE);
                break;
            case "fail":
            case "forgotPassword":
                verifyEmailBox.setVisibility(View.VISIBLE);
                showError(R.id.errorField, message);
                break;
        }
        setStateFree();
    }

    /**
     * This also hides the preloader and clears the shared error field, so every state change
     * starts from an empty view.
     */
    private void hideAll() {
        hidePreloader();
        verifyEmailBox.setVisibility(View.GONE);
        registrationBox.setVisibility(View.GONE);
        successBox.setVisibility(View.GONE);
        clearMessage(R.id.errorField);

    }

}
