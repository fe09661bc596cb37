/*
 * Holds one computed session: its type from TimeSessionConst, its start hour and minute, its
 * length in minutes, and its finish hour and minute. TimeSessionCalculator fills it through the
 * setters. A finish hour of 0 is stored as 24, so midnight as an end reads as the end of the day.
 */
package earth.rasull.forestgrass.util.file.timeSession;

public class TimeSession {
    private String sessionTimeType;
    private int startHour;
    private int startMinutes;
    private int finishHour;
    private int finishMinutes;
    /**
     * Stays 0 until the calculator sets a positive length.
     */
    private int lengthInMinutes = 0;


    public String getSessionTimeType() {
        return sessionTimeType;
    }

    public void setSessionTimeType(String sessionTimeType) {
        this.sessionTimeType = sessionTimeType;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinutes() {
        return startMinutes;
    }

    public void setStartMinutes(int startMinutes) {
        this.startMinutes = startMinutes;
    }

    public int getLengthInMinutes() {
        return lengthInMinutes;
    }

    public void setLengthInMinutes(int lengthInMinutes) {
        this.lengthInMinutes = lengthInMinutes;
    }

    public String getLengthForUsefulRead() {
        // For example, 135 gives "2 : 15". Minutes are not zero-padded, so 65 gives "1 : 5".
        return getLengthInMinutes() / 60 + " : " + getLengthInMinutes() % 60;
    }

    public void setFinishHour(int finishHour) {
        // Midnight as a finish is kept as 24. Other hours are stored unchanged.
        if (finishHour == 0) {
            this.finishHour = 24;
        } else {
            this.finishHour = finishHour;
        }
    }

    public void setFinishMinutes(int finishMinutes) {
        this.finishMinutes = finishMinutes;
    }

    /**
     * range 0..24
     */
    public int getFinishHour() {
        return finishHour;
    }

    public int getFinishMinutes() {
        return finishMinutes;
    }
}
