/*
 * Checks that getBitmapByColor fills a 100×50 bitmap with the colour at its centre and leaves the
 * corner at (0,0) transparent for radius 10; native graphics mode makes the pixels really drawn.
 */
package earth.rasull.forestgrass.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Test
    public void roundedBitmapIsFilledWithTheColourInsideItsCorners() {
        Bitmap bitmap = BitmapUtil.getBitmapByColor("#FF0000FF", 100, 50, 10);
        assertEquals(Color.BLUE, bitmap.getPixel(50, 25));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
    }
}
