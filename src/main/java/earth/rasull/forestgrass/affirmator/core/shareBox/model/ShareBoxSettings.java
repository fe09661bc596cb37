package earth.rasull.forestgrass.affirmator.core.shareBox.model;

/**
 * Share box row of userSettings. The defaults match the table's column defaults.
 */
public class ShareBoxSettings {
    private boolean active = true;
    private int checkHour = 10;
    private int checkMinutes = 0;
    private String senderName = "Anonymous";
    private String senderLang = "";

    public void setActive(boolean active) { this.active = active; }

    public void setCheckHour(int checkHour) { this.checkHour = checkHour; }

    public void setCheckMinutes(int checkMinutes) { this.checkMinutes = checkMinutes; }

    public String getSenderName() { return senderName; }

    public void setSenderName(String senderName) { this.senderName = senderName; }

    public String getSenderLang() { return senderLang; }

    public void setSenderLang(String senderLang) { this.senderLang = senderLang; }
}
