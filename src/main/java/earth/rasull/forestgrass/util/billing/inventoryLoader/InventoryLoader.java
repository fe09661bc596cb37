/*
 * Syncs locally stored billing data with Google Play. After execute connects a BillingClient, the
 * setup callback queries details for the products that DBHelper lists. The details callback saves
 * each cover pack's formatted price and then queries in-app purchase history. The history callback
 * turns ads off or marks cover packs owned. Each step is started from the previous callback, and
 * the chain ends in finish, which tells the listener once and clears the held references. The
 * purchases-updated listener on the same client applies the same ads and ownership writes to live
 * purchase updates, outside this chain.
 */
package earth.rasull.forestgrass.util.billing.inventoryLoader;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;

import java.util.ArrayList;
import java.util.List;

public class InventoryLoader {

    /**
     * Built in execute rather than the constructor, so every callback below that uses the client
     * relies on execute having run first.
     */
    private BillingClient mBillingClient;
    private Context context;
    private IInventoryLoaderListener listener;
    private DBHelper dbHelper;

    private ArrayList<String> userCoverPacksPurchased;

    /**
     * Set by destroy; once true, finish no longer calls the listener, so it is notified at most
     * once.
     */
    private boolean isDestroyed = false;
    /**
     * Stays null unless reading a purchase's products throws; finish passes it unchanged to the
     * listener.
     */
    private String errorMessage = null;

    /**
     * Reads the cover pack list from dbHelper right away, so dbHelper must be usable at
     * construction; no billing work starts until execute.
     */
    public InventoryLoader(Context context, IInventoryLoaderListener listener, DBHelper dbHelper) {
        this.context = context;
        this.listener = listener;
        this.dbHelper = dbHelper;
        userCoverPacksPurchased = new ArrayList<>();

        List<CoverPack> allCoverPacks = dbHelper.getCoverPackList();
        for (int i = 0; i < allCoverPacks.size(); i++) {
            CoverPack eachCoverPack = allCoverPacks.get(i);
            if (!eachCoverPack.isPurchased()){
                userCoverPacksPurchased.add(eachCoverPack.getProductId());
            }
        }
    }

    /**
     * Starts the chain: startConnection returns at once, and the result is delivered to
     * onBillingClientStateListener.
     */
    public void execute() {
        mBillingClient =
                BillingClient.newBuilder(context).enablePendingPurchases()
                        .setListener(onPurchasesUpdatedListener).build();
        mBillingClient.startConnection(onBillingClientStateListener);
    }

    /**
     * Notifies the listener with the current errorMessage unless already destroyed, then destroys
     * in every case, so a second call only clears references again.
     */
    private void finish() {
        if (!isDestroyed) {
            if (listener != null) {
                listener.onBillingLoadInventoryFinished(errorMessage);
            }
        }
        destroy();
    }

    /**
     * Google Billing Client State Listener.
     */
    public BillingClientStateListener onBillingClientStateListener =
            new BillingClientStateListener() {
                // Only logs the drop; no reconnect is attempted and finish is not called from
                // here.
                @Override
                public void onBillingServiceDisconnected() {
                    Log.i("ERFAffirmator", "onBillingServiceDisconnected что-то пошло не так");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int billingResponseCode = billingResult.getResponseCode();
                    // Only an OK setup continues the chain; any other code goes straight to finish
                    // with errorMessage still null.
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(
                                "ERFAffirmator",
                                "onBillingSetupFinished " + billingResult.getResponseCode());

                        // The queried products come from dbHelper, so prices are only fetched for
                        // products the database already lists.
                        List<QueryProductDetailsParams.Product> productList =
                                dbHelper.getProductsList();

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();

                        // Asynchronous; the chain resumes in onProductDetailsParamsListener.
                        mBillingClient.queryProductDetailsAsync(
                                queryProductDetailsParams, onProductDetailsParamsListener);

                    } else {
                        finish();
                    }
                }
            };

    public ProductDetailsResponseListener onProductDetailsParamsListener =
            new ProductDetailsResponseListener() {
                // The response code is not checked here, and the history query below is issued
                // whether or not details arrived, so the ownership sync still runs after a failed
                // price lookup.
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    QueryPurchaseHistoryParams queryPurchasesParams =
                            QueryPurchaseHistoryParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();

                    // A null list skips the price updates but not the history query.
                    if (productDetailsList != null) {
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            ProductDetails productDetails = productDetailsList.get(i);
                            // Only cover packs get their price stored, "ads_free" is skipped.
                            if (!productDetails.getProductId().equals("ads_free")) {
                                // The store's already formatted price string is saved, so the
                                // database holds display text such as a currency-marked amount
                                // rather than a number.
                                dbHelper.updateCoverPackPrice(productDetails.getProductId(),
                                        productDetails
                                                .getOneTimePurchaseOfferDetails()
                                                .getFormattedPrice());
                            }
                        }
                    }

                    // History is queried only after the price loop, so price writes happen before
                    // any ownership writes.
                    mBillingClient.queryPurchaseHistoryAsync(
                            queryPurchasesParams, onPurchaseHistoryResponseListener);
                }
            };

    public PurchaseHistoryResponseListener onPurchaseHistoryResponseListener =
            new PurchaseHistoryResponseListener() {
                // Only an OK response with a non-null list applies ownership; a failure is logged
                // and still reaches finish with errorMessage unchanged.
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchaseHistoryRecordList != null) {
                        Log.i(
                                "ERFAffirmator",
                                "onPurchaseHistoryResponse OK with responseCode purchases count: "
                                        + purchaseHistoryRecordList.size());

                        if (purchaseHistoryRecordList != null) {
                            for (int i = 0; i < purchaseHistoryRecordList.size(); i++) {
                                PurchaseHistoryRecord purchase =
                                        purchaseHistoryRecordList.get(i);

                                // An exception for one record sets errorMessage and the loop moves
                                // on, so later records are still applied and the listener sees a
                                // single error text however many records failed.
                                try {
                                    for (int j = 0; j < purchase.getProducts().size(); j++) {
                                        String sku = purchase.getProducts().get(j);

                                        // A record can list several products: "ads_free" turns ads
                                        // off and any other id is treated as a cover pack and
                                        // marked owned, so a record with "ads_free" and "pack_a"
                                        // does both.
                                        if (sku.equals("ads_free")) {
                                            dbHelper.setShowAds(false);
                                        } else {
                                            userCoverPacksPurchased.add(sku);
                                            dbHelper.markCoverPackAsOwned(sku, sku);
                                        }
                                    }
                                } catch (Exception ex) {
                                    errorMessage = "Error consuming gas. Another async operation in progress.";
                                }
                            }
                        }

                    } else {
                        Log.e(
                                "ERFAffirmator",
                                "onPurchaseHistoryResponse FAIL with responseCode "
                                        + billingResult.getResponseCode());
                    }

                    // Runs after both outcomes of the history query, ending the chain and
                    // notifying the listener.
                    finish();
                }
            };

    /**
     * Implement a listener to get notified of updates that happen to purchases.
     */
    public PurchasesUpdatedListener onPurchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                // Called by the client for purchase updates while it is connected; it is not part
                // of the execute chain and never calls finish.
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        Log.i(
                                "ERFAffirmator",
                                "onPurchasesUpdated " + billingResult.getResponseCode());

                        if (purchases != null) {
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);

                                // Purchases not yet in the PURCHASED state, such as pending ones,
                                // are skipped, so ads and ownership change only once payment
                                // completes.
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }

                                try {
                                    if (dbHelper == null) dbHelper = new DBHelper(context);

                                    for (int j = 0; j < purchase.getProducts().size(); j++) {
                                        String sku = purchase.getProducts().get(j);

                                        // Same mapping as the history callback: "ads_free"
                                        // disables ads, any other product id marks that cover pack
                                        // owned.
                                        if (sku.equals("ads_free")) {
                                            dbHelper.setShowAds(false);
                                        } else {
                                            userCoverPacksPurchased.add(sku);
                                            dbHelper.markCoverPackAsOwned(sku, sku);
                                        }
                                    }
                                } catch (Exception ex) {
                                    errorMessage = "Error consuming gas. Another async operation in progress.";
                                }
                            }
                        }
                    }
                }
            };

    /**
     * Clears the context, listener and database references and sets isDestroyed; mBillingClient is
     * left in place.
     */
    private void destroy() {
        isDestroyed = true;
        dbHelper = null;
        context = null;
        listener = null;
    }
}
