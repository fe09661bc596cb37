/*
 * Callback for reporting which cover pack was chosen for which group.
 */
package earth.rasull.forestgrass.affirmator.core.view.coverPack.selector;

public interface ICoverPackSelectorListener {
    void onCoverPackSelect(int groupId, int coverPackId);
}
