/*
 * Sizes and fills the picture-style toast. init reads the cover pack id, folder and image count
 * from the intent, and these later pick the background image. designBackground does not size
 * anything itself: it posts onDrawBackground to the background view, and that runnable fits the
 * text and its backing layers to the screen before it loads the picture. designText adds a shadow
 * that contrasts with the font colour. destroy drops the image and background references before
 * the base cleanup.
 */
package earth.rasull.forestgrass.affirmator.flyToasts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.ImageSelectorHelper;
import earth.rasull.forestgrass.util.DisplayUtil;

public class FlyToastDesignerPicture extends FlyToastDesigner {

    private View background;
    private ImageView image;
    private int toastSize;
    private int coverPackId, coverPackImagesAmount;
    private String coverPackDir;

    @Override
    public void init(Intent intent){
        super.init(intent);
        coverPackId = intent.getIntExtra("coverPackId", 0);
        coverPackDir = intent.getStringExtra("coverPackDir");
        coverPackImagesAmount = intent.getIntExtra("coverPackImagesAmount", 0);
    }

    @Override
    protected void designBackground() {
        background = rootView.findViewById(R.id.toastBackground);

        // Posting defers the sizing to the view's message queue, so the later textView.getHeight()
        // call reads a height from after the current design pass rather than during it.
        background.post(onDrawBackground);
    }

    @Override
    protected void designText(TextView textView){
        super.designText(textView);
        int fontColorNum = Color.parseColor(fontColor);
        // The sum of the three channels runs from 0 to 765. Above 375 the font counts as light and
        // gets a black shadow: #FFFFFF gives 765, so black, and #7D7D7D gives 375, so white.
        int brightness = Color.red(fontColorNum) + Color.green(fontColorNum) + Color.blue(fontColorNum);
        textView.setShadowLayer(2f, 2f, 2f,  (brightness > 375) ? Color.BLACK : Color.WHITE);
    }

    Runnable onDrawBackground = new Runnable() {
        @Override
        public void run() {
            try {
                // With no text view there is nothing to size against, so the layout is left
                // unchanged.
                if (textView == null)
                    return;
                Point dimension = DisplayUtil.getDisplaySize((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                // The width is the shorter screen side minus one eighth of the width on each side.
                // On a 1080x1920 screen that is 1080 - 135*2 = 810 for the text.
                toastSize = Math.min(dimension.x, dimension.y) - (dimension.x / 8) * 2;
                ViewGroup.LayoutParams tvParams = textView.getLayoutParams();
                tvParams.width = toastSize;
                textView.setLayoutParams(tvParams);
                // The three layers below are 20px wider than the text (830 in the example) and
                // 60px taller than the measured text height.
                toastSize += 20;
                ViewGroup.LayoutParams params = rootView.findViewById(R.id.toastPictureContent).getLayoutParams();
                params.width = toastSize;
                int maxHeight = textView.getHeight() + 60;
                params.height = maxHeight;
                rootView.findViewById(R.id.toastPictureContent).setLayoutParams(params);
                params = rootView.findViewById(R.id.toastWhiteLayer).getLayoutParams();
                params.width = toastSize;
                params.height = maxHeight;
                rootView.findViewById(R.id.toastWhiteLayer).setLayoutParams(params);
                params = rootView.findViewById(R.id.widgetWhiteFrame).getLayoutParams();
                params.width = toastSize;
                params.height = maxHeight;
                rootView.findViewById(R.id.widgetWhiteFrame).setLayoutParams(params);
                image = rootView.findViewById(R.id.toastBackgroundImage);
                BackgroundData backgroundData = ImageSelectorHelper.getImageUri(context, "landscape",
                        coverPackId, coverPackDir, coverPackImagesAmount, 0);
                // A positive resource id means a bundled image. Otherwise the helper's URI is
                // loaded.
                if (backgroundData.resourceId > 0)
                    image.setImageResource(backgroundData.resourceId);
                else
                    image.setImageURI(backgroundData.imageUri);
            } catch (Exception e) {Log.i("ERFAffirmator", "FlyToastDesignerPicture onDrawBackground " + e.toString());}
        }
    };

    @Override
    public void destroy(){
        // Clearing the image URI releases the loaded picture before the view is discarded.
        if (image != null)
            image.setImageURI(null);
        background = null;
        super.destroy();
    }
}
