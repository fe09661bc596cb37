/*
 * Contract for storing one login record: the verification flags, email, password and user id, with
 * reads for registration state and the stored data.
 */
package earth.rasull.forestgrass.login.db;

import earth.rasull.forestgrass.login.model.LoginData;

public interface ILoginDBHelper {

    boolean isWaitEmailVerified();

    void setWaitEmailVerified(String email, String password);

    void setEmailVerified(String email, String password, int userId);

    boolean loginIsUserRegistered();

    LoginData getLoginData();

    int getUserId();

    void changePassword(String password);
}
