/*
 * Operations a login UI asks of its controller: opening, closing and restoring dialogs, checking a
 * typed password, and sending registration, verification, login, reminder and password-change
 * requests.
 */
package earth.rasull.forestgrass.login.controller;

public interface ILoginController {
    void showDialog();

    void closeDialog();

    void sendEmailVerifyKey(String key);

    void registrationStart(String email, String password);

    void sendRemindPassword();

    void hideLoginScreen();

    boolean checkLogin(String passwordToCheck);

    String checkLoginFromLoginScreen(String passwordToCheck);

    boolean hasPasswordAttemptsLeft();

    void sendLogin(String password);

    int sendChangePassword(String currentPassword, String newPassword);

    void restoreDialog();
}
