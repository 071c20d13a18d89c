package tc.tangcha.book.activity;

import android.app.AlertDialog;
import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class ShowItemsDialogListenerTwo implements View.OnClickListener {
    final View view;
    final SignInActivity activity;

    ShowItemsDialogListenerTwo(SignInActivity signInActivity, View view) {
        this.activity = signInActivity;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                activity);

        localBuilder.setTitle(R.string.sign_in_vendor);
        CharSequence[] items;

        String email = SyncManager.getAccount().profileImage
                .get();
        // Same item list as ShowItemsDialogListener, so indices mean the same: with no picture
        // ("dummy") two entries, with any other path, null included, also the entry at index 2.
        if ("dummy".equals(email))
            items = new CharSequence[] {
                    activity.getString(R.string.vendor_meituan),
                            activity.getString(R.string.vendor_tang_cha) };
        else
            items = new CharSequence[] {
                    activity.getString(R.string.vendor_meituan),
                            activity.getString(R.string.vendor_tang_cha),
                            activity.getString(R.string.vendor_bind) };
        localBuilder.setItems(items, new ShowItemsDialogItemListenerTwo(this));

        localBuilder.show();
    }
}
