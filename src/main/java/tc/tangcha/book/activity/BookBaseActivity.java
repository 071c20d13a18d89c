/*
 * Base activity for the book screens. It wires a custom title bar found under R.id.root: the title
 * text, the toolbar, a drop-down popup menu and a spinning loading indicator. Clicks from these
 * views go either to built-in actions (settings or sign-in, a share dialog, a feedback mail, back)
 * or to a PageSelectionListener that the subclass sets. In onCreate it starts and binds
 * DownloadService. The bound service arrives later through DownloadServiceConnection, which writes
 * downloadService and then calls onServiceReady, and the service is unbound in onDestroy.
 */
package tc.tangcha.book.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.a.a_2;

import tc.tangcha.book.R;
import tc.tangcha.book.TitleBarHost;
import tc.tangcha.book.download.DownloadNotifier;
import tc.tangcha.book.service.DownloadService;
import tc.tangcha.book.widget.RadioLinearLayout;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.download.DownloadManager;
import tc.tangcha.library.android.download.DownloadTask;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.sync.callbacks.SyncManager;

public abstract class BookBaseActivity extends FragmentActivity implements TitleBarHost, View.OnClickListener {
	/**
	 * Null until DownloadServiceConnection stores the bound service, and null again after a
	 * disconnect; it is written from that class, so every use must check for null.
	 */
	DownloadService downloadService;
    View toolbarView, menuButton;
	TextView titleView;
    PopupWindow menuPopup;
    View rootView;
    /**
     * Built with the no-argument constructor, so it posts to the thread that creates the activity;
     * setLoading uses it to stop the indicator after a delay.
     */
    Handler handler = new Handler();

	private PageSelectionListener listener;
	/**
	 * The same object as listener when that listener also implements DownloadServiceListener,
	 * otherwise null; setListener keeps the two in step.
	 */
	private DownloadServiceListener serviceListener;
    private ServiceConnection serviceConnection = new DownloadServiceConnection(this);

	/**
	 * Returns the cached service. Otherwise it starts the service, binds with flags 0 and returns
	 * null. startService is needed because a bind with flags 0 does not create the service. The
	 * service reaches the field later through the connection, so every call that returns null
	 * binds again.
	 */
	public final DownloadService getDownloadService(){
		if(downloadService != null)
			return downloadService;
		Intent intent = new Intent(getApplicationContext(), DownloadService.class);
		startService(intent);
		bindService(intent, serviceConnection, 0);
		return null;
	}

    protected void onLayoutChanged(final int id) { }

	public final void setListener(PageSelectionListener listener){
		this.listener = listener;
		// A listener that waits for the download service also hears when it is bound.
		serviceListener = listener instanceof DownloadServiceListener ? (DownloadServiceListener) listener : null;
	}

	/**
	 * Called by DownloadServiceConnection only after it has set downloadService.
	 */
	protected final void onServiceReady(DownloadService service){
		if(serviceListener != null)
			serviceListener.onServiceConnected(service);
	}

	/**
	 * Queues a download of item through SyncManager. Without a bound service it only starts
	 * binding and shows download_error, so the book is not queued and the user must try again. If
	 * a task for item.id exists with state 0, the call returns and changes nothing. A task in any
	 * other state is removed before a fresh download with a new DownloadNotifier begins.
	 */
	public final void downloadBook(BookItem item){
		if(downloadService == null){
			Intent intent = new Intent(getApplicationContext(), DownloadService.class);
			startService(intent);
			bindService(intent, serviceConnection, 0);
			MessageHelper.showError(getString(R.string.download_error));
		} else {
			DownloadManager manager = downloadService.getDownloader();
			DownloadTask task = manager.getTask(item.id);
			if(task != null){
				int state = task.getState();
				if(state == 0)
					return;
				manager.remove(item.id);
			}
			DownloadNotifier notifier = new DownloadNotifier(downloadService);
			SyncManager.downloadItem(downloadService, item, notifier);
		}
	}

	/**
	 * Starts or stops spinning the progress indicator, if the indicator is shown.
	 * @param isLoading true to start spinning, false to stop at the end of the current turn.
	 */
	@Override
	public final void setLoading(boolean isLoading) {
		// The indicator view must exist under rootView; while it is not visible, both starting and
		// stopping are ignored.
		final View indicator = rootView.findViewById(R.id.indicator);
		if(indicator.getVisibility() != View.VISIBLE)
			return;

		if (isLoading) {
			// One full turn around the view's centre every 1000 ms, at constant speed and repeated
			// without end; the stop branch below rounds up to this same period.
			Animation anim = new RotateAnimation(0, 360,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatCount(RotateAnimation.INFINITE);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatMode(RotateAnimation.RESTART);
			anim.setDuration(1000);
			((ImageView) indicator).setImageResource(R.drawable.loading_indicator);
			indicator.startAnimation(anim);
		} else {
			Animation anim = indicator.getAnimation();
			if(anim == null)
				return;
			long startTime = anim.getStartTime();
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			if(startTime != Animation.START_ON_FIRST_FRAME){
				// The rest of the 1000 ms period: started at 10000, now 12300, gives a delay of
				// 700 ms.
				long delay = 1000 - (currentTime - startTime) % 1000;
				handler.postDelayed(new ResetImageRunnable(this, indicator), delay);
			} else {
				// START_ON_FIRST_FRAME means no frame has been drawn yet, so there is no turn to
				// finish and the idle image is set at once.
				indicator.clearAnimation();
				((ImageView) indicator).setImageResource(R.drawable.utility_indicator);
			}
		}
	}

    /**
     * Builds a new popup in which only the given item views are shown, each sending its clicks to
     * onClick, and makes the title button open it through DropDownClickListener. Null or empty ids
     * leave the button and the old popup as they were. Each id must name a view in
     * popup_drop_down_menu, or setVisibility fails on null.
     */
    public final void showPopupMenu(int... ids) {
        if (ids == null || ids.length <= 0) return;

        menuButton.setVisibility(View.VISIBLE);
        View menu = LayoutInflater.from(this).inflate(R.layout.popup_drop_down_menu, null);
        menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int id : ids) {
            View button = menu.findViewById(id);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
        menuPopup = new PopupWindow(this);
        menuPopup.setContentView(menu);
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        menuPopup.setFocusable(true);
        menuButton.setOnClickListener(new DropDownClickListener(this));
    }

	/**
	 * Sets every child of title_menu, and then the toolbar, to GONE, which also frees their layout
	 * space; each child's animation is cleared first.
	 */
	protected final void hideMenu() {
		final ViewGroup container = (ViewGroup) rootView.findViewById(R.id.title_menu);
		for (int i = 0, len = container.getChildCount(); i < len; i++) {
            container.getChildAt(i).clearAnimation();
			container.getChildAt(i).setVisibility(View.GONE);
        }
		toolbarView.setVisibility(View.GONE);
	}

	public final void setIconResource(int id){
		ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
		icon.setImageResource(id);
	}

	@Override
	public final void setToolbarVisible(boolean visible){
		// INVISIBLE keeps the toolbar's space in the layout, unlike GONE in hideMenu.
		toolbarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Each id must name a view under rootView. Its clicks reach onClick, which passes any id it
	 * does not handle on to dispatchClick.
	 */
	public final void setClickableViews(int[] ids) {
		for (int id : ids) {
            View view = rootView.findViewById(id);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
		}
	}

	public final void resetRadioGroup(){
		RadioLinearLayout group = (RadioLinearLayout) rootView.findViewById(R.id.tab_radio);
		group.check(R.id.keep_reading);
	}

	/**
	 * Receives every id that onClick does not handle itself; with no listener set, the click is
	 * dropped.
	 */
	public void dispatchClick(int id){
		if(listener != null)
			listener.onPageSelected(id);
	}

	@Override
	public void onBackPressed() {
		// A listener whose isFinished returns true consumes the back press, and the activity
		// stays.
		if(listener != null && listener.isFinished())
			return;
		super.onBackPressed();
	}

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // These three ids come from the popup built by showPopupMenu, so menuPopup is already set
        // when they arrive; it is closed before the action runs.
        if(id == R.id.settings || id == R.id.share || id == R.id.feedback){
            menuPopup.dismiss();
            if(id == R.id.settings){
                Intent intent;
                // A user id above zero counts as signed in; otherwise settings opens
                // sign-in instead.
                if(SyncManager.getAccount().userId.get() > 0)
                    intent = new Intent(this, SettingActivity.class);
                else
                    intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_up, R.anim.no_slide);
            }else if(id == R.id.share){
                Dialog shareDialog = new Dialog(this, R.style.simple_dialog);
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.qrcode_dialog, null);
                shareDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                shareDialog.setCancelable(true);
                // A tap on the image closes the dialog. The version label shows "v" plus the app
                // version and has its own ClickCounterListener.
                View imageView = shareDialog.findViewById(R.id.image);
                imageView.setOnClickListener(new DismissDialogClickListener(this, shareDialog));
                TextView versionView = (TextView) shareDialog.findViewById(R.id.version);
                versionView.setText("v" + AppEnvironment.instance.getVersion());
                versionView.setOnClickListener(new ClickCounterListener(this));
                shareDialog.show();
            }else{
                // The message/rfc822 type limits the chooser to apps that handle mail.
                // feedback_title becomes the mail subject, and feedback_subject is the chooser's
                // title.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
                String email = "support@mail.example";
                String[] addresses = new String[]{email};
                intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
                Intent chooser = Intent.createChooser(intent, getString(R.string.feedback_subject));
                startActivity(chooser);
            }
        }
        else if(id == R.id.toolbar){
            // A tap on the toolbar acts as the back key, so the listener still gets its chance to
            // consume it.
            this.onBackPressed();
        }
        else
            this.dispatchClick(id);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because findViewById needs the content view, subclasses must call setContentView before
		// super.onCreate; otherwise rootView is null and the next line throws.
		rootView = findViewById(R.id.root);
        menuButton = rootView.findViewById(R.id.title_button);
		titleView = (TextView) rootView.findViewById(R.id.title);
        toolbarView = rootView.findViewById(R.id.toolbar);
        toolbarView.setOnClickListener(this);
		// downloadService is still null here, so this call starts and binds the service and stores
		// null; the real service comes later through DownloadServiceConnection.
		downloadService = getDownloadService();
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
		// onCreate always binds, so the connection is released even before it delivered the service.
		unbindService(serviceConnection);
        MessageHelper.onActivityDestroyed(this);
	}

	@Override
    public void onPause() {
        super.onPause();
        a_2.a(this);
    }

    @Override
	public void onResume(){
		super.onResume();
        a_2.b(this);
		// MessageHelper gets the activity on every resume and is told again in onDestroy when it
		// goes away.
		MessageHelper.setActivity(this);
	}

    @Override
	public void setTitle(int id){
		titleView.setText(id);
		super.setTitle(id);
	}

	@Override
	public void setTitle(CharSequence text){
		titleView.setText(text);
		super.setTitle(text);
	}
}
