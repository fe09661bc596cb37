/*
 * Callback that receives the picked color as a string.
 */
package earth.rasull.forestgrass.affirmator.core.controller;

public interface IColorPickerResultListener {
    void onColorPickerResult(String color);
}
