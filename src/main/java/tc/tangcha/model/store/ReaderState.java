/*
 * Static fields shared across the reader for pull and drag gesture state and the current bookmark
 * note.
 */
package tc.tangcha.model.store;

public final class ReaderState
{
    public static int pullStart;

    public static int dragStart;

    public static volatile boolean dragging = false;

    public static Note bookmark;

    public static int pullDistance = 0;

}
