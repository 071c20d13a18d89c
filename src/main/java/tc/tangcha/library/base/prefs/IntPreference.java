/*
 * An int preference with a per-process change counter, which starts at 0 and is never stored.
 */
package tc.tangcha.library.base.prefs;

public class IntPreference extends Preference
{
		private final int defaultValue;

		/** Counts the changes of the value in this process. */
		private volatile int version;

		public IntPreference(String group, String key, int defaultValue)
		{
				super(group, key);
				this.defaultValue = defaultValue;
		}

		public final int get()
		{
				return preferences().getInt(key, defaultValue);
		}

		public final void set(int value)
		{
				// Equal values are not written, so the version moves only on a real change: with 5
				// stored, set(5) leaves it and set(6) commits and adds one.
				if (value != get())
				{
						preferences().edit().putInt(key, value).commit();
						version++;
				}
		}

		public final void setInt(int value)
		{
				set(value);
		}

		/**
		 * A number that changes whenever the value does.
		 */
		public final int getVersion()
		{
				return version;
		}
}
