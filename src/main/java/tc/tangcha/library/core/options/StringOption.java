/*
 * Adds nothing to StringPreference; it only gives reader options their own type.
 */
package tc.tangcha.library.core.options;

import tc.tangcha.library.base.prefs.StringPreference;

/**
 * A reader option kept like a preference.
 */
public final class StringOption extends StringPreference
{
	public StringOption(String group, String key, String defaultValue)
	{
		super(group, key, defaultValue);
	}
}
