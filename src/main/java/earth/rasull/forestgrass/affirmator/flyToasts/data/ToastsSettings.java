/*
 * Holds the user's settings for floating toasts: whether to show them, a period range in minutes,
 * seconds on screen, screen position, text size and colour, and background type and colour. An
 * instance is filled from a database Cursor or copied from another instance. It is written back
 * through fillValues into ContentValues under the same column names that init(Cursor) reads, so
 * the two lists must change together. The colour getters substitute defaults for empty values, so
 * a blank colour read from a row is saved back as the default.
 */
package earth.rasull.forestgrass.affirmator.flyToasts.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import earth.rasull.forestgrass.util.ValidateUtil;

public class ToastsSettings {

    /**
     * In milliseconds. FlyToast treats this as one display slice and rounds the requested show
     * time up to a multiple of it.
     */
    public static final int MAX_POSSIBLE_SHOW_TIME = 3500;
    public static final int PERIOD_MINIMUM_TIME_MINUTES = 1;
    /**
     * 1380 minutes is 23 hours.
     */
    public static final int PERIOD_MAXIMUM_TIME_MINUTES = 1380;

    public static final int DEFAULT_PERIOD_FROM_MINUTES = 5;
    public static final int DEFAULT_PERIOD_TO_MINUTES = 10;
    public static final int DEFAULT_SHOW_SECONDS = 3;
    public static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFFFF";
    public static final String DEFAULT_TEXT_COLOR = "#FF000000";
    public static final int DEFAULT_TEXT_SIZE = 12;
    public static final int DEFAULT_BACKGROUND_TYPE = ToastsSettings.BACKGROUND_TYPE_COLOR;
    public static final int SHOW_SECONDS_MIN = 1;
    public static final int SHOW_SECONDS_MAX = 30;

    /**
     * FlyToast, FlyToastActivity and FlyToastDesigner.create compare only against
     * BACKGROUND_TYPE_COLOR, so any value other than 1 is handled as a picture background.
     */
    public static final int BACKGROUND_TYPE_PICTURE = 0;
    public static final int BACKGROUND_TYPE_COLOR = 1;

    private boolean needShow;
    /**
     * Both period bounds start at 1 minute rather than 0, so an instance that was never filled
     * reports a 1-minute period.
     */
    private int periodFromMinutes = PERIOD_MINIMUM_TIME_MINUTES;
    private int periodToMinutes = PERIOD_MINIMUM_TIME_MINUTES;
    private int textSize;
    private int secondsOnScreen;
    private String backgroundColor;
    private String textColor;
    private int backgroundType;
    private int positionOnScreen = 0;


    public boolean isNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    public int getPeriodFromMinutes() {
        return periodFromMinutes;
    }

    /**
     * Custom toast views are allowed only below API 30 (Android R). On newer systems FlyToast
     * falls back to a plain text toast.
     */
    public static boolean isCustomViewAvailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * Values below 1, including zero and negatives, are raised to 1. After that the positive check
     * always passes.
     */
    public void setPeriodFromMinutes(int periodFromMinutes) {
        if (periodFromMinutes < PERIOD_MINIMUM_TIME_MINUTES) periodFromMinutes = PERIOD_MINIMUM_TIME_MINUTES;

        if (periodFromMinutes > 0) {
            this.periodFromMinutes = periodFromMinutes;
        }
    }

    public int getPeriodToMinutes() {
        return periodToMinutes;
    }

    /**
     * Zero or negative input is ignored and the previous value is kept, unlike the from setter,
     * which clamps to 1. Nothing here compares this value with the from bound.
     */
    public void setPeriodToMinutes(int periodToMinutes) {
        if (periodToMinutes > 0) {
            this.periodToMinutes = periodToMinutes;
        }
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getTextColor() {
        return ValidateUtil.isEmpty(textColor) ?  DEFAULT_TEXT_COLOR : textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getSecondsOnScreen() {
        return secondsOnScreen;
    }

    public void setSecondsOnScreen(int secondsOnScreen) {
        this.secondsOnScreen = secondsOnScreen;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public String getBackgroundColor() {
        return ValidateUtil.isEmpty(backgroundColor) ? DEFAULT_BACKGROUND_COLOR : backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns a constant true, so FlyToast.show always takes the timed path.
     */
    public static boolean timeOnScreenSettingsAvailable() {
        return true;
    }

    /**
     * Copies through the getters, so empty colours in src arrive here as the defaults. The period
     * setters apply their range rules to the copied values.
     */
    public void init(ToastsSettings src) {
        setNeedShow(src.isNeedShow());
        setPeriodFromMinutes(src.getPeriodFromMinutes());
        setPeriodToMinutes(src.getPeriodToMinutes());
        setSecondsOnScreen(src.getSecondsOnScreen());
        setPositionOnScreen(src.getPositionOnScreen());

        setTextSize(src.getTextSize());
        setTextColor(src.getTextColor());
        setBackgroundType(src.getBackgroundType());
        setBackgroundColor(src.getBackgroundColor());
    }

    /**
     * Reads the cursor's current row, and every named column must be in the query's projection.
     * needShow becomes true only when the stored value is exactly 1.
     */
    public void init(Cursor cursor) {
        setNeedShow(cursor.getInt(cursor.getColumnIndex("widgetWantSeeToast")) == 1);
        setPeriodFromMinutes(cursor.getInt(cursor.getColumnIndex("toastsPeriodTimeFromMinutes")));
        setPeriodToMinutes(cursor.getInt(cursor.getColumnIndex("toastsPeriodTimeToMinutes")));
        setSecondsOnScreen(cursor.getInt(cursor.getColumnIndex("toastsShowSeconds")));
        setPositionOnScreen(cursor.getInt(cursor.getColumnIndex("positionOnScreen")));

        setTextSize(cursor.getInt(cursor.getColumnIndex("toastsTextSize")));
        setTextColor(cursor.getString(cursor.getColumnIndex("toastsTextColor")));

        setBackgroundType(cursor.getInt(cursor.getColumnIndex("toastsBackgroundType")));
        setBackgroundColor(cursor.getString(cursor.getColumnIndex("toastsBackgroundColor")));
    }

    /**
     * Writes the same nine columns that init(Cursor) reads, storing needShow as 1 or 0.
     */
    public void fillValues(ContentValues values) {
        values.put("widgetWantSeeToast", isNeedShow() ? 1 : 0);
        values.put("toastsPeriodTimeFromMinutes", getPeriodFromMinutes());
        values.put("toastsPeriodTimeToMinutes", getPeriodToMinutes());
        values.put("toastsShowSeconds", getSecondsOnScreen());
        values.put("positionOnScreen", getPositionOnScreen());

        values.put("toastsTextSize", getTextSize());
        values.put("toastsTextColor", getTextColor());

        values.put("toastsBackgroundType", getBackgroundType());
        values.put("toastsBackgroundColor", getBackgroundColor());
    }

    public void setPositionOnScreen(int positionOnScreen) {
        this.positionOnScreen = positionOnScreen;
    }

    public int getPositionOnScreen() {
        return positionOnScreen;
    }
}
