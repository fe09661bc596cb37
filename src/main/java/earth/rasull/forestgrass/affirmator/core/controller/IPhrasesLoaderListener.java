/*
 * Result callbacks for a phrase group load: success or failure.
 */
package earth.rasull.forestgrass.affirmator.core.controller;

public interface IPhrasesLoaderListener {

    void onPhrasesLoadedSuccess();

    void onPhrasesLoadedFailed();
}
