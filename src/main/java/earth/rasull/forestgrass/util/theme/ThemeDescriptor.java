/*
 * Holds one theme entry: a char index, a theme resource id and an action bar color. The index and
 * resource id can be changed after construction, but the color cannot. ThemeSwitcher looks entries
 * up by index or by resource id and takes the first match.
 */
package earth.rasull.forestgrass.util.theme;

public class ThemeDescriptor {

    private char index;
    private int resourceId;
    private int actionBarColor;

    public ThemeDescriptor(char index, int resourceId, int actionBarColor) {
        this.index = index;
        this.resourceId = resourceId;
        this.actionBarColor = actionBarColor;
    }

    /**
     * Получить индекс темы.
     */
    public char getIndex() {
        return index;
    }

    public void setIndex(char index) {
        this.index = index;
    }

    /**
     * Получить идентификатор ресурсной темы.
     */
    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Цвет action bar для темы.
     */
    public int getActionBarColor() {
        return actionBarColor;
    }
}
