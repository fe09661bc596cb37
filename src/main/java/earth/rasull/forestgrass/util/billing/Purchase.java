package earth.rasull.forestgrass.util.billing;

/**
 * One purchase of an inventory. State 0 is "purchased"; a new Purchase is not purchased.
 */
public class Purchase {
    private String sku = "";
    private String orderId = "";
    private int purchaseState = -1;

    public String getSku() { return sku; }

    public String getOrderId() { return orderId; }

    public int getPurchaseState() { return purchaseState; }
}
