/*
 * Runs one in-app purchase for a single product id. The constructor builds a BillingClient and
 * purchaseStart connects it. A successful setup calls purchaseExecute, which fetches that
 * product's details and opens the Play purchase screen on the given activity; the buyer's result
 * comes back through onPurchasesUpdatedListener. Each failure path and a matching purchase go
 * through finishPurchase, which reports to the listener at most once and then calls destroy, so
 * the helper is single-use.
 */
package earth.rasull.forestgrass.util.billing.purchaseHelper;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class PurchaseHelper {

    /**
     * Built in the constructor, while the connection waits for purchaseStart.
     */
    private BillingClient mBillingClient;

    private Activity context;
    private IPurchaseHelperListener listener;

    /**
     * The product to buy, also used to pick the matching purchase out of an update.
     */
    private String currentPurchaseProductId;
    private String currentPurchasePayload = null;
    /**
     * Set by destroy; once true, finishPurchase stops notifying, so a caller that destroys early
     * gets no callback.
     */
    private boolean isFinish = false;

    /**
     * Starts as an empty string and is replaced only when reading a purchase's products throws.
     */
    private String errorMessage = "";
    private Purchase resultPurchase = null;

    /**
     * context is an Activity because launchBillingFlow needs one to show the purchase screen.
     */
    public PurchaseHelper(Activity context, String currentPurchaseProductId, IPurchaseHelperListener listener) {
        this.context = context;
        this.currentPurchaseProductId = currentPurchaseProductId;
        this.listener = listener;

        mBillingClient =
                BillingClient.newBuilder(context).enablePendingPurchases()
                        .setListener(onPurchasesUpdatedListener).build();
    }

    /**
     * Returns immediately; the flow continues in onBillingClientStateListener.
     */
    public void purchaseStart() {
        mBillingClient.startConnection(onBillingClientStateListener);
    }

    /**
     * Google Billing Client State Listener.
     */
    public BillingClientStateListener onBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            Log.i("ERFAffirmator", "onBillingServiceDisconnected что-то пошло не так");

            // A dropped connection ends the purchase with no purchase and the cancel flag false.
            finishPurchase(null, false);
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(
                        "ERFAffirmator",
                        "onBillingSetupFinished " + billingResult.getResponseCode());

                purchaseExecute();
            } else {
                // The cancel flag is true only for USER_CANCELED; every other failing code reports
                // false.
                finishPurchase(null, (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED));
            }
        }
    };

    /**
     * Queries details for currentPurchaseProductId alone, as an INAPP product, because
     * launchBillingFlow takes ProductDetails rather than a bare id.
     */
    public void purchaseExecute() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(currentPurchaseProductId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i(
                                    "ERFAffirmator",
                                    "onProductDetailsResponse "
                                            + billingResult.getResponseCode());

                            // Takes index 0, relying on an OK response holding the one product
                            // that was asked for.
                            ProductDetails productDetails = productDetailsList.get(0);

                            ImmutableList productDetailsParamsList =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build());

                            BillingFlowParams billingFlowParams =
                                    BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();

                            // OK here only means the purchase screen opened; the buyer's actual
                            // result arrives later in onPurchasesUpdated.
                            BillingResult payBillingResult = mBillingClient.launchBillingFlow(
                                    context, billingFlowParams);

                            if (payBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.i(
                                        "ERFAffirmator",
                                        "payBillingResult "
                                                + billingResult.getResponseCode());
                            } else {
                                // If the screen could not be opened, the purchase ends as a
                                // non-cancel failure with no purchase.
                                finishPurchase(null, false);
                            }
                        } else {
                            finishPurchase(null, (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED));
                        }
                    }
                });
    }

    /**
     * Implement a listener to get notified of updates that happen to purchases.
     */
    public PurchasesUpdatedListener onPurchasesUpdatedListener =
            new PurchasesUpdatedListener() {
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

                                // The purchase state is not inspected here; the listener receives
                                // the Purchase object and can read its state itself.
                                try {
                                    for (int j = 0; j < purchase.getProducts().size(); j++) {
                                        String sku = purchase.getProducts().get(j);

                                        // compareTo returning 0 means an exact string match; an OK
                                        // update that lists no matching product leaves the helper
                                        // open without calling the listener.
                                        if (sku.compareTo(currentPurchaseProductId) == 0) {
                                            finishPurchase(purchase, false);
                                        }
                                    }
                                } catch (Exception ex) {
                                    errorMessage = "Error consuming gas. Another async operation in progress.";
                                }
                            }
                        }
                    } else {
                        // For example, when the buyer closes the purchase screen the code is
                        // USER_CANCELED, so the listener gets a null purchase, errorMessage and
                        // true.
                        finishPurchase(null, (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED));
                    }
                }
            };

    /**
     * Only the first call reaches the listener, because destroy sets isFinish; for example, two
     * matching purchases in one update produce one notification.
     */
    private void finishPurchase(Purchase purchase, boolean isCanceledByUser) {
        if (!isFinish) {
            if (listener != null) {
                listener.finishPurchase(purchase, errorMessage, isCanceledByUser);
            }
        }
        destroy();
    }

    /**
     * Public so a caller can abandon the purchase: with isFinish set, any later callback reaches
     * no listener.
     */
    public void destroy() {
        isFinish = true;
        if (mBillingClient != null) {
            mBillingClient = null;
        }
        context = null;
        listener = null;
    }
}
