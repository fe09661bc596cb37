/*
 * Plain mutable holder for one store product's details, with empty-string and zero defaults.
 */
package earth.rasull.forestgrass.util.billing;

public class InAppProduct {
    public String productId = "";
    public String storeName = "";
    public String storeDescription = "";
    public String price = "";
    public boolean isSubscription = false;
    public int priceAmountMicros = 0;
    public String currencyIsoCode = "";
}
