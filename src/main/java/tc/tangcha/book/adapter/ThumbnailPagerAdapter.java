/*
 * Gives a tabbed pager one fragment per BookWebController. Position 0 gets a FilterTabFragment and
 * every other position a ChannelFragment. Icons come from each controller's icon and thumbnail,
 * and titles from its key.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import tc.tangcha.book.fragment.ChannelFragment;
import tc.tangcha.book.fragment.FilterTabFragment;
import tc.tangcha.book.widget.BookWebController;

/**
 * The getIcon, getSelectedIcon and getTitle methods index covers directly, so position must lie in 0 to covers.length - 1.
 */
public final class ThumbnailPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	/**
	 * Stored as given; the count and every lookup read this array directly.
	 */
	BookWebController[] covers;

	public ThumbnailPagerAdapter(FragmentManager fm, BookWebController[] items) {
		super(fm);
		this.covers = items;
		notifyDataSetChanged();
	}

	@Override
	public final Bitmap getIcon(int position) {
		return covers[position].getIcon();
	}

	@Override
	public final Bitmap getSelectedIcon(int position) {
		return covers[position].getThumbnail();
	}
	
	@Override
	public final String getTitle(int position) {
		return covers[position].getKey();
	}

	@Override
	public final int getCount() {
		return covers.length;
	}

	@Override
	public final Fragment getItem(int position) {
		if (position == 0)
			return FilterTabFragment.newInstance(covers[0]);
		else
			return ChannelFragment.newInstance(covers[position]);
	}
}
