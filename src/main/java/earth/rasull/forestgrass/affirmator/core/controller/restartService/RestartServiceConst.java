/*
 * Ids that tag the notification and toast restart runs for the session creators.
 */
package earth.rasull.forestgrass.affirmator.core.controller.restartService;

public class RestartServiceConst {
    public static final int RESTART_NOTIFICATIONS = 1;
    public static final int RESTART_TOASTS = 2;
}
