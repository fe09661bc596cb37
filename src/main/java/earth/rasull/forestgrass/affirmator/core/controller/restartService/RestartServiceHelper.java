/*
 * Restarts the notification and toast sessions together and tells a client once both have reported
 * back. start stores the result message and the client, and clears the shared change record. It
 * then launches both creators with this object as their listener. Each onSessionCreatorFinish call
 * raises a counter, and the client is called once the count reaches two, unless destroy has
 * already cleared it.
 */
package earth.rasull.forestgrass.affirmator.core.controller.restartService;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.core.controller.IRestartServiceHelperClient;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.util.sessionCreator.ISessionCreatorListener;
import earth.rasull.forestgrass.affirmator.core.util.sessionCreator.NewFlyToastCreator;
import earth.rasull.forestgrass.affirmator.core.util.sessionCreator.NewNotifyCreator;

public class RestartServiceHelper implements ISessionCreatorListener {
    /**
     * One finish callback is expected from each of the two creators launched in start.
     */
    private static final int TOTAL_TO_RESTART = 2;

    private int amountRestarted = 0;

    private IRestartServiceHelperClient client;
    private String showResultMessage;
    /**
     * Static, so every instance shares one record: start resets it to null, and setLastUpdateData
     * replaces it.
     */
    private static RestartServiceData changesWhileRestart = null;

    public static RestartServiceData getChangedWhileRestart() {
        return changesWhileRestart;
    }

    public void start(Context context, String showResultMessage, AffirmatorModelBase affirmator, IRestartServiceHelperClient client) {
        this.showResultMessage = showResultMessage;
        this.client = client;
        changesWhileRestart = null;

        NewNotifyCreator.createNext(context, affirmator, this, RestartServiceConst.RESTART_NOTIFICATIONS);
        NewFlyToastCreator.createNext(context, affirmator, this, RestartServiceConst.RESTART_TOASTS);
    }

    @Override
    public void onSessionCreatorFinish(int amountSteps) {
        amountRestarted++;
        // The check uses >=, so any callback after the second also notifies the client again.
        if (amountRestarted >= TOTAL_TO_RESTART && client != null)
            client.onRestartServiceFinish(showResultMessage);
    }

    public void destroy() {
        client = null;
    }

    public static void setLastUpdateData(String message) {
        changesWhileRestart = new RestartServiceData(message);
    }
}
