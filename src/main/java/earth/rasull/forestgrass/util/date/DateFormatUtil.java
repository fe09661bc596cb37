/*
 * Turns epoch milliseconds or a Date into display strings using the patterns in DateFormatConst.
 * Every method builds a new SimpleDateFormat in the default locale and time zone, so no formatter
 * state is shared between calls or threads. A time of zero or below, or a null Date, means the
 * current moment. The Context overload differs from the rest: it builds the month name from a
 * string resource instead of a pattern.
 */
package earth.rasull.forestgrass.util.date;

import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

    public static String fullStamp(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.FULL_STAMP);
        // The time must be strictly positive, so exactly 0, the epoch itself, is also formatted as
        // now.
        return dateFormat.format((time > 0) ? new Date(time) : new Date());
    }

    public static String full(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.FULL);
        return dateFormat.format((time > 0) ? new Date(time) : new Date());
    }

    public static String yyyyMmDdHis(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.YYYY_MM_DD_HIS);
        return dateFormat.format((time > 0) ? new Date(time) : new Date());
    }

    public static String yyyyMmDd_rn_His(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.YYYY_MM_DD_HIS);
        String source = dateFormat.format((time > 0) ? new Date(time) : new Date());
        // Only one space appears in the pattern, so the result is the date on one line and the
        // time on the next, e.g. "2000-01-02\n03:04:05".
        return source.replace(" ", "\n");
    }

    public static String yyyyMmDdHis(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.YYYY_MM_DD_HIS);
        return dateFormat.format((date != null) ? date : new Date());
    }

    public static String yyyyMmDd(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.YYYY_MM_DD);
        return dateFormat.format((time > 0) ? new Date(time) : new Date());
    }

    /**
     * Requires string resources named months_1 to months_12 in the app's own package, looked up by
     * name at run time.
     */
    public static String yyyyMMDd(long time, Context context) {
        Resources res = context.getResources();
        Calendar calendar = Calendar.getInstance();
        if (time > 0) {
            calendar.setTime(new Date(time));
        }
        // Calendar.MONTH counts from 0, hence the +1: March gives 2, so months_3 is read. The day
        // and year are appended unpadded, so the 5th gives "<months_3 text> 5 <year>". If the
        // resource is absent, getIdentifier returns 0 and getString throws.
        return res.getString(res.getIdentifier("months_" + (calendar.get(Calendar.MONTH) + 1), "string", context.getPackageName())) + " " + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.YEAR);
    }

    public static String yyyyMmDd(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.YYYY_MM_DD);
        return dateFormat.format((date != null) ? date : new Date());
    }

    public static String his(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.HIS);
        return dateFormat.format((date != null) ? date : new Date());
    }

    public static String his(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.HIS);
        return dateFormat.format((time > 0) ? new Date(time) : new Date());
    }

    public static String hi(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.HI);
        return dateFormat.format((date != null) ? date : new Date());
    }

    public static String hi(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormatConst.HI);
        return dateFormat.format((time > 0) ? new Date(time) : new Date());
    }

}
