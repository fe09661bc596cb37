package earth.rasull.forestgrass.affirmator.core.view.settings;

/**
 * Request ids kept in color button tags and waitColorPickerResult to route picker results.
 */
public class SettingsColorPickerRequestId {
	/**
	 * Цвет фона виджета.
	 */
	public final static int WIDGET_BACKGROUND_COLOR = 1;

	/**
	 * Цвет текста виджета.
	 */
	public final static int WIDGET_TEXT_COLOR = 2;

	public final static int SLIDE_SHOW_TEXT_COLOR = 3;

	/**
	 * Цвет фона НСП.
	 */
	public final static int TOASTS_BACKGROUND_COLOR = 4;

	/**
	 * Цвет текста НСП.
	 */
	public final static int TOASTS_TEXT_COLOR = 5;
}
