/*
 * Four outcome strings, login, register, forgotPassword and fail, compared by exact value.
 */
package earth.rasull.forestgrass.login.model.sendCommandConst;

public class RegistrationAttemptResultConst {

    public final static String LOGIN = "login";
    public final static String REGISTER = "register";
    public final static String FORGOT_PASSWORD = "forgotPassword";

    public final static String FAIL = "fail";
}
