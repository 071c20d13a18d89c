package tc.tangcha.book.activity;

import tc.tangcha.sync.callbacks.SyncManager;

final class RegisterRunnable implements Runnable {
    final RegisterClickListener owner;
    final String email;
    final String password;

    RegisterRunnable(RegisterClickListener registerClickListener, String string, String passwordString) {
        this.owner = registerClickListener;
        this.email = string;
        this.password = passwordString;
    }

    @Override
    public final void run() {
        // Uses the registration credentials and the activity's delayedTask, the same call
        // LoginClickListener makes.
        SyncManager.updateProfile(this.email, this.password, this.owner.activity, this.owner.activity.delayedTask);
    }
}
