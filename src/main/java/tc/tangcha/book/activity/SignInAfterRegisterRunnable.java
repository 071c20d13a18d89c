/*
 * Carries an email and password captured at construction. When run, it passes them, together with
 * the owning activity and that activity's finishTask, to SyncManager.updateProfile.
 */
package tc.tangcha.book.activity;

import tc.tangcha.sync.callbacks.SyncManager;

final class SignInAfterRegisterRunnable implements Runnable {
    final RegisterClickListener owner;
    /**
     * Held as plain strings for as long as the runnable lives.
     */
    final String email;
    final String password;

    SignInAfterRegisterRunnable(RegisterClickListener registerClickListener, String email, String password) {
        this.owner = registerClickListener;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void run() {
        // Uses the registration credentials and the activity's finishTask, the same call
        // LoginClickListener makes.
        SyncManager.updateProfile(this.email, this.password, this.owner.activity, this.owner.activity.finishTask);
    }
}
