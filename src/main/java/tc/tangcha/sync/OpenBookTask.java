/*
 * Loads a book once ReaderView.openBook has handed it to runInBackground. It builds the shared
 * Chinese conversion segmenter needed by the book's language, parses the book through
 * ReaderView.loadBook and, when the activity shows a book widget, resets the widget, loads
 * pagination, updates the TOC and posts GoToPositionTask to the UI thread.
 */
package tc.tangcha.sync;

import android.app.Activity;

import com.umeng.a.a_2;

import tc.tangcha.R;
import tc.tangcha.library.android.click.ChineseTextUtils;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.options.ValueOption;
import tc.tangcha.library.text.segment.TextSegmenter;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.store.Note;

final class OpenBookTask implements Runnable {
	final ReaderView reader;
	final Book book;
	final Note lastNote;
	final Activity activity;
	final ValueOption chapterPosition;
	final ValueOption pagePosition;
	OpenBookTask(ReaderView reader, Book book, Activity activity, ValueOption pos,
			ValueOption offset)
	{
		this.reader = reader;
		this.book = book;
		this.lastNote = null;
		this.activity = activity;
		this.chapterPosition = pos;
		this.pagePosition = offset;
	}
	@Override
	public void run()
	{
		// Each segmenter is built once and shared. chineseVariant is set to 1 or 2 only when
		// language and locale script differ; otherwise it is 0.
		reader.chineseVariant = 0;
		if (book.getLanguage().toLowerCase().endsWith("hans"))
		{
			if (ChineseTextUtils.simplifiedToTraditional == null)
				ChineseTextUtils.simplifiedToTraditional = TextSegmenter.create(0);
			if (book.getLocale().toLowerCase().endsWith("hant"))
				reader.chineseVariant = 1;
		}
		else if (book.getLanguage().toLowerCase().endsWith("hant"))
		{
			if (ChineseTextUtils.traditionalToSimplified == null)
				ChineseTextUtils.traditionalToSimplified = TextSegmenter.create(1);
			if (book.getLocale().toLowerCase().endsWith("hans"))
				reader.chineseVariant = 2;
		}
		// lastNote is always null here, so loadBook also makes the page provider the current view.
		reader.loadBook(book, lastNote);
		BookWidget bookWidget = (BookWidget)activity.findViewById(R.id.book_widget);
		// Without a widget the book is still parsed, but no pagination, TOC update or position
		// jump follows.
		if (bookWidget != null)
		{
			bookWidget.reset();
			// The pagination key joins the two option values with a dash; openBook passes font
			// size and first-line indent, so 16 and 2 give "16-2".
			PagerManager.getInstance().load(chapterPosition.getValue() + "-" + pagePosition.getValue());
			reader.runAction("updateToc", book);
			activity.runOnUiThread(new GoToPositionTask(this));
			a_2.c(activity, "open_book", book
					.getTitle());
		}
	}
}
