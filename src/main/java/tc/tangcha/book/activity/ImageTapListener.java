package tc.tangcha.book.activity;

final class ImageTapListener implements c.a.a.a.i {

    final ImageActivity activity;

    ImageTapListener(ImageActivity activity) {
        this.activity = activity;
    }

    // Closes the image only when it is not zoomed
    @Override
    public final void a() {
        // Exact float comparison: any value of attacher.g() other than 1.0f keeps the activity
        // open.
        if (activity.attacher.g() == 1.0f) {
            activity.finish();
        }
    }
}
