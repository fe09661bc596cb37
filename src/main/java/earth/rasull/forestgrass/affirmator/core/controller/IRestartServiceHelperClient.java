/*
 * Callback that takes a result string when a service restart finishes.
 */
package earth.rasull.forestgrass.affirmator.core.controller;

public interface IRestartServiceHelperClient {
    void onRestartServiceFinish(String result);
}
