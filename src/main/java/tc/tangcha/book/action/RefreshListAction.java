/*
 * Marks the table-of-contents row for a reading position. The position comes from an Integer page
 * index, a ContentItem, or the current page when no params are given. The code then finds the page
 * after that position and scans the rows against its start. It sets the resulting row as the
 * adapter's selected position and redraws the list.
 */
package tc.tangcha.book.action;

import android.widget.ListView;
import android.widget.WrapperListAdapter;

import tc.tangcha.book.R;
import tc.tangcha.book.adapter.IndentedArrayAdapter;
import tc.tangcha.book.adapter.NamedItem;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.sync.ReaderView;

public final class RefreshListAction extends BaseAction
{
	public RefreshListAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	protected final void execute(final Object... params)
	{
		if(reader.currentBook != null)
		{
			ContentItem pos = null;

			// A first param of any other type leaves pos null, so no row is selected.
			if(params.length > 0)
			{
				if(params[0] instanceof Integer)
				{
					int index = (Integer) params[0];
					pos = PagerManager.getInstance().getPositionAt(index);
				}
				else if(params[0] instanceof ContentItem)
				{
					pos = (ContentItem) params[0];
				}
			}
			else
			{
				pos = PagerManager.getInstance().getPositionAt(AppEnvironment.instance.getCurrentPage());
			}

			if(pos != null)
			{
				ListView tocList = (ListView) host.findViewById(R.id.toc_list);
				tocList.postInvalidate();
				WrapperListAdapter wrapperAdapter = (WrapperListAdapter) tocList.getAdapter();
				// The list's adapter is a wrapper; the rows live in the IndentedArrayAdapter
				// inside it.
				IndentedArrayAdapter adapter = (IndentedArrayAdapter) wrapperAdapter.getWrappedAdapter();
				// The last chapter row, nested ones included, that starts before the page after pos.
				ContentItem next = PagerManager.getInstance().getPositionAt(PagerManager.getInstance().findPageIndex(pos) + 1);
				int index = -1;
				// Each row i from 1 on whose start is before next, or any row with a start when
				// next is null, sets index to i-1. Rows with no position are skipped. For example,
				// if rows 1 and 2 qualify and row 3 does not, index ends at 1; if none qualify, it
				// stays -1.
				for(int i = 1; i < adapter.getCount(); i++)
				{
					ContentItem start = ((NamedItem) adapter.getItem(i)).position;
					if(start != null && (next == null || start.compareTo(next) < 0))
						index = i - 1;
				}
				adapter.setSelectedPosition(index);
				tocList.invalidateViews();
			}
		}
	}
}
