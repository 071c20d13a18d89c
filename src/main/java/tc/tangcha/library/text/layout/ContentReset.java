/*
 * Clears PageOffset's static cache and holds no state of its own.
 */
package tc.tangcha.library.text.layout;

/**
 * Drops the shared paragraph cursors before a text is laid out again.
 */
public final class ContentReset
{
	private ContentReset()
	{
	}

	public static void reset()
	{
		PageOffset.clearCache();
	}
}
