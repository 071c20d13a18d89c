/*
 * Runnable that holds an UpdateAccountClickListener and reaches SettingActivity through that
 * listener's activity field to switch back to the first page.
 */
package tc.tangcha.book.activity;

final class AccountUpdatedRunnable implements Runnable {
    final UpdateAccountClickListener owner;

    AccountUpdatedRunnable(UpdateAccountClickListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        // Returns to page 0 once SyncManager calls back.
        this.owner.activity.showPage(0);
    }
}
