/*
 * Works out the session that is running now or comes next, for a daily start-to-finish range.
 * calculateSessionTime normalizes the hours and takes the range length from
 * calculateSettingsSessionLength. It maps the range onto one interval of a 1440-minute day, or two
 * intervals when it crosses midnight, and flags those minutes with getClockRound. It then walks
 * forward from the current minute, read through TimeDescriptor, until the first flagged run ends.
 * A start equal to the finish covers the whole day.
 */
package earth.rasull.forestgrass.util.file.timeSession;

import java.util.ArrayList;

/**
 * Class is utility for time session calculation
 */
public class TimeSessionCalculator {
    private static final int AMOUNT_MINUTES_IN_DAY = 1440;

    /**
     * Calculates the current or next session from the set start and finish time.
     * <p>
     * The day is treated as a cycle of 1440 minutes: the minutes covered by the set range are marked,
     * then the cycle is walked from the current minute until the first marked run ends.
     *
     * @return session with start, length and finish, or null when the set range is empty
     */
    public static TimeSession calculateSessionTime(int sessionStartHours, int sessionStartMinutes, int sessionFinishHours, int sessionFinishMinutes) {
        int nowMinutes;
        int sourceStartHours = sessionStartHours;
        // A start hour of 24 is read as 0. sourceStartHours keeps the raw value for the same-hour
        // test below.
        sessionStartHours = sessionStartHours == 24 ? 0 : sessionStartHours;
        // Within one hour with a later finish minute, the finish follows the normalized start, so
        // 24:10-24:50 becomes 0:10-0:50. Otherwise a finish hour of 0 becomes 24, so 20:00-0:00
        // lasts 240 minutes.
        if (sourceStartHours == sessionFinishHours && sessionStartMinutes < sessionFinishMinutes) {
            sessionFinishHours = sessionStartHours;
        } else {
            sessionFinishHours = sessionFinishHours == 0 ? 24 : sessionFinishHours;
        }
        int amountInMinutes = calculateSettingsSessionLength(sessionStartHours, sessionStartMinutes, sessionFinishHours, sessionFinishMinutes);
        // A zero length returns null here. For example, 9:40-9:10 in the same hour gives 0.
        if (amountInMinutes > 0) {
            // True when the range stays inside one day, such as 9:00-17:00 or 20:00-24:00. For
            // 20:00-24:30 it is false, and the range splits into 1200..1440 and 0..30.
            Boolean withinOneDay = sessionStartHours < sessionFinishHours && ((sessionFinishHours != 24 && sessionFinishHours != 0) || sessionFinishMinutes <= 0) || sessionStartHours == sessionFinishHours && sessionStartMinutes < sessionFinishMinutes;
            int settingsFirstWorkedPeriodStart;
            int settingsFirstWorkedPeriodFinish;
            int settingsSecondWorkedPeriodStart;
            int settingsSecondWorkedPeriodFinish;
            if (withinOneDay) {
                settingsFirstWorkedPeriodStart = sessionStartHours * 60 + sessionStartMinutes;
                settingsFirstWorkedPeriodFinish = settingsFirstWorkedPeriodStart + amountInMinutes;
                // -1 marks that there is no second interval. getClockRound does not read these
                // values when withinOneDay is true.
                settingsSecondWorkedPeriodStart = -1;
                settingsSecondWorkedPeriodFinish = -1;
            } else {
                settingsFirstWorkedPeriodStart = sessionStartHours * 60 + sessionStartMinutes;
                settingsFirstWorkedPeriodFinish = AMOUNT_MINUTES_IN_DAY;
                settingsSecondWorkedPeriodStart = 0;
                // A finish hour of 24 means only the finish minutes fall after midnight. For
                // example, 22:00-6:00 gives 1320..1440 plus 0..360.
                settingsSecondWorkedPeriodFinish = sessionFinishHours != 24 ? sessionFinishHours * 60 + sessionFinishMinutes : sessionFinishMinutes;
            }
            TimeDescriptor timeDescriptor = new TimeDescriptor();
            int nowHoursAsZero = timeDescriptor.getHourAsZero();
            int nowMinutesOfHour = timeDescriptor.getMinutes();
            nowMinutes = nowHoursAsZero * 60 + nowMinutesOfHour;
            ArrayList<Boolean> clockTime = TimeSessionCalculator.getClockRound(settingsFirstWorkedPeriodStart, settingsFirstWorkedPeriodFinish, settingsSecondWorkedPeriodStart, settingsSecondWorkedPeriodFinish, withinOneDay);
            int sessionLengthInMinutes = 0;
            TimeSession timeSession = new TimeSession();
            int minuteInClockRound = nowMinutes;
            int nextStartHours = -1;
            int nextStartMinutes = -1;
            for (int i = 0; i < AMOUNT_MINUTES_IN_DAY; i++) {
                Boolean sessionStateExistsForMinute = clockTime.get(minuteInClockRound);
                // This holds only on the first step, because the index returns to nowMinutes only
                // after 1440 steps.
                if (minuteInClockRound == nowMinutes) {
                    timeSession.setSessionTimeType(sessionStateExistsForMinute ? TimeSessionConst.SESSION_TIME_CURRENT : TimeSessionConst.SESSION_TIME_FUTURE);
                }
                if (sessionStateExistsForMinute) {
                    // The start is the first flagged minute reached, which is now if a session is
                    // running. For 9:00-17:00 at 10:30, the session starts at 10:30 and lasts 390
                    // minutes; at 8:00 it starts at 9:00 and lasts 480.
                    if (nextStartHours == -1) {
                        nextStartHours = minuteInClockRound / 60;
                        nextStartMinutes = minuteInClockRound % 60;
                    }
                    sessionLengthInMinutes += 1;
                } else if (nextStartHours > -1) {
                    break;
                }
                // Wrapping lets a run cross midnight. For 22:00-6:00 at 23:00, the walk counts 60
                // + 360 = 420 minutes.
                if (++minuteInClockRound >= AMOUNT_MINUTES_IN_DAY) {
                    minuteInClockRound = 0;
                }
            }
            if (sessionLengthInMinutes > 0) {
                timeSession.setStartHour(nextStartHours);
                timeSession.setStartMinutes(nextStartMinutes);
                timeSession.setLengthInMinutes(sessionLengthInMinutes);
                timeSession.setFinishHour(sessionFinishHours);
                timeSession.setFinishMinutes(sessionFinishMinutes);
                return timeSession;
            } else return null;
        } else return null;
    }


    /**
     * Returns 1440 flags, one per minute. Minute i is set when it lies in [first start, first
     * finish), or, when withinOneDay is false, also in [second start, second finish).
     */
    private static ArrayList<Boolean> getClockRound(int settingsFirstWorkedPeriodStart, int settingsFirstWorkedPeriodFinish, int settingsSecondWorkedPeriodStart, int settingsSecondWorkedPeriodFinish, Boolean withinOneDay) {
        ArrayList<Boolean> clockTime = new ArrayList<Boolean>(AMOUNT_MINUTES_IN_DAY);
        Boolean currentTimeIsInSessionTime = false;
        for (int i = 0; i < AMOUNT_MINUTES_IN_DAY; i++) {
            // The add only grows the list to index i. The set below stores that minute's own flag.
            clockTime.add(currentTimeIsInSessionTime);
            if (withinOneDay) {
                currentTimeIsInSessionTime = i >= settingsFirstWorkedPeriodStart && i < settingsFirstWorkedPeriodFinish;
            } else {
                currentTimeIsInSessionTime = i >= settingsFirstWorkedPeriodStart && i < settingsFirstWorkedPeriodFinish || i >= settingsSecondWorkedPeriodStart && i < settingsSecondWorkedPeriodFinish;
            }
            clockTime.set(i, currentTimeIsInSessionTime);
        }
        return clockTime;
    }

    /**
     * Convert minutes to an "hours : minutes" string
     */
    public static String getLengthForUsefulRead(int minutes) {
        return minutes / 60 + " : " + minutes % 60;
    }

    /**
     * Calculates the value of the settings duration in session time range
     *
     * @return value in minutes or 0 in case error
     */
    public static int calculateSettingsSessionLength(int sessionStartHours, int sessionStartMinutes, int sessionFinishHours, int sessionFinishMinutes) {
        int amountInMinutes;
        // When the hours are equal, a later finish minute gives the difference, an equal one gives
        // the whole day, and an earlier one gives 0.
        if (sessionStartHours == sessionFinishHours) {
            if (sessionFinishMinutes > sessionStartMinutes) {
                amountInMinutes = sessionFinishMinutes - sessionStartMinutes;
            } else if (sessionFinishMinutes == sessionStartMinutes) {
                amountInMinutes = AMOUNT_MINUTES_IN_DAY;
            } else {
                amountInMinutes = 0;
            }
        } else {
            if (sessionStartHours < sessionFinishHours) {
                // For example, 9:15-17:45 gives 45 + (8 * 60 - 15) = 510.
                amountInMinutes = sessionFinishMinutes + ((sessionFinishHours - sessionStartHours) * 60 - sessionStartMinutes);
            } else {
                // The finish falls on the next day. For example, 22:30-6:00 gives (24 - 22 + 6) *
                // 60 - 30 = 450.
                amountInMinutes = sessionFinishMinutes + (((24 - sessionStartHours + sessionFinishHours) * 60) - sessionStartMinutes);
            }
        }
        return amountInMinutes >= 0 ? amountInMinutes : 0;
    }
}
