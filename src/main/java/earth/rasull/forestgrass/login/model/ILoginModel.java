/*
 * Read-only view of login state: registration, pending verification and stored data.
 */
package earth.rasull.forestgrass.login.model;

public interface ILoginModel {

    boolean isUserRegistered();

    boolean isWaitEmailVerified();

    LoginData getLoginData();

}
