package earth.rasull.forestgrass.util.theme;

import android.app.Activity;
import android.content.Intent;

import earth.rasull.forestgrass.affirmator.core.view.Affirmator;

import java.util.ArrayList;

/**
 * Переключение тем.
 */
public class ThemeSwitcher {

    /**
     * Searched in insertion order, so with a duplicate index or resourceId the first entry added
     * wins.
     */
    private ArrayList<ThemeDescriptor> list = new ArrayList<ThemeDescriptor>();

    private ThemeDescriptor currentTheme;

    public void add(char index, int resourceId, int actionBarColor) {
        this.list.add(new ThemeDescriptor(index, resourceId, actionBarColor));
    }

    /**
     * If the index is unknown, the current theme is left as it was rather than cleared.
     */
    public void initTheme(char index) {
        ThemeDescriptor found = this.getThemeDescriptorByIndex(index);
        if (found != null)
            this.currentTheme = found;
    }

    /**
     * If the resourceId is unknown, the current theme is left as it was rather than cleared.
     */
    public void initTheme(int resourceId) {
        ThemeDescriptor found = this.getThemeDescriptorByResourceId(resourceId);
        if (found != null)
            this.currentTheme = found;
    }

    /**
     * Инициализация темы при старте активити.
     * Если передан нулевой <b>resourceTheme</b>, то используется уже ранее инициализированная тема.
     *
     * @param activity      инициализируемая активити
     * @param resourceTheme ресурс темы для переключения или 0
     */
    public void setThemeOnStart(Activity activity, int resourceTheme) {
        if (resourceTheme != 0)
            this.initTheme(resourceTheme);

        // Must run before the activity inflates its views, because setTheme does not restyle views
        // that already exist. While currentTheme is null, the activity keeps its theme.
        if (this.currentTheme != null)
            activity.setTheme(this.currentTheme.getResourceId());
    }

    /**
     * Переключение темы с повторным запуском активити Affirmator.
     *
     * @param index       индекс темы
     * @param affirmator текущее активити
     * @return идентификатор ресурса выбранной темы или 0, если тема не найдена
     */
    public int setTheme(char index, Affirmator affirmator) {

        // If the index is unknown but a theme was set earlier, currentTheme stays non-null. The
        // activity is then restarted with the old theme and its id is returned. 0 comes back only
        // when no theme was ever set.
        this.initTheme(index);

        if (this.currentTheme != null) {
            // A new Affirmator picks the chosen theme up at start. The current instance is not
            // finished here.
            Intent intent = new Intent(affirmator.getApplicationContext(), Affirmator.class);
            affirmator.startActivity(intent);

            return this.currentTheme.getResourceId();
        } else {
            return 0;
        }
    }

    private ThemeDescriptor getThemeDescriptorByIndex(char index) {
        for (int i = 0; i < this.list.size(); i++) {
            ThemeDescriptor item = this.list.get(i);
            if (item.getIndex() == index)
                return item;
        }
        return null;
    }

    /**
     * Получить текущую тему или <b>null</b>.
     */
    public ThemeDescriptor getCurrentTheme() {
        return currentTheme;
    }

    private ThemeDescriptor getThemeDescriptorByResourceId(int resourceId) {
        for (int i = 0; i < this.list.size(); i++) {
            ThemeDescriptor item = this.list.get(i);
            if (item.getResourceId() == resourceId)
                return item;
        }
        return null;
    }
}
