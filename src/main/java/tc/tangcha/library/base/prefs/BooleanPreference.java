/*
 * A boolean preference: each get reads the stored value, or the default when none is stored, and
 * set writes synchronously through commit.
 */
package tc.tangcha.library.base.prefs;

public class BooleanPreference extends Preference
{
		private final boolean defaultValue;

		public BooleanPreference(String group, String key, boolean defaultValue)
		{
				super(group, key);
				this.defaultValue = defaultValue;
		}

		public final boolean get()
		{
				return preferences().getBoolean(key, defaultValue);
		}

		public final boolean getValue()
		{
				return get();
		}

		public final void set(boolean value)
		{
				preferences().edit().putBoolean(key, value).commit();
		}
}
