/*
 * Holds one process-wide language value, written by setLanguage; the field is volatile, so a value
 * written on one thread is seen on others.
 */
package tc.tangcha.library.text.language;

/**
 * The language the text is laid out for (where lines may break).
 */
public final class LanguageSettings
{
	private static final LanguageSettings instance = new LanguageSettings();

	private volatile String language;

	public static LanguageSettings getInstance()
	{
		return instance;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}
}
