/*
 * Decides whether a colour is dark from the plain sum of its RGB channels.
 */
package earth.rasull.forestgrass.util;

import android.graphics.Color;

public class ColorUtil {

    public static boolean isDarkColor(int color) {

        if (Color.alpha(color) == 0 /* transparent */) {
            return false;
        } else {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            // The sum ranges from 0 to 765, and 382 is about half of that. For example, (100, 100,
            // 100) gives 300, which counts as dark.
            int lum = red + green + blue;

            return lum < 382;
        }
    }

}
