/*
 * Reads the device's current hour of day and minute from a default Calendar once, at construction,
 * and keeps them. The getters return those stored values and never refresh them, so a later time
 * needs a new instance.
 */
package earth.rasull.forestgrass.util.file.timeSession;

import java.util.Calendar;

public class TimeDescriptor {
    private int nowHour;
    private int nowHourAsZero;
    private int nowMinutes;

    /**
     * Class receives information about current hours, minutes
     */
    public TimeDescriptor() {
        calculate();
    }

    private void calculate() {
        Calendar now = Calendar.getInstance();
        this.nowMinutes = now.get(Calendar.MINUTE);
        this.nowHour = now.get(Calendar.HOUR_OF_DAY);
        this.nowHourAsZero = nowHour == 24 ? 0 : nowHour;
    }

    public int getHour() {
        return this.nowHour;
    }

    /**
     * range 0..23
     */
    public int getHourAsZero() {
        return this.nowHourAsZero;
    }

    public int getMinutes() {
        return this.nowMinutes;
    }
}
