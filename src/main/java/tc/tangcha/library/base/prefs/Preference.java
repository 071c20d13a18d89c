/*
 * Base of the stored preferences: subclasses reach their SharedPreferences file through
 * preferences(), which looks the file up again on each call.
 */
package tc.tangcha.library.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import tc.tangcha.library.android.base.BaseApplication;

/**
 * A value kept in the application's SharedPreferences: the group names the preferences file, the
 * key the entry in it.
 */
public abstract class Preference
{
		protected final String group;
		protected final String key;

		protected Preference(String group, String key)
		{
				this.group = group;
				this.key = key;
		}

		protected final SharedPreferences preferences()
		{
				// Needs BaseApplication.instance to be set; MODE_PRIVATE keeps the file to this
				// application.
				return BaseApplication.instance.getSharedPreferences(group, Context.MODE_PRIVATE);
		}
}
