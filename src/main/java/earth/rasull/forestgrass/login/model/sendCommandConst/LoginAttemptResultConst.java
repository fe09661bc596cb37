/*
 * Outcome strings; LoginScreen treats any result other than FAIL as success.
 */
package earth.rasull.forestgrass.login.model.sendCommandConst;

public class LoginAttemptResultConst {

    public final static String SUCCESS = "success";
    public final static String FAIL = "fail";

}
