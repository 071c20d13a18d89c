/*
 * A preference with a group and a key but no stored value: it adds no methods, and the default
 * colour is dropped.
 */
package tc.tangcha.library.core.options;

import tc.tangcha.library.base.prefs.Preference;
import tc.tangcha.library.core.style.Color2;

/**
 * A colour option of the reader.
 */
public final class ColorOption extends Preference
{
	/**
	 * @param defaultValue not kept: nothing reads the option's colour
	 */
	public ColorOption(String group, String key, Color2 defaultValue)
	{
		super(group, key);
	}
}
