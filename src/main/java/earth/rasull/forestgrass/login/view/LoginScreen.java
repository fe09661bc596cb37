/*
 * Runs the password screen inside a given view. The login button checks the typed password through
 * the controller and shows any returned error at once. The remind button sends a reminder request
 * whose result arrives later through showRemindPasswordAttemptResult. LoginFormHelper shows the
 * messages and, for the reminder, holds the wait state that blocks repeated taps until the result
 * comes back. destroy clears the field, hides the keyboard and drops every reference, so no method
 * may be called after it.
 */
package earth.rasull.forestgrass.login.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.login.controller.ILoginController;
import earth.rasull.forestgrass.login.model.sendCommandConst.LoginAttemptResultConst;
import earth.rasull.forestgrass.login.model.sendCommandConst.RemindPasswordAttemptResultConst;
import earth.rasull.forestgrass.util.ValidateUtil;

public class LoginScreen {

    private ILoginController controller;
    private Context context;
    private View mainView;
    private LoginFormHelper loginFormHelper;
    private EditText currentPasswordField;
    private Button buttonLogin;
    private Button buttonRemindPassword;

    public LoginScreen(Context context, View mainView, ILoginController controller) {
        this.context = context;
        this.mainView = mainView;
        this.controller = controller;

        initForm();
    }

    private void initForm() {
        loginFormHelper = new LoginFormHelper(context, mainView);
        // The preloader starts hidden and the view visible; destroy later sets the view invisible
        // again.
        loginFormHelper.hidePreloader();
        mainView.setVisibility(View.VISIBLE);

        currentPasswordField = mainView.findViewById(R.id.currentPasswordField);
        // Any text left in the field from earlier use is cleared.
        currentPasswordField.setText("");
        buttonLogin = mainView.findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(onButtonLoginClick);
        buttonRemindPassword = mainView.findViewById(R.id.buttonRemindPassword);
        buttonRemindPassword.setOnClickListener(onButtonRemindPasswordClick);
    }

    public void destroy() {
        // The keyboard step is wrapped so a failure there does not stop the references below from
        // being cleared.
        try {
            currentPasswordField.setText("");
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentPasswordField.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loginFormHelper.destroy();
        loginFormHelper = null;
        context = null;
        controller = null;
        mainView.setVisibility(View.INVISIBLE);
        mainView = null;
        currentPasswordField = null;
        buttonLogin = null;
        buttonRemindPassword = null;
    }

    View.OnClickListener onButtonLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Exhausted attempts are checked before the field is read, so no further check reaches
            // the controller.
            if (!controller.hasPasswordAttemptsLeft()) {
                loginFormHelper.showError(R.id.loginErrorField, getString(R.string.finishAttemptsInputIncorrectPassword));
                return;
            }

            String password = currentPasswordField.getText().toString();
            if (ValidateUtil.isEmpty(password)) {
                loginFormHelper.showError(R.id.loginErrorField, getString(R.string.pleaseTypeCurrentPassword));
                return;
            }

            loginFormHelper.clearMessage(R.id.loginErrorField);
            // The controller answers at once: a returned value passing ValidateUtil.notEmpty is an
            // error message to show.
            String error = controller.checkLoginFromLoginScreen(password);
            if (ValidateUtil.notEmpty(error)) {
                // Asking again after the failed check lets the message also report when this
                // failure used the last attempt.
                if (!controller.hasPasswordAttemptsLeft()) {
                    error += "\n" + getString(R.string.finishAttemptsInputIncorrectPassword);
                }
                loginFormHelper.showError(R.id.loginErrorField, error);
            }
        }
    };

    public void showLoginAttemptResult(String result, String errorMessage) {
        // result must not be null; any value other than FAIL counts as success.
        if (result.equals(LoginAttemptResultConst.FAIL)) {
            loginFormHelper.showError(R.id.loginErrorField, errorMessage);
        } else {
            loginFormHelper.showMessage(R.id.loginErrorField, getString(R.string.weSendYourPasswordOnEmail));
        }

        loginFormHelper.setStateFree();
    }

    View.OnClickListener onButtonRemindPasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps while a reminder request is pending are ignored; the wait state is set before
            // sending and cleared only by showRemindPasswordAttemptResult.
            if (loginFormHelper.isStateWait()) {
                return;
            }

            loginFormHelper.clearMessage(R.id.remindPasswordErrorField);
            loginFormHelper.setStateWait();
            controller.sendRemindPassword();
        }
    };

    public void showRemindPasswordAttemptResult(String result, String errorMessage) {
        if (result.equals(RemindPasswordAttemptResultConst.FAIL)) {
            loginFormHelper.showError(R.id.remindPasswordErrorField, errorMessage);
        } else {
            loginFormHelper.showMessage(R.id.remindPasswordErrorField, getString(R.string.weSendYourPasswordOnEmail));
        }
        // Returning to free hides the preloader and lets the remind button send again.
        loginFormHelper.setStateFree();
    }


    public String getString(int resourceId) {
        // Uses context, which destroy sets to null.
        return context.getResources().getString(resourceId);
    }
}
