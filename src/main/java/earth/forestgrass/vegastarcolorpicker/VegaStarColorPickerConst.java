/*
 * Holds the shared tag string for the color picker's log messages.
 */
package earth.forestgrass.vegastarcolorpicker;

class VegaStarColorPickerConst {
  public static final String LOG_TAG = "VegaStarColorPicker";
}
