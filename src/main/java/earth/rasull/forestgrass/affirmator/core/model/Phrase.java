package earth.rasull.forestgrass.affirmator.core.model;

/**
 * One phrase of a group. No table column holds an image, so getImage() gives "" unless set.
 */
public class Phrase {
    private long id = 0;
    private int groupId = 0;
    private boolean selected = false;
    private String text = "";
    private String image = "";

    public long getId() { return id; }

    public void setId(int value) { id = value; }

    public int getGroupId() { return groupId; }

    public void setGroupId(int groupId) { this.groupId = groupId; }

    public boolean getSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public String getImage() { return image; }

    /** A copy, so changes to it leave this phrase unchanged. */
    public Phrase getClone() {
        Phrase clone = new Phrase();
        clone.id = id;
        clone.groupId = groupId;
        clone.selected = selected;
        clone.text = text;
        clone.image = image;
        return clone;
    }
}
