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
                case R.id.single_line:
                    this.activity.engine.invoke("firstLineIndentOne");
                    break;
                case R.id.double_line:
                    this.activity.engine.invoke("firstLineIndentTwo");
                    break;
            }
            this.dialog.dismiss();
        }
	}
