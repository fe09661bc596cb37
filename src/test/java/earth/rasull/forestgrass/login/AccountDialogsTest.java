package earth.rasull.forestgrass.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.login.controller.LoginController;
import earth.rasull.forestgrass.login.db.LoginDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Accounts through the main screen's menu against the stand-in server's auth route. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
    /**
     * Defaults to target/server unless the stubServer.home system property names another
     * directory; keys/ and received/ are read below it.
     */
    private static final File SERVER = new File(System.getProperty("stubServer.home", "target/server"));
    private AffirmatorController controller;
    private Affirmator activity;

    @Before
    public void startApp() throws Exception {
        activity = AppTestHelper.start().get();
        controller = AffirmatorController.instance();
    }

    @Test
    public void registerWithEmailedKey() throws Exception {
        // The unique address keeps the server from treating the account as already registered by
        // an earlier run.
        String email = "new" + System.nanoTime() + "@example.org";
        Dialog dialog = openDialog();
        // a dialog needs an activity's window token to show on a device
        assertTrue(dialog.getWindow().getAttributes().token != null);
        type(dialog, R.id.emailField, email);
        dialog.findViewById(R.id.buttonRegisterStart).performClick();
        // A missing password is refused locally; after the looper is idled no key file exists, so
        // no request reached the server.
        assertEquals(text(R.string.pleaseTypePassword), textOf(dialog, R.id.errorField));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keyFile(email).exists());

        type(dialog, R.id.passwordField, "secret1");
        dialog.findViewById(R.id.buttonRegisterStart).performClick();
        waitFor(() -> visible(dialog, R.id.verifyEmailBox));
        // The key is read from the file the server wrote for this email and trimmed of surrounding
        // whitespace.
        type(dialog, R.id.secretKeyField, Files.readString(keyFile(email).toPath()).trim());
        dialog.findViewById(R.id.buttonVerifyEmail).performClick();
        waitFor(() -> visible(dialog, R.id.registrationSuccessBox));

        assertTrue(controller.isUserRegistered());
        assertTrue(controller.getUserId() > 0);
        // Back closes the dialog; reopening it now shows the registered account view with the
        // current email.
        dialog.onBackPressed();
        assertEquals(email, textOf(openDialog(), R.id.currentEmail));
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        String email = "wrong" + System.nanoTime() + "@example.org";
        Dialog dialog = startRegistration(email, "secret1");
        type(dialog, R.id.secretKeyField, "abcdefg");
        dialog.findViewById(R.id.buttonVerifyEmail).performClick();
        // The server's refusal shows in the error field while the verify box stays open and the
        // user remains unregistered.
        waitFor(() -> visible(dialog, R.id.errorField));
        assertEquals("Wrong key", textOf(dialog, R.id.errorField));
        assertTrue(visible(dialog, R.id.verifyEmailBox));
        assertFalse(controller.isUserRegistered());
    }

    @Test
    public void changePasswordAndRemind() throws Exception {
        String email = "change" + System.nanoTime() + "@example.org";
        register(email);

        Dialog account = openDialog();
        type(account, R.id.currentPasswordField, "notMine");
        type(account, R.id.newPasswordField, "secret2");
        account.findViewById(R.id.buttonChangePassword).performClick();
        // refused at once, before anything is sent
        assertEquals(text(R.string.passwordIncorrect), textOf(account, R.id.changePasswordErrorField));

        type(account, R.id.currentPasswordField, "secret1");
        account.findViewById(R.id.buttonChangePassword).performClick();
        // Success is detected by the result text, since the reply arrives asynchronously.
        waitFor(() -> text(R.string.youChangedPasswordSuccess).equals(textOf(account, R.id.changePasswordErrorField)));
        // only a salted hash of the password is stored
        String stored = ((AffirmatorModelBase) controller.model()).getDbHelper().getLoginData().getPassword();
        assertFalse(stored.contains("secret2"));
        // isPasswordCorrect checks a plain password against the stored salted value.
        assertTrue(LoginDbHelper.isPasswordCorrect(stored, "secret2"));

        account.findViewById(R.id.buttonRemindPassword).performClick();
        waitFor(() -> visible(account, R.id.remindPasswordErrorField));
        assertEquals(text(R.string.weSendYourPasswordOnEmail), textOf(account, R.id.remindPasswordErrorField));
        File[] mails = new File(SERVER, "received").listFiles((d, n) -> n.endsWith("-remindPassword.json"));
        boolean found = false;
        for (File mail : mails) {
            JSONObject json = new JSONObject(Files.readString(mail.toPath()));
            // Across all reminder records, found becomes true if any one holds this email with the
            // new password, not the old one.
            found |= email.equals(json.getString("email")) && "secret2".equals(json.getString("password"));
        }
        assertTrue(found);
    }

    @Test
    public void serverLoginShowsLockedContent() throws Exception {
        register("login" + System.nanoTime() + "@example.org");
        // A minimal login view is built with just the ids LoginController looks up, so no layout
        // is needed.
        LinearLayout loginView = new LinearLayout(activity);
        EditText passwordField = new EditText(activity);
        passwordField.setId(R.id.currentPasswordField);
        loginView.addView(passwordField);
        for (int id : new int[]{R.id.buttonLogin, R.id.buttonRemindPassword, R.id.loginPreloader, R.id.loginErrorField}) {
            Button view = new Button(activity);
            view.setId(id);
            loginView.addView(view);
        }
        View secret = new View(activity);
        LoginController login = new LoginController(activity, ((AffirmatorModelBase) controller.model()).getDbHelper());
        // With no login yet, the protected view is made INVISIBLE until a login succeeds.
        login.lockIfNotLogin(secret, loginView, true);
        assertEquals(View.INVISIBLE, secret.getVisibility());

        // After a successful server login the protected view becomes visible and the login view is
        // hidden.
        login.sendLogin("secret1");
        waitFor(() -> secret.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, loginView.getVisibility());
    }

    /**
     * Registers with the fixed password secret1 and closes the dialog; later steps rely on that
     * password.
     */
    private void register(String email) throws Exception {
        Dialog registration = startRegistration(email, "secret1");
        type(registration, R.id.secretKeyField, Files.readString(keyFile(email).toPath()).trim());
        registration.findViewById(R.id.buttonVerifyEmail).performClick();
        waitFor(() -> visible(registration, R.id.registrationSuccessBox));
        registration.onBackPressed();
    }

    private Dialog startRegistration(String email, String password) throws Exception {
        Dialog dialog = openDialog();
        type(dialog, R.id.emailField, email);
        type(dialog, R.id.passwordField, password);
        dialog.findViewById(R.id.buttonRegisterStart).performClick();
        waitFor(() -> visible(dialog, R.id.verifyEmailBox));
        return dialog;
    }

    /**
     * Asserts the dialog is showing, so later field lookups act on the live account dialog.
     */
    private Dialog openDialog() {
        assertTrue(AppTestHelper.clickOptionsItem(activity, R.id.nav_authorization));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The server stores each verification key as keys/<email>.txt.
     */
    private static File keyFile(String email) {
        return new File(new File(SERVER, "keys"), email + ".txt");
    }

    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static String textOf(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean visible(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Checks up to 200 times 50 ms apart, about 10 seconds, idling the main looper each round so
     * posted callbacks run. The final assertion makes a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
