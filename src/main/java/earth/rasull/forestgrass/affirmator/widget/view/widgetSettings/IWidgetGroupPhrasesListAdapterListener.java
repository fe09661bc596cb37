/*
 * Callback the group list adapter uses to report a row's new checked state by position.
 */
package earth.rasull.forestgrass.affirmator.widget.view.widgetSettings;

public interface IWidgetGroupPhrasesListAdapterListener {
    void onItemChecked(int itemPosition, Boolean checked);
}
