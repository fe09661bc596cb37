package earth.rasull.forestgrass.affirmator.core.view.settings;

/**
 * A time of day (hour, minutes) with the session length in minutes that ends at it.
 */
public class SessionTimeDescriptor {
    private final int hour;
    private final int minutes;
    private int sessionLength = 0;

    public SessionTimeDescriptor(int hour, int minutes) {
        this.hour = hour;
        this.minutes = minutes;
    }

    public int getHour() { return hour; }

    public int getMinutes() { return minutes; }

    public int getSessionLength() { return sessionLength; }

    public void setSessionLength(int sessionLength) { this.sessionLength = sessionLength; }
}
