/*
 * Reacts to the purchases-updated broadcast by starting an InventoryLoader with a fresh DBHelper.
 * When the loader reports back through onBillingLoadInventoryFinished, the receiver drops its
 * context and closes the helper. The helper and context are held in fields so that the callback
 * can release them.
 */
package earth.rasull.forestgrass.util.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.util.billing.inventoryLoader.IInventoryLoaderListener;
import earth.rasull.forestgrass.util.billing.inventoryLoader.InventoryLoader;

public class BillingBroadcastReceiver extends BroadcastReceiver implements IInventoryLoaderListener {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    private Context context;
    private DBHelper dbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ERFAffirmator", "BillingBroadcastReceiver onReceive");
        this.context = context;
        this.dbHelper = new DBHelper(context);
        new InventoryLoader(context, this, dbHelper).execute();
    }

    @Override
    public void onBillingLoadInventoryFinished(String result) {
        Log.i("ERFAffirmator", "BillingBroadcastReceiver onBillingLoadInventoryFinished inventory");
        context = null;
        // The helper is cleared after closing, so a repeated callback won't close it twice.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
