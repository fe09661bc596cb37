/*
 * Holds one purchasable cover pack: its catalogue fields, a numeric state from
 * CoverPackStateConst, a store product id and the order id of its purchase. The getters for
 * notice, dir path and order id turn null into an empty string, while title, product id and price
 * locale are returned as stored. Purchase status and download readiness both depend on the order
 * id and the state together, so set both before calling isPurchased or readyForDownload.
 */
package earth.rasull.forestgrass.affirmator.coverPack.data;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.ValidateUtil;

public class CoverPack {

    private int id = 0;
    private int state = 0;
    private String title = "";
    private String notice = "";
    private double price = 0;
    private String productId = "";
    private String dirPath = "";
    private int imagesAmount = 0;
    private String orderId = "";
    private String priceLocale = "";


    public void setId(int id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getNotice() {
        return notice == null ? "" : notice;
    }

    /**
     * Adds a localized order-id label and the order id only when the state is CANCELLED_PURCHASE.
     * For example, notice "Gone" with order "42" becomes "Gone <label>: 42". Every other state
     * returns the notice unchanged.
     */
    public String getNoticeWithOrderInfo(Context context) {
        String notice = getNotice();
        if (getState() == CoverPackStateConst.CANCELLED_PURCHASE) {
            notice += " " + context.getString(R.string.orderId) + ": " + getOrderId();
        }
        return notice;
    }

    public double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getDirPath() {
        return dirPath == null ? "" : dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public void setImagesAmount(int imagesAmount) {
        this.imagesAmount = imagesAmount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getImagesAmount() {
        return imagesAmount;
    }


    public String getOrderId() {
        return orderId == null ? "" : orderId;
    }

    /**
     * True only if ValidateUtil reports the order id as non-empty and the state is not
     * CANCELLED_PURCHASE. With no order id the pack counts as not purchased, whatever its state.
     */
    public boolean isPurchased() {
        return !ValidateUtil.isEmpty(orderId) && state != CoverPackStateConst.CANCELLED_PURCHASE;
    }

    /**
     * True for waiting, unloaded, and the three failure states (unknown error, no connection, no
     * disk space). NEW, LOADED_SUCCESS and CANCELLED_PURCHASE give false.
     */
    public boolean readyForDownload() {
        return state == CoverPackStateConst.LOAD_ERROR_INTERNET_CONNECTION ||
                state == CoverPackStateConst.WAIT_LOADING ||
                state == CoverPackStateConst.UNLOADED ||
                state == CoverPackStateConst.LOAD_ERROR_UNKNOWN ||
                state == CoverPackStateConst.NO_FREE_SPACE_ON_DISK;
    }

    public void setPriceLocale(String priceLocale) {
        this.priceLocale = priceLocale;
    }

    public String getPriceLocale() {
        return priceLocale;
    }

    /**
     * Returns a fixed product id that does not depend on any field of this pack.
     */
    public String getTestProductId() {
        return "android.test.purchased";
    }
}
