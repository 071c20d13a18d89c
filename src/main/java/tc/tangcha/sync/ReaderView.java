/*
 * Holds the reader state for one open book and drives its opening. openBook finds a Book from the
 * given file or from the most recently read book, and reuses the loaded session when the file path
 * matches. Otherwise it hands an OpenBookTask to runInBackground, which calls loadBook to parse
 * the book and install its text model in the single BookPageProvider. getStyles caches the Theme
 * for the account's colour profile, while saveProgress and storePosition record the current page
 * and, depending on account settings, upload progress and bookmarks.
 */
package tc.tangcha.sync;

import android.app.Activity;

import com.umeng.a.a_2;

import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.base.NoopRunnable;
import tc.tangcha.library.android.view.OverlayWidget;
import tc.tangcha.library.android.view.PageCache;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.options.BooleanOption;
import tc.tangcha.library.core.options.ColorOption;
import tc.tangcha.library.core.options.ValueOption;
import tc.tangcha.library.core.style.Color2;
import tc.tangcha.library.parser.BookParser;
import tc.tangcha.library.parser.ParserRegistry;
import tc.tangcha.library.text.language.LanguageSettings;
import tc.tangcha.library.text.layout.LayoutState;
import tc.tangcha.library.text.layout.TextCursor;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookReader;
import tc.tangcha.model.book.BookSession;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.model.store.Note;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.sync.callbacks.Theme;
import tc.tangcha.util.ScreenUtils;

public final class ReaderView extends AppHolder {
	public BookReader currentBook;
	/**
	 * 0 unless OpenBookTask finds the language and locale scripts differ; reset to 0 at the start
	 * of each open and read through getChineseVariant.
	 */
	public int chineseVariant;
	public OverlayWidget overlay;
	public final ColorOption backgroundStyle = new ColorOption("Colors", "ImageViewBackground", new Color2(255, 255, 255));
	/**
	 * Sizes converted once from dp to pixels; BookPageProvider reads the margins and
	 * PageNumberDrawer the header height, font name and size.
	 */
	public final int leftMargin = ScreenUtils.dpToPx(27);
	public final int rightMargin = ScreenUtils.dpToPx(27);
	public final int paddingSide = ScreenUtils.dpToPx(10);
	public final int topMargin = ScreenUtils.dpToPx(30);
	public final int headerHeight = ScreenUtils.dpToPx(54);
	public final int fontSize = ScreenUtils.dpToPx(16);
	public final String fontName = "XinGothic";
	public final BooleanOption cancelMenuStyle = new BooleanOption("CancelMenu", "previousBook", false);
	private Theme styles;
	/**
	 * -1 means no theme is cached yet.
	 */
	private int lastThemeIndex = -1;
	private static int getThemeIndex()
	{
		return SyncManager.getAccount().colorProfile.get();
	}
	/**
	 * Field initializers run in declaration order, so the provider is built after the sizes above;
	 * the constructor body then makes it the current view.
	 */
	public final BookPageProvider pageProvider = new BookPageProvider(this);
	public ReaderView()
	{
		chineseVariant = 0;
		setCurrentView(pageProvider);
	}

	@Override
	public final void openBook(CacheFile file, long storeId, String version) {
		// This local shadows the field of the same name, which is reached as this.currentBook
		// below.
		Book currentBook = null;
		if (file != null)
			currentBook = Book.open(file, storeId, version);
		Activity currentActivity = MessageHelper.getActivity();
		// Nothing happens unless the activity returned by MessageHelper is an ActivityHost.
		if (currentActivity == null || !(currentActivity instanceof ActivityHost))
			return;
		// With no file, or a file Book.open could not open, the most recent cached book is used,
		// but only if its file still exists.
		if (currentBook == null) {
			currentBook = BookCache.getInstance().getRecentBook();
			if (currentBook == null || !currentBook.file.exists())
				return;
		}
		a_2.b(currentActivity, "open_book", currentBook.getTitle());

		ValueOption pos = SettingsHolder.getInstance().fontSize;
		ValueOption offset = SettingsHolder.getInstance().firstLineIndent;

		// Reopening the loaded file skips parsing and repeats, on the calling thread, the
		// pagination, TOC and position steps of OpenBookTask and GoToPositionTask.
		if (this.currentBook != null && currentBook.file.getPath().equals(this.currentBook.book.file.getPath())) {
			PagerManager.getInstance().load(pos.getValue() + "-" + offset.getValue());
			((ActivityHost) currentActivity).onBookLoaded();
			runAction("updateToc", currentBook);
			runAction("goToPosition", currentBook.getStoredPosition());

			a_2.c(currentActivity, "open_book", currentBook.getTitle());

			return;
		}
		runInBackground(currentBook, new OpenBookTask(this, currentBook, currentActivity, pos, offset));
	}

	final synchronized void loadBook(Book book, Note lastNote) {
		if (book == null)
			return;
		BookReader result = null;

		// The old model and session are dropped before parsing; if no parser is found or readBook
		// fails, currentBook stays null and the provider keeps a null model.
		pageProvider.setModel((TextModel)null);
		currentBook = null;
		System.gc();
		System.gc();

		BookParser bookParser = ParserRegistry.getInstance().findParser(book.file);
		if (bookParser != null) {
			result = new BookSession(book);
			if (!bookParser.readBook(result))
				result = null;
		}
		currentBook = result;
		if (currentBook == null)
			return;
		// The layout language is set to "en" whatever the book's language.
		LanguageSettings.getInstance().setLanguage("en");
		pageProvider.setModel(currentBook.textCache);
		if (lastNote == null)
			setCurrentView(pageProvider);

		BookCache.getInstance().markRecent(book);
		// A title "Tales" with tags a and b becomes "Tales (a, b)"; with no tags the plain title
		// is used.
		StringBuilder title = new StringBuilder(book.getTitle());
		if (!book.getTags().isEmpty()) {
			boolean first = true;
			for (Object tag : book.getTags()) {
				title.append(first ? " (" : ", ");
				first = false;
				title.append(tag);
			}
			title.append(")");
		}
		setTitle(title.toString());
	}
	public final boolean hasAudio()
	{
		return currentBook != null && currentBook.currentAudio != null;
	}
	@Override
	public final int getChineseVariant()
	{
		return chineseVariant;
	}

	public final void saveProgress() {
		// Expects a loaded book and the current page in PageCache; no note is saved when the
		// page's start cursor is null.
		int currentIndex = AppEnvironment.instance.getCurrentPage();
		LayoutState pageInfo = PageCache.getInstance().getPage(currentIndex);
		BookPageProvider pageSource = (BookPageProvider) this.pageText;
		TextCursor position = pageInfo.startCursor;
		if (!position.isNull()) {
			new Note(currentBook.book, pageSource.getModel().getId(), position).saveIfDirty();
		}
	}
	public final Theme getStyles()
	{
		int idx = getThemeIndex();
		// The theme is rebuilt when none is cached or when the account's colour profile index has
		// changed since the last call.
		if (styles == null || lastThemeIndex == -1 || lastThemeIndex != idx)
		{
			styles = Theme.fromIndex(getThemeIndex());
			lastThemeIndex = idx;
		}
		return styles;
	}
	@Override
	public final void storePosition() {
		// The local page is always saved for a loaded book, while uploads of progress and
		// bookmarks each depend on their own account option.
		if (currentBook == null || pageProvider == null)
			return;
		currentBook.book.saveProgress(AppEnvironment.instance.getCurrentPage());
		if (SyncManager.getAccount().syncReadingProgress.get())
			SyncManager.uploadProgress(currentBook.textCache, currentBook.book.getCreatedTime());
		if (SyncManager.getAccount().syncBookmarks.get())
			SyncManager.uploadBookmarks(currentBook.book.getCreatedTime(), new NoopRunnable());
	}
}
