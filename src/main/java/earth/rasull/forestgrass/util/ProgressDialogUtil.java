/*
 * Shows at most one modal spinner dialog at a time, held in a static field. show first dismisses
 * any current one, and hide dismisses it and clears the field. Errors from showing or dismissing
 * are ignored, such as when the window is gone.
 */
package earth.rasull.forestgrass.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
    private static ProgressDialog progressDialog;

    public static void show(Context ctx, int resourceMessageText) {
        hide();
        String message = ctx.getResources().getString(resourceMessageText);
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public static void hide() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }
}
