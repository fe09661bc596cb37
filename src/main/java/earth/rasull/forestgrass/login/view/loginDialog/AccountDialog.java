/*
 * Account dialog: it shows the signed-in email and lets the user change or recover their password.
 * Each button handler sends a request through the controller and puts the form into its wait
 * state, which blocks further clicks. The matching show…AttemptResult method later reports the
 * outcome in a message field and frees the form again. The email, the field references and the
 * wait state all come from the base dialog's initForm, which runs during construction, before
 * onCreate.
 */
package earth.rasull.forestgrass.login.view.loginDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.login.controller.ILoginController;
import earth.rasull.forestgrass.login.model.ILoginModel;

public class AccountDialog extends BaseLoginDialog {


    private EditText currentPasswordField;
    private EditText newPasswordField;


    public AccountDialog(Context context, ILoginController controller, ILoginModel model) {
        super(context, controller, model, R.layout.login_account_dialog, R.string.myAccount);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listeners are attached here and not in initForm because initForm runs inside the
        // super constructor, before this class's listener field initializers have run, so those
        // fields are still null there.
        super.onCreate(savedInstanceState);

        findViewById(R.id.buttonChangePassword).setOnClickListener(onClickButtonChangePassword);
        findViewById(R.id.buttonRemindPassword).setOnClickListener(onClickButtonRemindPassword);


    }

    @Override
    protected void initForm() {
        super.initForm();

        currentPasswordField = findViewById(R.id.currentPasswordField);
        newPasswordField = findViewById(R.id.newPasswordField);

        TextView currentEmail = findViewById(R.id.currentEmail);
        // The email comes from the model, so it reflects login data at construction time and is
        // not refreshed later.
        currentEmail.setText(model.getLoginData().getEmail());


    }


    public View.OnClickListener onClickButtonChangePassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isStateWait()) return;

            String currentPassword = currentPasswordField.getText().toString();
            String newPassword = newPasswordField.getText().toString();

            // The controller validates the input and returns a positive string resource id on a
            // local error. Any value of 0 or less means the request went out, and the dialog waits
            // for showChangePasswordAttemptResult.
            int errorMessageId = controller.sendChangePassword(currentPassword, newPassword);
            if (errorMessageId > 0) {
                showError(R.id.changePasswordErrorField, getString(errorMessageId));
                return;
            }

            setStateWait();

        }
    };

    View.OnClickListener onClickButtonRemindPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isStateWait()) return;

            // There is no local check here: the request goes straight out and the form waits for
            // showRemindPasswordAttemptResult.
            controller.sendRemindPassword();
            setStateWait();

        }
    };


    /**
     * Only the exact result "fail" shows the given message as an error. Any other result shows the
     * fixed success text and ignores the message.
     */
    public void showChangePasswordAttemptResult(String result, String message) {

        if (result.equals("fail")) {
            showError(R.id.changePasswordErrorField, message);

        } else {
            showMessage(R.id.changePasswordErrorField, getString(R.string.youChangedPasswordSuccess));

        }
        // This frees the wait state set by the click handler, so the buttons respond again.
        setStateFree();
    }


    public void showRemindPasswordAttemptResult(String result, String message) {

        if (result.equals("fail")) {
            showError(R.id.remindPasswordErrorField, message);

        } else {
            showMessage(R.id.remindPasswordErrorField, getString(R.string.weSendYourPasswordOnEmail));

        }
        setStateFree();
    }


}
