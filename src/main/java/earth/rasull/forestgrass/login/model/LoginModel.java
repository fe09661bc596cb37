/*
 * Forwards stored login state to an ILoginDBHelper and adds in-memory state that is lost with the
 * instance: whether the user is authorized now and how many wrong passwords were typed.
 */
package earth.rasull.forestgrass.login.model;

import earth.rasull.forestgrass.login.db.ILoginDBHelper;

public class LoginModel implements ILoginModel {

    private boolean isUserAuthorized = false;
    private int incorrectPasswordAmount = 0;
    private final int INCORRECT_PASSWORD_MAX_ATTEMPT = 3;
    private ILoginDBHelper dbHelper;

    public LoginModel(ILoginDBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public boolean isUserRegistered() {
        return dbHelper.loginIsUserRegistered();
    }

    @Override
    public boolean isWaitEmailVerified() {
        return dbHelper.isWaitEmailVerified();
    }

    public void setWaitEmailVerified(String email, String password) {
        dbHelper.setWaitEmailVerified(email, password);
    }

    public void setEmailVerified(String email, String password, int userId) {
        dbHelper.setEmailVerified(email, password, userId);
        // A verified email counts as a login, so the user is authorized and the wrong-password
        // count resets.
        setIsUserAuthorized(true);
    }

    @Override
    public LoginData getLoginData() {
        return dbHelper.getLoginData();
    }

    public void changePassword(String newPassword) {
        dbHelper.changePassword(newPassword);
    }

    public boolean isUserAuthorized() {
        return isUserAuthorized;
    }

    public void setIsUserAuthorized(boolean isAuthorized) {
        this.isUserAuthorized = isAuthorized;
        // The count resets on every call, whether authorization is set true or false.
        incorrectPasswordAmount = 0;
    }

    public void plusIncorrectPasswordInput() {
        incorrectPasswordAmount++;
    }

    public boolean hasPasswordAttemptsLeft() {
        // With a maximum of 3, counts 0, 1 and 2 leave attempts; after the third
        // plusIncorrectPasswordInput call this returns false until setIsUserAuthorized resets the
        // count.
        return incorrectPasswordAmount < INCORRECT_PASSWORD_MAX_ATTEMPT;
    }

    public int getUserId() {
        return dbHelper.getUserId();
    }
}
