/*
 * Defines key strings for color picker result values; each key's text matches its field name
 * exactly.
 */
package earth.forestgrass.vegastarcolorpicker;

public class VegaStarColorPickerResultConst {
  public static String HEX_CODE = "HEX_CODE";
  public static String HEX_HTML = "HEX_HTML";
  public static String RED = "RED";
  public static String GREEN = "GREEN";
  public static String BLUE = "BLUE";
  public static String ALPHA = "ALPHA";
}
