/*
 * A string preference: get returns the stored string, or the default when none is stored, and set
 * writes it synchronously through commit.
 */
package tc.tangcha.library.base.prefs;

public class StringPreference extends Preference
{
		private final String defaultValue;

		public StringPreference(String group, String key, String defaultValue)
		{
				super(group, key);
				this.defaultValue = defaultValue;
		}

		public final String get()
		{
				return preferences().getString(key, defaultValue);
		}

		public final void set(String value)
		{
				preferences().edit().putString(key, value).commit();
		}

		public final void setString(String value)
		{
				set(value);
		}
}
