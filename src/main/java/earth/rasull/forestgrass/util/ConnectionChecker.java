/*
 * Checks network connectivity and can optionally show an alert. The alert text is stored once
 * through init, so init must run before any check that shows the alert, or the alert receives
 * null.
 */
package earth.rasull.forestgrass.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import earth.rasull.forestgrass.util.alert.AlertUtil;

public class ConnectionChecker {

    private static String noInternetConnectionMessage;

    public static void init(String message) {
        noInternetConnectionMessage = message;
    }

    public static boolean check(Context context, boolean showAlert) {

        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
        // Being in the middle of connecting also counts as connected, so this can return true
        // before traffic actually works.
        if (nInfo != null && nInfo.isConnectedOrConnecting()) {
            isConnected = true;
        }

        // The alert appears only when the check fails and the caller asked for it.
        if (!isConnected && showAlert) {
            AlertUtil.show(context, noInternetConnectionMessage, null, null);

        }
        return isConnected;
    }


}
