/*
 * Defines the two session types TimeSessionCalculator assigns: running at the current minute, or
 * still to come.
 */
package earth.rasull.forestgrass.util.file.timeSession;

/**
 * Class consts for time sessions
 */
public class TimeSessionConst {
    public static final String SESSION_TIME_FUTURE = "SESSION_TIME_FUTURE";
    public static final String SESSION_TIME_CURRENT = "SESSION_TIME_CURRENT";
}
