package earth.forestgrass.vegastarcolorpicker;

/**
 * Stand-in for the colour picker library's extra names (the library is not served by any
 * registry): the keys ColorPickerHelper puts on the intent that starts VegaStarColorPicker.
 */
public class VegaStarColorPickerSettingsConst {
    public static final String CURRENT_COLOR_MESSAGE = "CURRENT_COLOR_MESSAGE";
    public static final String SELECTED_COLOR_MESSAGE = "SELECTED_COLOR_MESSAGE";
    public static final String SELECT_COLOR_MESSAGE = "SELECT_COLOR_MESSAGE";
    public static final String SELECT_ALPHA_MESSAGE = "SELECT_ALPHA_MESSAGE";
    public static final String OK_BUTTON_TEXT = "OK_BUTTON_TEXT";
    public static final String OK_BUTTON_COLOR = "OK_BUTTON_COLOR";
    public static final String OK_BUTTON_TEXT_COLOR = "OK_BUTTON_TEXT_COLOR";
    /**
     * "#AARRGGBB", or empty for no start colour.
     */
    public static final String COLOR_ON_START = "COLOR_ON_START";
    public static final String ALPHA_SUPPORT = "ALPHA_SUPPORT";
    public static final String ALPHA_SUPPORT_YES = "YES";
    public static final String ALPHA_SUPPORT_NO = "NO";
}
