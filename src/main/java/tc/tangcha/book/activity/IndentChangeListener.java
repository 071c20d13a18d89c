/*
 * Maps the checked indent radio button to an engine action: settings_indent_none runs
 * firstLineIndentOne and settings_indent_two runs firstLineIndentTwo. Other ids run nothing, and
 * the popup is dismissed in every case.
 */
package tc.tangcha.book.activity;

import android.widget.RadioGroup;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.TipPopup;

final class IndentChangeListener implements RadioGroup.OnCheckedChangeListener {
        final ReadingActivity activity;
        final TipPopup dialog;

        IndentChangeListener(ReadingActivity activity, TipPopup dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public final void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch (id){
                case R.id.settings_indent_none:
                    this.activity.engine.runAction("firstLineIndentOne");
                    break;
                case R.id.settings_indent_two:
                    this.activity.engine.runAction("firstLineIndentTwo");
                    break;
            }
            this.dialog.dismiss();
        }
	}
