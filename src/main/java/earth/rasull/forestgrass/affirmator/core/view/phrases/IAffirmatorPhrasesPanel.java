/*
 * Page contract for the phrases panel: react to loaded phrases and refresh.
 */
package earth.rasull.forestgrass.affirmator.core.view.phrases;

import earth.rasull.forestgrass.affirmator.core.view.IPage;

public interface IAffirmatorPhrasesPanel extends IPage {

    void onPhrasesLoaded();

    boolean updatePhrasesList();

}
