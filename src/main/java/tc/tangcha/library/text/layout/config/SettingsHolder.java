/*
 * A lazily created single holder of three persisted style options, all in the "Style" group.
 */
package tc.tangcha.library.text.layout.config;

import tc.tangcha.library.core.options.ValueOption;
import tc.tangcha.util.ScreenUtils;

/**
 * The reader's text style options. The pages are laid out for the pair
 * "fontSize-firstLineIndent".
 */
public final class SettingsHolder
{
	private static SettingsHolder instance;

	/** Font size in px; the menu offers 16, 18 and 20 dp. */
	public final ValueOption fontSize = new ValueOption("Style", "FontSize", ScreenUtils.dpToPx(18));
	/** 1 for no first-line indent, 2 for two characters. */
	public final ValueOption firstLineIndent = new ValueOption("Style", "FirstLineIndent", 2);
	/** Space between lines in px. */
	public final ValueOption spacing = new ValueOption("Style", "Spacing", ScreenUtils.dpToPx(8));

	/**
	 * Synchronized on the class, so concurrent first calls still build only one instance; the
	 * options' ScreenUtils defaults are computed on that first call.
	 */
	public static synchronized SettingsHolder getInstance()
	{
		if (instance == null)
			instance = new SettingsHolder();
		return instance;
	}
}
