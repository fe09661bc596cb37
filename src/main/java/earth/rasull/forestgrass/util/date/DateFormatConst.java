/*
 * Holds SimpleDateFormat pattern strings used by DateFormatUtil; FULL and YYYY_MM_DD_HIS hold the
 * same pattern.
 */
package earth.rasull.forestgrass.util.date;

public class DateFormatConst {

    public final static String YYYY_MM_DD = "yyyy-MM-dd";

    public final static String HI = "HH:mm";

    public final static String HIS = "HH:mm:ss";

    public final static String FULL = "yyyy-MM-dd HH:mm:ss";

    public final static String YYYY_MM_DD_HIS = "yyyy-MM-dd HH:mm:ss";

    public final static String FULL_STAMP = "yyyyMMddHHmmss";

}
