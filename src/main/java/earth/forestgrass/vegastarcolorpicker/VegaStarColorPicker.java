package earth.forestgrass.vegastarcolorpicker;

import android.app.Activity;

/**
 * The colour picker activity. Placeholder until the Settings issue (6) writes it.
 */
public class VegaStarColorPicker extends Activity {
}
