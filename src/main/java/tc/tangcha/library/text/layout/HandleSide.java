/*
 * Names the selection handles and gives their sizes. Each size converts a fixed dp value through
 * ScreenUtils.dpToPx on every call, so nothing is cached.
 */
package tc.tangcha.library.text.layout;

import tc.tangcha.util.ScreenUtils;

/**
 * A selection handle, and the size of the box a handle takes below the text it marks.
 */
public enum HandleSide
{
	None, Left, Right;

	/** Width of a handle, in px. */
	public static int size()
	{
		return ScreenUtils.dpToPx(32);
	}

	/** Space between the text bottom and the handle's grip, in px. */
	public static int topInset()
	{
		return ScreenUtils.dpToPx(8);
	}

	/** Height of the grip, in px. */
	public static int bottomInset()
	{
		return ScreenUtils.dpToPx(24);
	}
}
