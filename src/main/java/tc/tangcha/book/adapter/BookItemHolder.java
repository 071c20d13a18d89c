/*
 * Mutable holder for one book row's title, subtitle, cover, container and sector progress bar
 * views, plus the position the row currently shows.
 */
package tc.tangcha.book.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tc.tangcha.book.widget.SectorProgressBar;

public final class BookItemHolder
{
    public TextView titleView;
    public TextView subtitleView;
    public ImageView coverView;
    public View container;
    public int position;
    public SectorProgressBar progressBar;
}
