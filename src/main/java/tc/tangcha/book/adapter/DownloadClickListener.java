/*
 * Toggles a book's download when its sector progress bar is clicked. Pending or downloading books
 * are marked stopped and cancelled, and stopped books are restarted. In each case the bar's status
 * icon is swapped before the fragment is called.
 */
package tc.tangcha.book.adapter;

import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.book.fragment.BookshelfFragment;
import tc.tangcha.book.widget.SectorProgressBar;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadStatus;

final class DownloadClickListener implements View.OnClickListener
{
    final BookListAdapter owner;
    private BookItem book;
    
    public DownloadClickListener(BookListAdapter owner, BookItem book) { this.owner = owner;
        this.book = book;
    }

    @Override
    public final void onClick(View v)
    {
        // The listener must be attached to a SectorProgressBar, and owner.fragment must be a
        // BookshelfFragment, or the casts throw ClassCastException.
        SectorProgressBar progressBar = (SectorProgressBar) v;
        switch (book.getStatus()) {
            case PENDING:
            case DOWNLOADING:
                progressBar.setStatusDrawableResId(R.drawable.bt_downloading);
                // The status is set before cancelDownload runs, so the book already reads STOPPED
                // inside that call.
                book.setStatus(DownloadStatus.STOPPED);
                ((BookshelfFragment) owner.fragment).cancelDownload(book);
                break;
            // startDownload runs with the status still STOPPED, because this listener does not
            // change it in this branch.
            case STOPPED:
                progressBar.setStatusDrawableResId(R.drawable.bt_waiting);
                ((BookshelfFragment) owner.fragment).startDownload(book);
                break;
            // Any other status ignores the click and leaves the icon unchanged.
            default:
                break;
        }
    }
}
