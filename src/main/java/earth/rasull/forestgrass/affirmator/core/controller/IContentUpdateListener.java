/*
 * Notified when a content update ends, successful or not.
 */
package earth.rasull.forestgrass.affirmator.core.controller;

public interface IContentUpdateListener {
    void onUpdateFinished();
}
