/*
 * Two hash maps back the lookups, so an unknown SKU gives false from hasDetails and null from both
 * getters; getAllOwnedSkus copies the purchase keys into a new list, so changing that list leaves
 * the maps as they were.
 */
package earth.rasull.forestgrass.util.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and purchases known from the store, keyed by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public boolean hasDetails(String sku) { return skuMap.containsKey(sku); }

    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }

    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

    public List<String> getAllOwnedSkus() { return new ArrayList<>(purchaseMap.keySet()); }
}
