/*
 * Checks session lengths in minutes and session classification from start and finish hours and
 * minutes, including wrap past midnight, whole-day and empty ranges.
 */
package earth.rasull.forestgrass.util.file.timeSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeSessionCalculatorTest {

    @Test
    public void sessionLengthWithinDayAcrossMidnightAndEmpty() {
        // 9:15 to 17:00 gives 465 minutes; 22:00 to 2:30 wraps to 120 + 150 = 270; equal times
        // give a whole day of 1440; 8:30 to 8:10, same hour with an earlier minute, gives 0
        // instead of wrapping.
        assertEquals(465, TimeSessionCalculator.calculateSettingsSessionLength(9, 15, 17, 0));
        assertEquals(270, TimeSessionCalculator.calculateSettingsSessionLength(22, 0, 2, 30));
        assertEquals(1440, TimeSessionCalculator.calculateSettingsSessionLength(8, 0, 8, 0));
        assertEquals(0, TimeSessionCalculator.calculateSettingsSessionLength(8, 30, 8, 10));
    }

    @Test
    public void wholeDayIsAlwaysTheCurrentSessionAndAnEmptyRangeHasNone() {
        // Midnight to midnight is the whole day: always current, ending at hour 24, while the
        // empty 8:30–8:10 range yields null.
        TimeSession session = TimeSessionCalculator.calculateSessionTime(0, 0, 0, 0);
        assertEquals(TimeSessionConst.SESSION_TIME_CURRENT, session.getSessionTimeType());
        assertEquals(24, session.getFinishHour());
        assertNull(TimeSessionCalculator.calculateSessionTime(8, 30, 8, 10));
    }
}
