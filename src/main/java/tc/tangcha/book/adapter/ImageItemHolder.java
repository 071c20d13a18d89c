package tc.tangcha.book.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views for ShortcutBookListAdapter, kept as the row's tag so findViewById runs once per inflated
 * view.
 */
public final class ImageItemHolder
{
    public TextView titleView;
    public ImageView coverView;
}
