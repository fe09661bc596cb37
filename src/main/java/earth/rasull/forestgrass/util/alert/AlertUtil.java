/*
 * Shows a simple alert dialog with a linkified message and one positive button. When the title or
 * button text is null, show falls back to the defaults stored by init, so init must run first or
 * those defaults stay null.
 */
package earth.rasull.forestgrass.util.alert;

import android.app.AlertDialog;
import android.content.Context;

import earth.rasull.forestgrass.util.TextViewUtil;

public class AlertUtil {

    private static String defaultTitle;
    private static String defaultOkButtonText;

    public static void init(String defaultTitle, String defaultOkButtonText) {
        AlertUtil.defaultTitle = defaultTitle;
        AlertUtil.defaultOkButtonText = defaultOkButtonText;
    }

    public static void show(Context context, String text, String okButtonText, String title) {
        if (null == title) title = defaultTitle;
        if (null == okButtonText) okButtonText = defaultOkButtonText;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(TextViewUtil.appendLinkifyMessageView(context, text, 22, 10, 10, 10, 10));
        builder.setPositiveButton(okButtonText, null);
        try {
            // Any exception from showing the dialog is printed and swallowed, so callers are not
            // interrupted.
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
