/*
 * Adds nothing to BooleanPreference; it only gives reader options their own type.
 */
package tc.tangcha.library.core.options;

import tc.tangcha.library.base.prefs.BooleanPreference;

/**
 * A reader option kept like a preference.
 */
public final class BooleanOption extends BooleanPreference
{
	public BooleanOption(String group, String key, boolean defaultValue)
	{
		super(group, key, defaultValue);
	}
}
