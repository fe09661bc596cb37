/*
 * Shows a two-button confirmation dialog and fills in any null title or button text from defaults
 * stored once by init. The defaults are static and shared by every call, so init should run before
 * the first show, or null labels stay null. Both show overloads build a fresh AlertDialog.Builder,
 * apply the fallbacks, attach the positive listener and show the dialog. They differ only in
 * whether the negative button gets its own listener. The message has no default.
 */
package earth.rasull.forestgrass.util.confirm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmUtil {
    /**
     * Null until init runs; a later init call replaces the values for all following dialogs.
     */
    private static String defaultTitle;
    private static String defaultOkButtonText;
    private static String defaultCloseButtonText;

    public static void init(String title, String okButtonText, String closeButtonText) {
        ConfirmUtil.defaultTitle = title;
        ConfirmUtil.defaultOkButtonText = okButtonText;
        ConfirmUtil.defaultCloseButtonText = closeButtonText;
    }

    public static void show(Context context, DialogInterface.OnClickListener okButtonListener, String message, String okButtonText, String closeButtonText, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Fallback applies only to null, so an empty string is kept and shows as an empty title or
        // label.
        title = title != null ? title : defaultTitle;
        okButtonText = okButtonText != null ? okButtonText : defaultOkButtonText;
        closeButtonText = closeButtonText != null ? closeButtonText : defaultCloseButtonText;
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(okButtonText, okButtonListener);
        // With a null listener the negative button only dismisses the dialog; the caller gets no
        // callback on cancel.
        alertDialogBuilder.setNegativeButton(closeButtonText, null);
        // If show throws, for example when the context can no longer host a window, the dialog is
        // not shown and the caller is not told.
        try {
            alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    public static void show(Context context, DialogInterface.OnClickListener okButtonListener, DialogInterface.OnClickListener closeButtonListener, String message, String okButtonText, String closeButtonText, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        title = title != null ? title : defaultTitle;
        okButtonText = okButtonText != null ? okButtonText : defaultOkButtonText;
        closeButtonText = closeButtonText != null ? closeButtonText : defaultCloseButtonText;
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(okButtonText, okButtonListener);
        // Same steps as the first overload, but here cancelling also calls closeButtonListener.
        alertDialogBuilder.setNegativeButton(closeButtonText, closeButtonListener);
        try {
            alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }
}
