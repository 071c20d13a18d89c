package tc.tangcha.library.core.options;

import tc.tangcha.library.base.prefs.Preference;
import tc.tangcha.library.core.style.Color2;

/**
 * A colour option of the reader.
 */
public final class ColorOption extends Preference
{
		private final Color2 defaultValue;

		public ColorOption(String group, String key, Color2 defaultValue)
		{
				super(group, key);
				this.defaultValue = defaultValue;
		}
}
