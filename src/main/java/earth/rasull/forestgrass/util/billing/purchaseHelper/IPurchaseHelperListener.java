/*
 * Receives a purchase attempt's outcome: the purchase or null, error text, and whether the user
 * cancelled.
 */
package earth.rasull.forestgrass.util.billing.purchaseHelper;

import com.android.billingclient.api.Purchase;

public interface IPurchaseHelperListener {
    void finishPurchase(Purchase purchase, String errorMessage, boolean isCanceledByUser);
}
