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
                case R.id.small_font:
                    activity.engine.invoke("smallFont");
                    break;
                case R.id.normal_font:
                    activity.engine.invoke("normalFont");
                    break;
                case R.id.large_font:
                    activity.engine.invoke("largeFont");
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }
}
