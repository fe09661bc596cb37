/*
 * Connects the login screens and dialogs to a LoginModel and to a remote login endpoint. Each
 * request goes out through a FileLoader tagged with a command name. The answer returns through
 * onFileLoadingSuccess or onFileLoadingFailed, which route on that tag to a handler. The handler
 * parses the JSON, updates the model and reports the result to the registration dialog, account
 * dialog or login screen if it is open. Those UI fields are non-null only between their show and
 * close calls. lockIfNotLogin stores the protected content view, which a successful login, local
 * or remote, later makes visible.
 */
package earth.rasull.forestgrass.login.controller;

import android.content.Context;
import android.util.Log;
import android.view.View;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.login.db.ILoginDBHelper;
import earth.rasull.forestgrass.login.db.LoginDbHelper;
import earth.rasull.forestgrass.login.model.LoginData;
import earth.rasull.forestgrass.login.model.LoginModel;
import earth.rasull.forestgrass.login.view.LoginScreen;
import earth.rasull.forestgrass.login.view.loginDialog.AccountDialog;
import earth.rasull.forestgrass.login.view.loginDialog.RegistrationDialog;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController implements ILoginController, IFileLoaderListener {
    /**
     * Set while the registration dialog is open; answers to registration and key checks are
     * reported only when it is non-null.
     */
    private RegistrationDialog registrationDialog;
    private LoginModel model;
    private Context context;
    private AccountDialog accountDialog;
    private LoginScreen loginScreen;
    /**
     * Given by lockIfNotLogin and made visible after a successful login.
     */
    private View secretContentView;


    public LoginController(Context context, ILoginDBHelper dbHelper) {
        this.context = context;
        model = new LoginModel(dbHelper);
    }

    /**
     * Later dialogs, screens and requests use the new context; already open dialogs keep the one
     * they were built with.
     */
    public void updateContext(Context context) {
        this.context = context;
    }

    @Override
    public void onFileLoadingSuccess(String message, String fileTag) {
        // The tag is the second argument given to FileLoader.execute by the send methods below; an
        // unknown tag is ignored.
        switch (fileTag) {
            case "checkKey":
                onVerifyEmailAnswerReceived(message);
                break;
            case "registration":
                onRegistrationAnswerReceived(message);
                break;
            case "remindPassword":
                onRemindPasswordAnswerReceived(message);
                break;
            case "login":
                onLoginAnswerReceived(message);
                break;
            case "changePassword":
                onChangePasswordAnswerReceived(message);
                break;
        }
    }

    private void onRegistrationAnswerReceived(String message) {
        // Defaults stay in place if parsing throws, so the finally block still reports a failure
        // with an empty error.
        String result = "fail";
        String error = "";
        String email;
        String password;
        // the answer may carry the password, so it is not logged
        Log.d("ERFAffirmator", "registration answer received");
        try {
            JSONObject json = new JSONObject(message);
            result = json.getString("result");
            // Read only to require the key; if it or "error" is missing the switch is skipped, so
            // the model is left unchanged while the dialog is still told the already parsed
            // result.
            json.getString("message");
            error = json.getString("error");
            switch (result) {
                case "register":
                    email = json.getString("email");
                    password = json.getString("password");
                    // Keeps the credentials until the emailed key is confirmed through
                    // sendEmailVerifyKey.
                    model.setWaitEmailVerified(email, password);
                    break;
                case "fail":
                    break;
                // The server can report the account as already verified, so it is stored as
                // verified with its user id straight away.
                case "login":
                    email = json.getString("email");
                    password = json.getString("password");
                    int userId = json.getInt("userId");
                    model.setEmailVerified(email, password, userId);
                    break;
                case "forgotPassword":
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (registrationDialog != null) {
                registrationDialog.showRegistrationAttemptResult(result, error);
            }
        }
    }
    /**
     * Answer to sendEmailVerifyKey; on "login" the verified credentials and user id replace the
     * pending ones in the model.
     */
    private void onVerifyEmailAnswerReceived(String message) {
        String result = "fail";
        String error = "";
        String email;
        String password;
        // the answer may carry the password, so it is not logged
        Log.d("ERFAffirmator", "verify email answer received");
        try {
            JSONObject json = new JSONObject(message);
            result = json.getString("result");
            json.getString("message");
            error = json.getString("error");
            switch (result) {
                case "fail":
                    break;
                case "login":
                    email = json.getString("email");
                    password = json.getString("password");
                    int userId = json.getInt("userId");
                    model.setEmailVerified(email, password, userId);
                    break;
                case "forgotPassword":
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (registrationDialog != null) {
                registrationDialog.showVerifyEmailAttemptResult(result, error);
            }
        }
    }

    /**
     * On success the login screen is destroyed and nulled before the finally block runs, so the
     * screen is told the result only when the login fails.
     */
    private void onLoginAnswerReceived(String message) {
        String result = "fail";
        String error = "";
        Log.d("ERFAffirmator", message);
        try {
            JSONObject json = new JSONObject(message);
            result = json.getString("result");
            json.getString("message");
            error = json.getString("error");
            switch (result) {
                case "fail":
                    break;
                case "success":
                    // Marks the user authorized, then removes the login screen and reveals the
                    // content saved by lockIfNotLogin.
                    model.setIsUserAuthorized(true);
                    hideLoginScreen();
                    secretContentView.setVisibility(View.VISIBLE);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (loginScreen != null) {
                loginScreen.showLoginAttemptResult(result, error);
            }
        }
    }

    private void onChangePasswordAnswerReceived(String message) {
        String result = "fail";
        String error = "";
        String password;
        // the answer carries the new password, so it is not logged
        Log.d("ERFAffirmator", "change password answer received");
        try {
            JSONObject json = new JSONObject(message);
            result = json.getString("result");
            json.getString("message");
            error = json.getString("error");
            switch (result) {
                case "fail":
                    break;
                case "success":
                    password = json.getString("password");
                    // The new password comes from the answer, so the model matches what the server
                    // accepted and not what was typed.
                    model.changePassword(password);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (accountDialog != null) {
                accountDialog.showChangePasswordAttemptResult(result, error);
            }
        }
    }

    /**
     * The reminder can be requested from the account dialog or the login screen, so the result
     * goes to whichever of them is open.
     */
    private void onRemindPasswordAnswerReceived(String message) {
        String result = "fail";
        Log.d("ERFAffirmator", message);
        String error = "";
        try {
            JSONObject json = new JSONObject(message);
            result = json.getString("result");
            json.getString("message");
            error = json.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (accountDialog != null) {
                accountDialog.showRemindPasswordAttemptResult(result, error);
            }
            if (loginScreen != null) {
                loginScreen.showRemindPasswordAttemptResult(result, error);
            }
        }
    }

    @Override
    public void onFileLoadingFailed(String message, String fileTag) {
        switch (fileTag) {
            case "registration":
                if (registrationDialog != null) {
                    registrationDialog.showRegistrationAttemptResult("fail", message);
                }
                break;
            case "checkKey":
                if (registrationDialog != null) {
                    registrationDialog.showVerifyEmailAttemptResult("fail", message);
                }
                break;
            case "remindPassword":
                if (accountDialog != null) {
                    accountDialog.showRemindPasswordAttemptResult("fail", message);
                }
                if (loginScreen != null) {
                    loginScreen.showRemindPasswordAttemptResult("fail", message);
                }
                break;
            case "login":
                if (loginScreen != null) {
                    loginScreen.showLoginAttemptResult("fail", message);
                }
                break;
            case "changePassword":
                if (accountDialog != null) {
                    accountDialog.showChangePasswordAttemptResult("fail", message);
                }
                break;
        }

    }

    /**
     * Rebuilds the open dialog with the current context, for example after updateContext. The
     * account dialog is checked first, and nothing happens when neither dialog is open.
     */
    @Override
    public void restoreDialog() {
        if (accountDialog != null) {
            closeAccountDialog();
            showAccountDialog();
        } else if (registrationDialog != null) {
            closeRegistrationDialog();
            showRegistrationDialog();
        }
    }

    @Override
    public void showDialog() {
        // Registered users get the account dialog; everyone else gets the registration dialog.
        if (model.isUserRegistered()) {
            showAccountDialog();
        } else {
            showRegistrationDialog();
        }
    }

    @Override
    public void closeDialog() {
        // Both close calls do nothing on a null field, so this is safe when either dialog, or
        // neither, is open.
        closeAccountDialog();
        closeRegistrationDialog();
    }

    private void showRegistrationDialog() {
        registrationDialog = new RegistrationDialog(context, this, model);
        registrationDialog.show();
    }
    private void closeRegistrationDialog() {
        if (registrationDialog != null) {
            registrationDialog.dismiss();
            registrationDialog = null;
        }
    }
    private void showAccountDialog() {
        accountDialog = new AccountDialog(context, this, model);
        accountDialog.show();
    }
    private void closeAccountDialog() {
        if (accountDialog != null) {
            accountDialog.dismiss();
            accountDialog = null;
        }
    }

    public void sendEmailVerifyKey(String key) {
        // Sends the typed key together with the email and password the model holds from the
        // registration answer.
        FileLoader fileLoader = new FileLoader(context, this);
        LoginData data = model.getLoginData();
        fileLoader.execute("https://auth.example/script/modules/login/loginFromApp.php", "checkKey", "POST",
                "lang", context.getString(R.string.currentLanguage),
                "subject", context.getString(R.string.app_name),
                "key", key,
                "email", data.getEmail(),
                "password", data.getPassword(),
                "command", "checkKey");
    }

    public void registrationStart(String email, String password) {
        FileLoader fileLoader = new FileLoader(context, this);
        fileLoader.execute("https://auth.example/script/modules/login/loginFromApp.php", "registration", "POST",
                "lang", context.getString(R.string.currentLanguage),
                "subject", context.getString(R.string.app_name),
                "email", email,
                "password", password,
                "command", "registration");
    }

    public void sendRemindPassword() {
        LoginData data = model.getLoginData();
        FileLoader fileLoader = new FileLoader(context, this);
        fileLoader.execute("https://auth.example/script/modules/login/loginFromApp.php", "remindPassword", "POST",
                "lang", context.getString(R.string.currentLanguage),
                "subject", context.getString(R.string.app_name),
                "email", data.getEmail(),
                "command", "remindPassword");
    }

    /**
     * Checks against the password stored in the model, without any network request.
     */
    @Override
    public boolean checkLogin(String passwordToCheck) {
        LoginData data = model.getLoginData();
        return LoginDbHelper.isPasswordCorrect(data.getPassword(), passwordToCheck);
    }

    public LoginData getLoginData() {
        return model.getLoginData();
    }

    @Override
    public String checkLoginFromLoginScreen(String passwordToCheck) {
        String error = "";
        // Returns an empty string on success and a localized message on failure, and each failure
        // adds one to the count behind hasPasswordAttemptsLeft.
        if (checkLogin(passwordToCheck)) {
            model.setIsUserAuthorized(true);
            hideLoginScreen();
            secretContentView.setVisibility(View.VISIBLE);
        } else {
            model.plusIncorrectPasswordInput();
            error = context.getString(R.string.passwordIncorrect);
        }
        return  error;
    }

    @Override
    public boolean hasPasswordAttemptsLeft() {
        return model.hasPasswordAttemptsLeft();
    }

    @Override
    public void sendLogin(String password) {
        LoginData data = model.getLoginData();
        FileLoader fileLoader = new FileLoader(context, this);
        fileLoader.execute("https://auth.example/script/modules/login/loginFromApp.php", "login", "POST",
                "lang", context.getString(R.string.currentLanguage),
                "subject", context.getString(R.string.app_name),
                "email", data.getEmail(),
                "password", password,
                "command", "login");
    }

    /**
     * Returns 0 when the request was sent, or a string resource id naming the first failed check.
     * For example, an empty current password gives pleaseTypeCurrentPassword even if the new one
     * is empty too.
     */
    @Override
    public int sendChangePassword(String currentPassword, String newPassword) {
        LoginData data = model.getLoginData();
        int error = 0;
        if (ValidateUtil.isEmpty(currentPassword)) {
            error = R.string.pleaseTypeCurrentPassword;
        } else if (!LoginDbHelper.isPasswordCorrect(data.getPassword(), currentPassword)) {
            error = R.string.passwordIncorrect;
        } else if (ValidateUtil.isEmpty(newPassword)) {
            error = R.string.pleaseTypeNewPassword;
        } else {
            FileLoader fileLoader = new FileLoader(context, this);
            fileLoader.execute("https://auth.example/script/modules/login/loginFromApp.php", "changePassword", "POST",
                    "lang", context.getString(R.string.currentLanguage),
                    "subject", context.getString(R.string.app_name),
                    "email", data.getEmail(),
                    "pw", currentPassword,
                    "npw", newPassword,
                    "command", "changePassword");
        }
        return error;
    }

    public boolean isUserRegistered() {
        return model.isUserRegistered();
    }

    /**
     * Content shows when it is not sensitive or the user is already authorized; otherwise it is
     * hidden and a login screen is attached to the login button view.
     */
    public void lockIfNotLogin(View secretContentView, View loginButtonView, boolean secretContentIsSensitive) {
        this.secretContentView = secretContentView;
        if (!secretContentIsSensitive || model.isUserAuthorized()) {
            secretContentView.setVisibility(View.VISIBLE);
            loginButtonView.setVisibility(View.INVISIBLE);
        } else {
            secretContentView.setVisibility(View.INVISIBLE);
            showLoginScreen(loginButtonView);
        }
    }
    /**
     * Drops the authorization first, so the following lock hides sensitive content and shows the
     * login screen again.
     */
    public void unLogin(View secretContentView, View loginButtonView, boolean secretContentIsSensitive) {
        model.setIsUserAuthorized(false);
        lockIfNotLogin(secretContentView, loginButtonView, secretContentIsSensitive);
    }

    private void showLoginScreen(View loginButtonView) {
        // Destroys any earlier login screen so only one exists at a time.
        hideLoginScreen();
        loginScreen = new LoginScreen(context, loginButtonView, this);
    }

    @Override
    public void hideLoginScreen() {
        if (loginScreen != null) {
            loginScreen.destroy();
            loginScreen = null;
        }
    }

    public boolean isUserAuthorized() {
        return model.isUserAuthorized();
    }

    public int getUserId() {
        return model.getUserId();
    }
}
