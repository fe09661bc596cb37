/*
 * Styles an inflated toast view from Intent extras. init reads the message, font size, font colour
 * and background colour. design then applies text and background to the given root, which must
 * contain views with ids text1 and toastBackground. create returns this class for the colour
 * background type and FlyToastDesignerPicture for any other value, and destroy drops the view and
 * context references.
 */
package earth.rasull.forestgrass.affirmator.flyToasts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;

public class FlyToastDesigner {
    protected Context context;
    protected ViewGroup rootView;

    protected TextView textView;
    protected int fontSize = 0;
    protected String fontColor = "";
    protected String backgroundColor = "";
    protected String message = "";

    public void init(Intent intent) {
        message = intent.getStringExtra("message");
        // Defaults to 8 when the extra is missing. TextView.setTextSize(float) reads the value in
        // sp.
        fontSize = intent.getIntExtra("fontSize", 8);
        fontColor = intent.getStringExtra("fontColor");
        backgroundColor = intent.getStringExtra("backgroundColor");
    }

    public ViewGroup design(ViewGroup view) {
        rootView = view;
        // findViewById also matches the root itself, which lets FlyToastActivity pass the
        // toastBackground view directly as the root.
        context = rootView.getContext();
        textView = rootView.findViewById(R.id.text1);
        designText(textView);
        designBackground();
        return rootView;
    }

    protected void designBackground() {
        View viewForPainting = rootView.findViewById(R.id.toastBackground);
        // The colour string must be parseable by Color.parseColor, such as "#AARRGGBB". Its alpha
        // byte also sets the drawable's opacity, so "#80FFFFFF" gives alpha 128.
        int color = Color.parseColor(backgroundColor);
        int alpha = Color.alpha(color);
        Drawable backgroundDraw = viewForPainting.getBackground();
        backgroundDraw.setColorFilter(color, PorterDuff.Mode.ADD);
        backgroundDraw.setAlpha(alpha);
    }

    protected void designText(TextView textView) {
        textView.setTextColor(Color.parseColor(fontColor));
        textView.setTextSize(fontSize);
        textView.setText(message);
    }

    public static FlyToastDesigner create(int backgroundType) {
        if (backgroundType == ToastsSettings.BACKGROUND_TYPE_COLOR) return new FlyToastDesigner();
        return new FlyToastDesignerPicture();
    }

    public void destroy() {
        context = null;
        rootView = null;
        textView = null;
    }
}
