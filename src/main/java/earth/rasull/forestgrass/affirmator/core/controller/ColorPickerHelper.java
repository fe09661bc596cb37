/*
 * Opens the color picker activity for a result, with request code 8. It passes localized labels,
 * the save button's colors, the starting color and an alpha on/off flag.
 */
package earth.rasull.forestgrass.affirmator.core.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import earth.forestgrass.vegastarcolorpicker.VegaStarColorPicker;
import earth.forestgrass.vegastarcolorpicker.VegaStarColorPickerSettingsConst;
import earth.rasull.forestgrass.affirmator.R;

public class ColorPickerHelper {
    /**
     * alphaSupport controls whether the picker offers alpha selection. Colors are strings in the form
     * "#FFFFFFFF".
     */
    public static void showPicker(
            Activity activity,
            boolean alphaSupport,
            String currentColor,
            String buttonColor)
    {
        Intent colPicker = new Intent(activity, VegaStarColorPicker.class);
        Resources res = activity.getResources();
        colPicker.putExtra(VegaStarColorPickerSettingsConst.CURRENT_COLOR_MESSAGE, res.getString(R.string.currentColor));
        colPicker.putExtra(VegaStarColorPickerSettingsConst.SELECTED_COLOR_MESSAGE, res.getString(R.string.selectedColor));
        colPicker.putExtra(VegaStarColorPickerSettingsConst.SELECT_COLOR_MESSAGE, res.getString(R.string.pleaseSelectColor));
        colPicker.putExtra(VegaStarColorPickerSettingsConst.SELECT_ALPHA_MESSAGE, res.getString(R.string.pleaseSelectAlpha));
        colPicker.putExtra(VegaStarColorPickerSettingsConst.OK_BUTTON_TEXT, res.getString(R.string.save));
        colPicker.putExtra(VegaStarColorPickerSettingsConst.OK_BUTTON_COLOR,buttonColor);
        // The button text is always white, whatever buttonColor is passed.
        colPicker.putExtra(VegaStarColorPickerSettingsConst.OK_BUTTON_TEXT_COLOR, "#FFFFFFFF");
        // currentColor is the color the picker shows when it opens.
        colPicker.putExtra(VegaStarColorPickerSettingsConst.COLOR_ON_START, currentColor);

        if(alphaSupport) {
            colPicker.putExtra(VegaStarColorPickerSettingsConst.ALPHA_SUPPORT, VegaStarColorPickerSettingsConst.ALPHA_SUPPORT_YES);
        }
        else {
            colPicker.putExtra(VegaStarColorPickerSettingsConst.ALPHA_SUPPORT, VegaStarColorPickerSettingsConst.ALPHA_SUPPORT_NO);
        }

        // The chosen color comes back through the activity's onActivityResult under request code
        // 8, so result handling must check that same number.
        activity.startActivityForResult(colPicker,8);
    }
}
