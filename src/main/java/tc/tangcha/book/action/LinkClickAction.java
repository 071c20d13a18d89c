/*
 * Responds to a tap on a text chunk according to the kind of point the chunk holds. A link point
 * is handled by its type: 1 jumps within the book, 2 opens an external address, and 3 shows a
 * note's text in a popup next to the touch. An image point opens the image screen with the image's
 * address and caption. Any other point kind, and any other link type, is ignored.
 */
package tc.tangcha.book.action;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import tc.tangcha.book.R;
import tc.tangcha.book.activity.ImageActivity;
import tc.tangcha.book.activity.SearchResultActivity;
import tc.tangcha.book.widget.TipPopup;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.FontManager;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.text.layout.ImagePoint;
import tc.tangcha.library.text.layout.LinkPoint;
import tc.tangcha.library.text.layout.PageOffset;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.library.text.layout.RangePoint;
import tc.tangcha.library.text.layout.TextChunk;
import tc.tangcha.library.text.layout.TextHyperlink;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.model.book.LinkTarget;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.text.render.FullTextBuilder;
import tc.tangcha.util.ScreenUtils;

public final class LinkClickAction extends BaseAction
{
	public LinkClickAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	protected final void execute(final Object... params)
	{
		// params hold the tapped chunk, then the touch x and y as Integer; a null chunk ends the
		// call before the coordinates are read.
		TextChunk chunk = (TextChunk) params[0];

		if(chunk == null)
		{
			return;
		}

		Integer touchX = (Integer) params[1];
		Integer touchY = (Integer) params[2];
		RangePoint point = chunk.getPoint();
		int popupMargin = 12;
		int pageWidth = reader.pageProvider.getPageMetrics().getWidth();
		int pageHeight = reader.pageProvider.getPageMetrics().getHeight();
		// Popup width is the page width less a 12 dp margin and the side padding on both sides;
		// e.g. a 1080-pixel page, 12 dp as 36 px and 48 px padding give 1080-36-96=948.
		int popupWidth = pageWidth - ScreenUtils.dpToPx(popupMargin) - reader.paddingSide - reader.paddingSide;
		int popupHeight = ScreenUtils.dpToPx(177);

		if(point instanceof LinkPoint)
		{
			// Any text selection is cleared before a link is followed.
			reader.pageProvider.getSelectionHelper().clearSelection();
			TextHyperlink link = ((LinkPoint) point).link;

			switch(link.type)
			{
				// Type 1 links lead to a place in the book's own text.
				case 1:
					LinkTarget target = reader.currentBook.lookup(link.value);
					// A missing target or one with a modelId does nothing; otherwise the jump
					// lands at position 0, 0 of the target paragraph.
					if(target != null && target.modelId == null)
					{
						reader.runAction("goToPosition", new PagePosition(target.paragraphIndex, 0, 0));
					}
					break;
				case 2:
					String linkValue = link.value;
					Uri uri = Uri.parse(linkValue);

					// A map link becomes a geo URI by keeping only the query after the prefix;
					// e.g. a query of Paris becomes geo:0,0?q=Paris.
					if(linkValue.startsWith("https://maps.google.com/maps?q="))
					{
						String mapLink = "geo:0,0?q=" + linkValue.replace("https://maps.google.com/maps?q=", "");
						host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mapLink)));
					}
					else if(linkValue.startsWith("http://reader.example/books"))
					{
						// The last path segment is read as a numeric id for the search result
						// screen; a missing or non-numeric segment opens nothing.
						String bid = uri.getLastPathSegment();

						if(bid != null)
						{
							try
							{
								long id = Long.valueOf(bid);
								String title = host.getString(R.string.search_result);
								Intent resultIntent = new Intent(host, SearchResultActivity.class);
								resultIntent.putExtra("id", id);
								resultIntent.putExtra("title", title);
								host.startActivity(resultIntent);
							}
							catch(NumberFormatException e)
							{
							}
						}
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);
						// Other addresses go through StartActivityTask on the UI thread, which
						// shows an error message when no app can open them.
						host.runOnUiThread(new StartActivityTask(this, intent));
					}
					break;
				case 3:
					// The link value names a note document that is taken from the book's cache or
					// created there; a null document shows no popup.
					TextModel noteDocument = reader.currentBook.getOrCreateCache(link.value);

					if(noteDocument != null)
					{
						TipPopup tipPopup = new TipPopup(host, R.layout.note_popup);
						View tipContentView = tipPopup.getContentView();

						if(tipContentView != null)
						{
							FullTextBuilder fullTextBuilder = new FullTextBuilder(noteDocument);
							PagePosition left = new PagePosition(0, 0, 0);
							// The range covers the whole note, from paragraph 0 to the last element
							// of the last paragraph. An empty note still uses paragraph 0.
							int lastParagraph = Math.max(0, noteDocument.getParagraphCount() - 1);
							int lastLine = PageOffset.create(noteDocument, lastParagraph).getElementCount() - 1;
							PagePosition right = new PagePosition(lastParagraph, lastLine, 0);
							fullTextBuilder.setRange(left, right);
							String tipText = fullTextBuilder.getText().trim();
							TextView tipTextView = (TextView) tipContentView.findViewById(R.id.note_text);
							View bookWidget = host.findViewById(R.id.book_widget);

							int paintFlag = Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
							// The note font is the first file registered under a fixed name in
							// FontManager's font map.
							CacheFile font = ((CacheFile[]) FontManager.getFontMap().get("XinGothic-CiticPress"))[0];
							Typeface tf = FontManager.loadTypeface(host, font);
							tipTextView.setTypeface(tf);
							// The size setting is divided by dpi/160; e.g. 48 at 480 dpi gives 16,
							// which setTextSize reads as scaled pixels.
							float fontSize = SettingsHolder.getInstance().fontSize.getValue() / (ScreenUtils.getDensityDpi() / 160.0f);
							tipTextView.setTextSize(fontSize);
							tipTextView.setMovementMethod(new ScrollingMovementMethod());
							tipTextView.setLineSpacing(0.0f, 1.2f);
							tipTextView.setWidth(popupWidth);
							tipTextView.setMaxHeight(popupHeight);
							tipTextView.setPaintFlags(tipTextView.getPaintFlags() | paintFlag);
							tipTextView.setText(tipText);
							// measure(0, 0) passes unspecified specs, so the view sizes itself to
							// its text before the popup is placed.
							tipTextView.measure(0, 0);

							// touches in the upper half show the popup below the touch point
							boolean showBelow = touchY < reader.pageProvider.getPageMetrics().getHeight() / 2;
							// On a 1920-pixel page, a touch at y 900 shows the popup below and a
							// touch at 960 or more shows it above; the popup is anchored to the
							// book widget.
							tipPopup.showAtPoint(bookWidget, touchX, touchY, showBelow);
						}
					}
					break;
				default:
					break;
			}
		}
		else if(point instanceof ImagePoint)
		{
			// The URL goes in as intent data and the caption as an extra. A null URL does nothing,
			// and a failure to start the screen is logged rather than thrown.
			final String imageUrl = ((ImagePoint) point).image.url;

			if(imageUrl != null)
			{
				try
				{
					final Intent imageIntent = new Intent();
					imageIntent.setClass(host, ImageActivity.class);
					imageIntent.setData(Uri.parse(imageUrl));
					imageIntent.putExtra("caption", ((ImagePoint) point).image.caption);
					host.startActivity(imageIntent);
				}
				catch(final Exception e)
				{
					Log.e(getClass().getSimpleName(), "Error to open image");
				}
			}
		}
	}
}
