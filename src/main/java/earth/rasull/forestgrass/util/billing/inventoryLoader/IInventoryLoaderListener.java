/*
 * Receives the end of an inventory load along with its error text, which may be null.
 */
package earth.rasull.forestgrass.util.billing.inventoryLoader;

public interface IInventoryLoaderListener {
    void onBillingLoadInventoryFinished(String errorMessage);
}
