/*
 * Makes text views show web addresses as clickable links. Setting LinkMovementMethod is what lets
 * taps on the link spans open them.
 */
package earth.rasull.forestgrass.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class TextViewUtil {

    /**
     * Builds a new view that is not attached to any layout. The text size is in scaled pixels and
     * the padding in pixels.
     */
    public static TextView appendLinkifyMessageView(Context context, String message, int textSize, int left, int top, int right, int bottom) {
        TextView messageView = new TextView(context);
        messageView.setTextSize(textSize);
        messageView.setPadding(left, top, right, bottom);
        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        messageView.setText(s);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        return messageView;
    }

    public static void setLinkifyMessageView(TextView messageView) {
        Linkify.addLinks(messageView, Linkify.WEB_URLS);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * ORs the flag in, so the existing paint flags are kept.
     */
    public static void setUnderline(TextView t) {
        t.setPaintFlags(t.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
