/*
 * Maps the checked font-size radio button to a reader engine action: smallFont, normalFont or
 * largeFont. Any other id runs no action, but the settings popup is closed in every case, so each
 * pick closes it right away.
 */
package tc.tangcha.book.activity;

import android.widget.RadioGroup;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.TipPopup;

final class FontSizeChangeListener implements RadioGroup.OnCheckedChangeListener {
        final ReadingActivity activity;
        final TipPopup dialog;

        FontSizeChangeListener(ReadingActivity activity, TipPopup dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public final void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch (id) {
                case R.id.settings_font_small:
                    activity.engine.runAction("smallFont");
                    break;
                case R.id.settings_font_middle:
                    activity.engine.runAction("normalFont");
                    break;
                case R.id.settings_font_large:
                    activity.engine.runAction("largeFont");
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }
}
