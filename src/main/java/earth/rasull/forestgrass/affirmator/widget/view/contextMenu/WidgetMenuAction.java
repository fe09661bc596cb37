/*
 * One row of the widget context menu: a title and an action code that ContextMenuActivity stores
 * as the row tag and switches on, so codes must stay distinct.
 */
package earth.rasull.forestgrass.affirmator.widget.view.contextMenu;

public class WidgetMenuAction {
    public final static int OPEN_APP = 1;
    public final static int CLOSE = 6;
    public final static int SEND_PHRASE = 4;
    public final static int SHARE_PHRASE = 3;
    public final static int SEND_TO_COMMUNITY = 7;
    public final static int WIDGET_OPEN_SETTINGS = 5;

    public String title;
    public int tag;

    public WidgetMenuAction(int tagValue, String text) {
        tag = tagValue;
        title = text;
    }
}
