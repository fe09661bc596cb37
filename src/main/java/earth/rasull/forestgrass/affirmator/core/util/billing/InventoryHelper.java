package earth.rasull.forestgrass.affirmator.core.util.billing;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.billing.InAppProduct;
import earth.rasull.forestgrass.util.billing.Inventory;
import earth.rasull.forestgrass.util.billing.Purchase;

import java.util.List;

public class InventoryHelper {

    /**
     * Get product price and save to database.
     * Get purchases from inventory and save status to database
     *
     * @param dbHelper     need to save product price and purchase status
     */
    public static void saveInventory(Context context, Inventory inventory, List<String> listPurchase, DBHelper dbHelper) {
        // A null inventory makes this a no-op. Prices and ownership stored earlier are left
        // untouched.
        if (inventory != null) {
            // init in app purchases price
            if (ValidateUtil.notEmpty(listPurchase)) {
                for (int i = 0; i < listPurchase.size(); i++) {
                    String key = listPurchase.get(i);
                    // Only SKUs whose details were loaded get a price. The others keep whatever
                    // price is already stored.
                    if (inventory.hasDetails(key)) {
                        dbHelper.updateCoverPackPrice(key, inventory.getSkuDetails(key).getPrice());
                    }
                }
            }
            // get purchases from inventory
            List<String> listAllOwnedSkus = inventory.getAllOwnedSkus();
            if (listAllOwnedSkus != null) {
                for (int i = 0; i < listAllOwnedSkus.size(); i++) {
                    String key = listAllOwnedSkus.get(i);
                    Purchase purchase = inventory.getPurchase(key);
                    // A purchase counts as owned only with state 0, a non-empty SKU and a
                    // non-empty order id. This method only marks packs as owned and never clears
                    // ownership.
                    if (purchase != null
                            && ValidateUtil.notEmpty(purchase.getSku())
                            && ValidateUtil.notEmpty(purchase.getOrderId())
                            && purchase.getPurchaseState() == 0) {
                        dbHelper.markCoverPackAsOwned(purchase.getSku(), purchase.getOrderId());
                    }
                }
            }
        }
    }

    /**
     * Save all in app products to database (product id, price)
     */
    public static void saveInventory(Context context, List<InAppProduct> listInAppProducts, DBHelper dbHelper) {
        // A null list is a no-op. Each entry overwrites the stored price for its product id, and
        // list entries must not be null.
        if (listInAppProducts != null) {
            for (int i = 0; i < listInAppProducts.size(); i++) {
                InAppProduct inAppProduct = listInAppProducts.get(i);
                dbHelper.updateCoverPackPrice(inAppProduct.productId, inAppProduct.price);
            }
        }
    }
}
