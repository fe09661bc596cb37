package earth.rasull.forestgrass.util.billing;

/**
 * Store details of one product; the price is the store's formatted price.
 */
public class SkuDetails {
    private String price = "";

    public String getPrice() { return price; }
}
