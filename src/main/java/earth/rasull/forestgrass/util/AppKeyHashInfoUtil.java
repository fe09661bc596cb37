/*
 * A diagnostic helper that writes a hash of the app's signing certificates to the debug log.
 */
package earth.rasull.forestgrass.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppKeyHashInfoUtil {

    /**
     * Prints the Base64 SHA key hash of each app signature to the log.
     */
    public static void printKeyHash(PackageManager packageManager, Context context) {
        try {

            String packageName = context.getPackageName();

            // GET_SIGNATURES fills packageInfo.signatures, which the loop below reads.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                // A fresh digest is made for each signature, so hashes never mix between
                // certificates.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String infoString = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KEY_HASH for " + packageName, infoString);

            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("KEY_HASH:", e.toString());

        } catch (NoSuchAlgorithmException e) {
            Log.e("KEY_HASH:", e.toString());
        }
    }


}
