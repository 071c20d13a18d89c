/*
 * An IntPreference where getValue and setValue are other names for get and set, so setValue also
 * skips unchanged values.
 */
package tc.tangcha.library.core.options;

import tc.tangcha.library.base.prefs.IntPreference;

/**
 * A numeric reader option kept like a preference.
 */
public final class ValueOption extends IntPreference
{
	public ValueOption(String group, String key, int defaultValue)
	{
		super(group, key, defaultValue);
	}

	public int getValue()
	{
		return get();
	}

	public void setValue(int value)
	{
		set(value);
	}
}
