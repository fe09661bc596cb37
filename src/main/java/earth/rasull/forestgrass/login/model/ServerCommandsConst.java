/*
 * Five fixed command strings; code comparing or sending them depends on the exact values, not the
 * constant names.
 */
package earth.rasull.forestgrass.login.model;

public class ServerCommandsConst {

    public final static String SEND_REGISTRATION = "registration";
    public final static String SEND_LOGIN = "login";
    public final static String SEND_REMIND_PASSWORD = "remindPassword";
    public final static String SEND_SECRET_KEY_FOR_CHECK = "checkKey";
    public final static String SEND_CHANGE_PASSWORD = "changePassword";

}
