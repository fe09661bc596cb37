package earth.rasull.forestgrass.affirmator.core.view.settings;

import earth.rasull.forestgrass.affirmator.core.view.IPage;

/**
 * A settings page whose init reports whether it can be shown.
 */
public interface IAffirmatorSettingsPanel extends IPage {

	/**
	 *
	 * @return true - если шаблоны, его компоненты успешно загружены и страница
	 *         должна отобразиться
	 */
	boolean init();
}
