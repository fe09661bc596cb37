/*
 * Plain holder for one login row as read by the database helper; the string getters turn null into
 * an empty string, so callers can use the result without null checks.
 */
package earth.rasull.forestgrass.login.model;

public class LoginData {

    private String email;
    private String password;
    /**
     * Both flags default to false, matching a row that was never read.
     */
    private boolean emailVerified;
    private boolean waitEmailVerified;
    private int userId;

    public String getEmail() {
        return this.email == null ? "" : this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return this.password == null ? "" : this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setWaitEmailVerified(boolean waitEmailVerified) {
        this.waitEmailVerified = waitEmailVerified;
    }

    public boolean isWaitEmailVerified() {
        return waitEmailVerified;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
