/*
 * Hosts the book reader screen. onCreate picks the theme from the account colour profile, creates
 * the shared ReaderView engine once per application, and registers this screen's handlers with it
 * as named actions. It then opens the book, and only if that succeeds does it wire the toolbar
 * views, load the bar animations and register one playback receiver. Fields such as barsVisible,
 * engine and the inherited menuCloser are shared by the lifecycle, key and back handlers.
 * updateBars and the other handlers do nothing useful until onCreate has finished both of those
 * later steps.
 */
package tc.tangcha.book.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.umeng.a.a_2;
import tc.tangcha.book.R;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.book.adapter.ReaderPagerAdapter;
import tc.tangcha.book.widget.MultiDirectionSlidingDrawer;
import tc.tangcha.book.widget.NavSlider;
import tc.tangcha.book.widget.TipPopup;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.android.holder.AndroidAppHolder;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.app.AppContext;
import tc.tangcha.library.android.base.BaseApplication;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.OverlayWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.book.action.*;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.ScreenUtils;
import tc.tangcha.library.text.layout.config.SettingsHolder;

/**
 * Reader screen whose toolbars, settings popup, bookmark popup and audio controls all act through
 * the shared engine and the actions registered on it.
 */
@SuppressWarnings("deprecation")
public class ReadingActivity extends ActivityHost {
	private BookWidget bookWidget;
	MultiDirectionSlidingDrawer slidingDrawer;
	private NavSlider navSlider;
	private ReaderPagerAdapter pageAdapter;
	private PlaybackReceiver playbackReceiver;
	ReaderView engine;
	AppContext reader;
	private OverlayWidget overlay;

	Animation topHideAnim, topShowAnim;
	Animation bottomHideAnim, bottomShowAnim;
	Animation drawerShowAnim, drawerHideAnim;

	View topBar, bottomBar, progressView;
	/**
	 * Page change listener bound to this activity.
	 */
	final PageChangeCallback pageListener = new ReadingPositionListener(this);
	/**
	 * Starts true, so a first updateBars(1) is ignored and a first updateBars(0) or updateBars(2)
	 * hides the bars.
	 */
	boolean barsVisible = true;
	/**
	 * Main-thread handler used by onNewIntent to start the replacement activity after a delay.
	 */
	Handler handler = new Handler();
	/**
	 * Set in onCreate from colour profile 1 and compared against by setNightMode.
	 */
	boolean nightMode = false;

	// Shows a toast only when the mode actually changes
	static void setNightMode(ReadingActivity activity, boolean enabled) {
		if (enabled != activity.nightMode) {
			activity.nightMode = enabled;
			View view = LayoutInflater.from(activity).inflate(R.layout.toast_mode, null);
			// Fixed 80 by 80 pixel size for the toast view, not scaled by density.
			view.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
			Toast toast = new Toast(activity);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(enabled ? R.string.night_mode_on : R.string.night_mode_off);
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					enabled ? R.drawable.ic_night_mode_on : R.drawable.ic_night_mode_off, 0, 0);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	protected final CacheFile getBookFile(Intent intent) {
		// The BookPath extra wins over the intent's data URI; with neither, the method returns
		// null.
		String path = intent.getStringExtra("BookPath");
		if (path == null) {
			Uri data = intent.getData();
			if (data != null) {
				path = data.getPath();
			}
		}
		if (path != null) {
			return CacheFile.fromPath(path);
		}

		return null;
	}

	public final void seekToPosition(int position) {
		// Hides the bars first, so the page popup from the slider shows over the page alone.
		updateBars(2);
		navSlider.showPagePopup(position);
	}

	final void showSettingsMenu(View anchor) {
		if (engine == null) {
			return;
		}

		TipPopup settingsMenu = new TipPopup(this, R.layout.reading_popup);

		SeekBar seekBar = (SeekBar) settingsMenu.getContentView().findViewById(
				R.id.seek_brightness);

		// Brightness is read from whichever activity is registered with AppContext, not
		// necessarily this one; with none, the bar starts at 0.
		ActivityHost activityHost = AppContext.getActivity();
		int progress = 0;
		if (activityHost != null) {
			float brightness = activityHost.getWindow().getAttributes().screenBrightness;
			progress = (int) (brightness * 100);
			// A negative window brightness, such as Android's -1 for "use the system default",
			// maps to the middle of the bar. Example: 0.4 gives progress 40.
			if (progress < 0) {
				progress = 50;
			}
		}

		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

		RadioGroup fontSizeGroup = (RadioGroup) settingsMenu.getContentView()
				.findViewById(R.id.settings_font_group);
		int fontSize = SettingsHolder.getInstance().fontSize.getValue();
		int size16 = ScreenUtils.dpToPx(16);
		int size18 = ScreenUtils.dpToPx(18);
		int size20 = ScreenUtils.dpToPx(20);
		// Buckets use the midpoints between the 16, 18 and 20 dp sizes. At a density of 2 these
		// are 32, 36 and 40 px, with cut-offs 34 and 38: font size 34 gives small, 36 gives
		// middle, and 38 gives large. Every value falls into exactly one branch.
		if (fontSize <= (size16 + size18) / 2) {
			fontSizeGroup.check(R.id.settings_font_small);
		} else if (fontSize > (size16 + size18) / 2
				&& fontSize < (size18 + size20) / 2) {
			fontSizeGroup.check(R.id.settings_font_middle);
		} else if (fontSize >= (size18 + size20) / 2) {
			fontSizeGroup.check(R.id.settings_font_large);
		}

		fontSizeGroup.setOnCheckedChangeListener(new FontSizeChangeListener(this,
				settingsMenu));

		RadioGroup indentGroup = (RadioGroup) settingsMenu.getContentView()
				.findViewById(R.id.settings_indent_group);
		int indent = SettingsHolder.getInstance().firstLineIndent.getValue();
		// Values other than 1 and 2 leave no indent button checked. These are the same two values
		// the firstLineIndent actions pass in onCreate.
		if (indent == 1) {
			indentGroup.check(R.id.settings_indent_none);
		} else if (indent == 2) {
			indentGroup.check(R.id.settings_indent_two);
		}

		indentGroup.setOnCheckedChangeListener(new IndentChangeListener(this,
				settingsMenu));

		RadioGroup languageGroup = (RadioGroup) settingsMenu.getContentView()
				.findViewById(R.id.settings_language_group);
		// A locale ending in "hant" (any case) selects traditional script. A missing model or
		// book falls back to simplified.
		if (engine.currentBook != null && engine.currentBook.book != null
				&& engine.currentBook.book.getLocale().toLowerCase().endsWith("hant")) {
			languageGroup.check(R.id.settings_language_tra);
		} else {
			languageGroup.check(R.id.settings_language_sim);
		}

		languageGroup.setOnCheckedChangeListener(new LanguageChangeListener(this,
				settingsMenu));

		CheckBox nightModeView = (CheckBox) settingsMenu.getContentView()
				.findViewById(R.id.settings_night_mode);
		// The checkbox reflects the account colour profile directly, not the nightMode field.
		boolean night = SyncManager.getAccount().colorProfile.get() == 1;
		nightModeView.setChecked(night);
		nightModeView.setOnCheckedChangeListener(new NightModeListener(this,
				settingsMenu));

		settingsMenu.showAtAnchor(anchor);
	}

	public final void setLoadingVisible(boolean visible) {
		if (progressView != null) {
			if (visible) {
				progressView.setVisibility(View.VISIBLE);
			} else {
				progressView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final boolean isBarsVisible() {
		return barsVisible;
	}

	@Override
	protected final long getStoreId(Intent intent) {
		// Returns -1 when the intent has no StoreId extra.
		return intent.getLongExtra("StoreId", -1);
	}

	@Override
	public final void updatePager() {
		// Looked up here in case this runs before the widget field is set.
		if (bookWidget == null) {
			bookWidget = (BookWidget) findViewById(R.id.book_widget);
		}

		// The first call creates the adapter and keeps one page cached on each side; later calls
		// only notify it of changes. A null adapter also makes back and key handling wait.
		if (pageAdapter == null) {
			pageAdapter = new ReaderPagerAdapter(this);
			bookWidget.setAdapter(pageAdapter);
			bookWidget.setOffscreenPageLimit(1);
		} else {
			pageAdapter.notifyDataSetChanged();
		}

		bookWidget.reloadAll();
	}

	@Override
	public final void updateBars(int bar) {
		// Bar codes are 0 to toggle, 1 to show and 2 to hide. A request to show bars that are
		// already shown, or to hide hidden ones, returns at once, as does any call while
		// finishing.
		if (isFinishing() || bar == 1 && barsVisible || bar == 2
				&& !barsVisible) {
			return;
		}

		// These views are only assigned after openBook succeeds in onCreate, so earlier calls
		// return here.
		if (slidingDrawer == null || topBar == null || bottomBar == null) {
			return;
		}

		if (overlay == null) {
			return;
		}

		// The audio button is hidden whenever the book has no audio clips; it is never made
		// visible again here.
		if (!(engine.currentBook != null && engine.currentBook.audioIndex.spansByPath.size() > 0)) {
			findViewById(R.id.callback_audio).setVisibility(View.GONE);
		}

		// Code 0 flips the current state; any other code sets the bars shown only for 1.
		if (bar == 0) {
			barsVisible = !this.barsVisible;
		} else {
			barsVisible = bar == 1;
		}

		if (barsVisible) {
			slidingDrawer.startAnimation(drawerShowAnim);
			topBar.startAnimation(topShowAnim);
			bottomBar.startAnimation(bottomShowAnim);
		} else {
			// Refreshes the 24-hour clock each time the bars hide.
			Date date = Calendar.getInstance().getTime();
			TextView timeView = (TextView) findViewById(R.id.text_time);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			timeView.setText(format.format(date));

			// Registering a null receiver returns the last sticky battery broadcast without
			// subscribing to updates.
			Intent intent = this.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int percent = -1;
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// When level or scale is missing, percent stays -1 and the icon falls to level 1.
			// Example: level 180 of scale 200 gives 90, which is not above 90, so the level is 6.
			if (level >= 0 && scale > 0) {
				percent = (level * 100) / scale;
			}

			int charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// Only AC and USB count as charging. Charging always selects drawable level 0,
			// whatever the percentage.
			boolean isCharging = charging == BatteryManager.BATTERY_PLUGGED_AC
					|| charging == BatteryManager.BATTERY_PLUGGED_USB;
			TextView batteryView = (TextView) findViewById(R.id.text_battery);
			batteryView.setText(String.format("%d%%", percent));

			Drawable drawable = batteryView.getCompoundDrawables()[0];
			int targetLevel = isCharging ? 0 : (percent > 90 ? 7 : percent > 70 ? 6
					: percent > 50 ? 5 : percent > 30 ? 4 : percent > 10 ? 3
							: percent > 0 ? 2 : 1);
			drawable.setLevel(targetLevel);

			slidingDrawer.startAnimation(drawerHideAnim);
			topBar.startAnimation(topHideAnim);
			bottomBar.startAnimation(bottomHideAnim);

			// The slider gets the current page and the last page index, which is the adapter count
			// minus one.
			if (navSlider != null && bookWidget != null) {
				int currentPage = reader.getCurrentPage();
				int maxPage = pageAdapter.getCount() - 1;
				navSlider.setProgressAndMax(currentPage, maxPage);
			}
		}

		// Redraws the overlay after every state change that gets past the early returns.
		overlay.invalidateOverlay();
	}

	@Override
	protected final String getBookVersion(Intent intent) {
		return intent.getStringExtra("BookVersion");
	}

	@Override
	public final void dismissMenus() {
		// Runs the pending menu close once and clears it so it is not run again.
		if (menuCloser != null) {
			menuCloser.run();
			menuCloser = null;
		}
		if (slidingDrawer != null && slidingDrawer.isOpened()) {
			slidingDrawer.close();
		}
	}

	/**
	 * Told by the playback receiver whenever the service starts or stops playing.
	 */
	final void onPlaybackStateChanged(boolean playing) {
		// Stores the flag on the engine, which isPlaying reads later in onDestroy.
		engine.playing = playing;
	}

	/**
	 * The theme is applied only when the activity is created, so a changed night mode recreates it.
	 */
	final void refreshReader() {
		recreate();
	}

	@Override
	public void onBackPressed() {
		// While pages are loading or before the pager exists, back is consumed and only a wait
		// message is shown.
		if (PagerManager.loading || pageAdapter == null) {
			MessageHelper.showSuccess(getString(R.string.progress_wait));
			return;
		}

		// An open popup menu closes first, then the content drawer; the activity finishes only
		// when neither is open.
		if (menuCloser != null) {
			menuCloser.run();
			menuCloser = null;
		} else {
			MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.reader_content_drawer);
			if (drawer.isOpened()) {
				drawer.close();
			} else {
				finish();
				overridePendingTransition(R.anim.push_null, R.anim.push_up_in);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Profile 0 selects the light theme and 1 the dark one. Any other value keeps the default
		// theme, and nightMode is true only for 1.
		int mode = SyncManager.getAccount().colorProfile.get();
		nightMode = mode == 1;
		switch (mode) {
		case 0:
			setTheme(R.style.ReaderForm_Light);
			break;
		case 1:
			setTheme(R.style.ReaderForm_Dark);
			break;
		}

		setContentView(R.layout.reading_content);
		BaseApplication application = (BaseApplication) getApplication();
		// The engine is built once per application process and kept in the application holder, so
		// a recreated activity reuses it; initialize runs after the holder is assigned.
		if (application.holder == null) {
			AppHolder engine = new ReaderView();
			application.holder = new AndroidAppHolder(engine);
			engine.initialize();
		}

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		bookWidget = (BookWidget) findViewById(R.id.book_widget);
		navSlider = (NavSlider) findViewById(R.id.nav_slider);
		overlay = (OverlayWidget) findViewById(R.id.overlay);
		// Reads the shared instances back as concrete types. If they are of other types, the casts
		// throw a ClassCastException.
		engine = (ReaderView) AppHolder.instance;
		reader = (AppContext) AppEnvironment.instance;
		engine.overlay = overlay;

		// Handlers are registered by name, and the engine later runs them by that name, as
		// onDestroy does with togglePlayback.
		engine.addAction("processHyperlink", new LinkClickAction(this,
				engine));
		engine.addAction("updateToc", new TocAction(this, engine));
		engine.addAction("repaintToc", new RefreshListAction(this,
				engine));
		engine.addAction("nextPage", new PageTurnAction(this, engine,
				true));
		engine.addAction("previousPage", new PageTurnAction(this,
				engine, false));
		engine.addAction("goToPosition",
				new SetPageWithSliderAction(this, engine));
		engine.addAction("goToPage",
				new SetPageAction(this, engine));

		engine.addAction("toggleFullScreen",
				new ToggleBarsAction(this, engine));
		// The 16, 18 and 20 here match the dp sizes the settings popup uses to choose its font
		// button.
		engine.addAction("smallFont",
				new ConfirmFontSizeAction(this, engine, 16));
		engine.addAction("normalFont",
				new ConfirmFontSizeAction(this, engine, 18));
		engine.addAction("largeFont",
				new ConfirmFontSizeAction(this, engine, 20));
		engine.addAction("firstLineIndentOne",
				new ConfirmIndentAction(this, engine, 1));
		engine.addAction("firstLineIndentTwo",
				new ConfirmIndentAction(this, engine, 2));

		engine.addAction("repaintBook",
				new RefreshWidgetAction(this, engine));
		engine.addAction("repaintBookmark",
				new RepaintOverlayAction(this, engine));

		// The same action class shows the selection menu with 0 and hides it with 1.
		engine.addAction("showSelectionMenu",
				new SelectionPopupAction(this, engine, 0));
		engine.addAction("hideSelectionMenu",
				new SelectionPopupAction(this, engine, 1));
		engine.addAction("selectionCopy",
				new CopyToClipboardAction(this, engine));
		engine.addAction("selectionShare",
				new ShareAction(this, engine));
		engine.addAction("selectionCorrect", new EmailCorrectionAction(this, engine));
		engine.addAction("selectionSearch", new WebSearchAction(this,
				engine));

		engine.addAction("notifyPagerChanged", new ResetPageAction(
				this, engine));
		engine.addAction("sync", new SyncAction(this, engine));
		engine.addAction("togglePlayback", new TogglePlaybackAction(this, engine));
		engine.addAction("seekToPlayback", new PlaySingleAudioAction(this, engine));
		engine.addAction("handlePlaybackUpdated", new ProgressPageAction(this, engine));
		engine.addAction("handlePlaybackChanged", new PlayNextAudioAction(this, engine));
		engine.addAction("handlePlaybackClosed", new ClearAudioAction(this, engine));
		engine.addAction("goToCurrentAudio", new GoToCurrentAudioAction(this, engine));

		openBook();
		// When opening fails or finishes the activity, the rest of setup is skipped. The bar views
		// then stay null, so updateBars returns early, and onDestroy has no receiver to
		// unregister.
		if (isFinishing() || openFailed) {
			return;
		}

		topBar = findViewById(R.id.reader_content_top);
		bottomBar = findViewById(R.id.reader_content_bottom);
		progressView = findViewById(R.id.reader_content_progress);
		slidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.reader_content_drawer);

		findViewById(R.id.callback_back).setOnClickListener(
				new SettingsMenuClickListener(this));

		TipPopup bookbarPopup = new TipPopup(this, R.layout.reading_popup2, (byte) 0);
		View addBookmarkView = bookbarPopup.getContentView().findViewById(
				R.id.book_bookbars_popup_refresh);
		View bookmarkListView = bookbarPopup.getContentView().findViewById(
				R.id.book_bookbars_popup_collect);
		View removeBookmarkView = bookbarPopup.getContentView().findViewById(
				R.id.book_bookbars_popup_uncollect);
		View noBookmarksView = bookbarPopup.getContentView().findViewById(
				R.id.book_bookbars_popup_collections);

		// The bookmark button gets all four popup views, so its listener can choose among them.
		findViewById(R.id.callback_collect).setOnClickListener(
				new BookmarkPopupClickListener(this, bookbarPopup,
						addBookmarkView, bookmarkListView, removeBookmarkView, noBookmarksView));
		addBookmarkView.setOnClickListener(new AddBookmarkListener(this,
				bookbarPopup));
		bookmarkListView.setOnClickListener(new OpenBookmarksListener(this,
				bookbarPopup));
		removeBookmarkView.setOnClickListener(new DeleteBookmarkListener(this,
				bookbarPopup));

		findViewById(R.id.callback_menu).setOnClickListener(
				new CloseReadingListener(this));

		ImageView syncView = (ImageView) findViewById(R.id.book_bookbars_sync);
		Drawable syncDrawable = syncView.getDrawable();
		// Spins the sync icon about its centre once per second at constant speed, repeating until
		// stopped.
		Animation syncAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		syncAnimation.setRepeatCount(Animation.INFINITE);
		syncAnimation.setInterpolator(new LinearInterpolator());
		syncAnimation.setRepeatMode(Animation.RESTART);
		syncAnimation.setDuration(1000);

		syncView.setOnClickListener(new SyncClickListener(this, syncView,
				syncDrawable, syncAnimation));

		TipPopup popup = new TipPopup(this, R.layout.reading_popup3, (byte) 0);
		View currentView = popup.getContentView().findViewById(
				R.id.audio_current);
		View volumeView = popup.getContentView().findViewById(R.id.audio_volume);

		// A tap on the loading view goes to the toolbar listener.
		progressView.setOnClickListener(new ToolbarClickListener(this));

		ImageView playIcon = (ImageView) currentView
				.findViewById(android.R.id.icon);
		TextView playLabel = (TextView) currentView
				.findViewById(android.R.id.text1);

		// The audio popup's two entries and the toolbar audio button share one popup. The play
		// icon and label are handed to both play listeners so either can update them.
		volumeView.setOnClickListener(new CurrentAudioClickListener(this,
				popup));
		currentView.setOnClickListener(new PlaybackToggleClickListener(this,
				popup, playIcon, playLabel));
		findViewById(R.id.callback_audio).setOnClickListener(
				new PlaybackButtonClickListener(this, playIcon, playLabel,
						popup));

		// Each animation is loaded once here and reused by every call to updateBars.
		drawerShowAnim = AnimationUtils.loadAnimation(this, R.anim.drawer_show);
		drawerShowAnim.setAnimationListener(new HideDrawerAnimationListener(this));
		drawerHideAnim = AnimationUtils.loadAnimation(this, R.anim.drawer_hide);
		drawerHideAnim.setAnimationListener(new ShowDrawerAnimationListener(this));
		topHideAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		topHideAnim.setAnimationListener(new ShowTopBarAnimationListener(
				this));
		bottomHideAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		bottomHideAnim.setAnimationListener(new ShowBottomBarAnimationListener(this));

		topShowAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		topShowAnim.setAnimationListener(new HideTopBarAnimationListener(
				this));
		bottomShowAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		bottomShowAnim.setAnimationListener(new HideBottomBarAnimationListener(this));

		// One receiver instance listens for all four playback broadcasts, so the single
		// unregisterReceiver in onDestroy removes every filter.
		playbackReceiver = new PlaybackReceiver(this);
		IntentFilter changeFilter = new IntentFilter(
				"tc.tangcha.book.playback.CHANGE");
		IntentFilter updateFilter = new IntentFilter(
				"tc.tangcha.book.playback.UPDATE");
		IntentFilter errorFilter = new IntentFilter(
				"tc.tangcha.book.playback.ERROR");
		IntentFilter closeFilter = new IntentFilter(
				"tc.tangcha.book.playback.CLOSE");
		registerReceiver(playbackReceiver, changeFilter);
		registerReceiver(playbackReceiver, updateFilter);
		registerReceiver(playbackReceiver, errorFilter);
		registerReceiver(playbackReceiver, closeFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Playback still running when the screen is destroyed is stopped through the registered
		// togglePlayback action.
		if (engine != null && engine.isPlaying()) {
			engine.runAction("togglePlayback");
		}

		if (playbackReceiver != null) {
			unregisterReceiver(playbackReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key-down events are handled, and only once the pager exists and is not loading;
		// everything else goes to the default handling.
		if (event.getAction() != KeyEvent.ACTION_DOWN
				|| PagerManager.loading
				|| pageAdapter == null) {
			return super.onKeyDown(keyCode, event);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key toggles the bars and consumes the event.
			updateBars(0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		CacheFile newFile = getBookFile(intent);
		CacheFile currentFile = getBookFile(getIntent());
		// A new intent is acted on only when both books resolve and their paths differ; a missing
		// path or the same book leaves this activity as it is.
		if (newFile != null && currentFile != null
				&& !newFile.getPath().equals(currentFile.getPath())) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			finish();
			// Finishes without a transition and starts the new book 500 ms later from the delayed
			// runnable.
			handler.postDelayed(new StartActivityRunnable(this, intent), 500);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		a_2.b(this);
		// Registers this activity with MessageHelper each time it comes back to the front.
		MessageHelper.setActivity(this);
	}
}
