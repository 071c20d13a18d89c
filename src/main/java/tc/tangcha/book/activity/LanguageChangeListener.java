/*
 * Switches the open book between traditional (zh-Hant) and simplified (zh-Hans) text. It sets the
 * locale, resets cached content and may update the engine's chineseVariant. Whatever is picked, it
 * then schedules a save when there is a book, runs repaintBook, runs updateToc with the book
 * (which may be null) and closes the popup.
 */
package tc.tangcha.book.activity;

import android.widget.RadioGroup;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.TipPopup;
import tc.tangcha.library.text.layout.ContentReset;
import tc.tangcha.model.book.Book;

final class LanguageChangeListener implements RadioGroup.OnCheckedChangeListener {
        final ReadingActivity activity;
        final TipPopup dialog;

        LanguageChangeListener(ReadingActivity activity, TipPopup dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public final void onCheckedChanged(RadioGroup radioGroup, int id) {
            final Book book = activity.engine.currentBook.book;
            switch (id) {
                case R.id.settings_language_tra:
                    if (book != null) {
                        book.setLocale("zh-Hant");
                        ContentReset.reset();
                        // Variant 0 is kept only when the book's own language does not end in
                        // "hans", ignoring case. With variant 0 and language "zh-Hans" the variant
                        // becomes 1; with "zh-Hant" it stays 0; any nonzero variant becomes 1. The
                        // simplified branch mirrors this with "hant" and 2.
                        if (activity.engine.chineseVariant == 0 && !book.getLanguage().toLowerCase().endsWith("hans")) {
                            break;
                        }
                        activity.engine.chineseVariant = 1;
                    }
                    break;
                case R.id.settings_language_sim:
                    if (book != null) {
                        book.setLocale("zh-Hans");
                        ContentReset.reset();
                        if (activity.engine.chineseVariant == 0 && !book.getLanguage().toLowerCase().endsWith("hant")) {
                            break;
                        }
                        activity.engine.chineseVariant = 2;
                    }
                    break;
                default:
                    break;
            }
            if (book != null)
                book.scheduleSave();
            activity.engine.runAction("repaintBook");
            activity.engine.runAction("updateToc", book);
            dialog.dismiss();
        }
	}
