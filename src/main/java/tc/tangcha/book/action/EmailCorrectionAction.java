/*
 * Builds a correction report for the text the reader has selected and hands it to an email app.
 * execute() reads the selection, chapter title and book title, formats them into one of two HTML
 * templates and converts the HTML with Html.fromHtml. It then starts a chooser for an ACTION_SEND
 * intent whose subject is built from the book title and app strings.
 */
package tc.tangcha.book.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.ReaderView;

/**
 * Shares the current selection as an HTML email through an app chooser, always addressed to the
 * same fixed recipient.
 */
public final class EmailCorrectionAction extends BaseAction {
    public EmailCorrectionAction(ActivityHost host, ReaderView reader) {
        super(host, reader);
    }

    @Override
    public final void execute(Object... params) {
        // Without a host there are no strings to read and no activity to start, so nothing
        // happens. reader.currentBook is read below without a null check, so a book must be open.
        if (host != null) {
            // pageText is cast to BookPageProvider here and twice more below; any other type
            // throws ClassCastException.
            String selection = ((BookPageProvider) reader.pageText).getSelectionText();
            // QUOTE_PATTERN takes book title, chapter title and selection. CONTEXT_PATTERN takes the same
            // three, with the visible page text in place of the selection, and then the selection
            // again.
            final String QUOTE_PATTERN = "<h3>%s</h3><h4>%s</h4><blockquote>……%s……</blockquote><p>"
                    + host.getString(R.string.email_body1) + "</p>";
            // Text from the email_body resource strings becomes part of the format pattern, so any
            // % it holds is parsed by String.format.
            final String CONTEXT_PATTERN = "<h3>%s</h3><h4>%s</h4><blockquote>……%s……</blockquote><p>"
                    + host.getString(R.string.email_body2) + "</p><blockquote>%s</blockquote><p>"
                    + host.getString(R.string.email_body1) + "</p>";
            // The chapter title is looked up for the page index that AppEnvironment reports as
            // current.
            String chapterTitle = ((BookPageProvider) reader.pageText).getChapterTitle(AppEnvironment.instance.getCurrentPage(), false);
            // A null chapter title becomes empty, so the heading is blank instead of String.format
            // printing "null".
            if (chapterTitle == null) {
                chapterTitle = "";
            }
            String bookName = reader.currentBook.book.getTitle();
            String emailBody;
            // Selections over 5 characters are quoted alone. Shorter ones quote the visible page
            // text as context and put the selection in its own block.
            if (selection.length() > 5) {
                // Example: a 12-character selection takes this branch, and the three %s receive
                // the book title, the chapter title and the selection.
                emailBody = String.format(QUOTE_PATTERN, bookName, chapterTitle, selection);
            } else {
                String context = ((BookPageProvider) reader.pageText).getVisibleText();
                // Example: a 3-character selection takes this branch; the four %s receive the
                // title, the chapter, the visible page text and then the selection.
                emailBody = String.format(CONTEXT_PATTERN, bookName, chapterTitle, context, selection);
            }
            if (emailBody != null) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The text/html type limits the chooser to apps that accept HTML content.
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "typo@books.example" });
                // Example: book title, app name and email title joined by single spaces.
                String subject = bookName + " " + host.getString(R.string.app_name) + " "
                        + host.getString(R.string.email_title);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // Html.fromHtml turns the markup into styled text, so the receiving app gets
                // formatting rather than raw tags.
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                // When no app can take the send intent, an error message is shown instead.
                try {
                    host.startActivity(Intent.createChooser(emailIntent,
                            host.getString(R.string.email_chooser)));
                } catch (ActivityNotFoundException activityNotFoundException) {
                    MessageHelper.showError(host.getString(R.string.error_no_activity_found));
                }
            }
        }
    }
}
