/*
 * Defines the numeric states a cover pack moves through and maps each one to a localized status
 * message. CoverPack compares its state against these values, so changing a number changes the
 * meaning of any state value already set on a pack.
 */
package earth.rasull.forestgrass.affirmator.coverPack.data;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.R;

public class CoverPackStateConst {

    public static final int NEW = 1;
    public static final int WAIT_LOADING = 2;
    public static final int LOADED_SUCCESS = 3;
    public static final int LOAD_ERROR_UNKNOWN = 4;
    public static final int LOAD_ERROR_INTERNET_CONNECTION = 5;
    public static final int NO_FREE_SPACE_ON_DISK = 6;
    public static final int UNLOADED = 7;
    public static final int CANCELLED_PURCHASE = 8;

    /**
     * NEW and any unknown value leave messageId at 0, so they produce an empty string. Note that
     * WAIT_LOADING maps to the "purchased" message, not to a loading message.
     */
    public static String getMessageByState(Context context, int state) {
        int messageId = 0;

        switch (state) {
            case NO_FREE_SPACE_ON_DISK:
                messageId = R.string.noDiskSpaceForLoadCoverPack;
                break;
            case WAIT_LOADING:
                messageId = R.string.coverPackPurchased;
                break;
            case LOADED_SUCCESS:
                messageId = R.string.coverPackStateSuccess;
                break;
            case LOAD_ERROR_UNKNOWN:
                messageId = R.string.coverPackStateFailUnknown;
                break;
            case LOAD_ERROR_INTERNET_CONNECTION:
                messageId = R.string.coverPackStateFailInternet;
                break;
            case UNLOADED:
                messageId = R.string.coverPackUnloaded;
                break;
            case CANCELLED_PURCHASE:
                messageId = R.string.coverPackPurchaseCancelled;
                break;
        }

        // Android resource ids are positive, so 0 can safely mean "no message" and skips the
        // getString lookup.
        return messageId > 0 ? context.getString(messageId) : "";
    }
}
