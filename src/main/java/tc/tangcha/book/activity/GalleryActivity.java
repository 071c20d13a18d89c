/*
 * Pages through the pages of every chapter of the open book in a pager, starting at the chapter
 * given by the "GalleryIndex" extra. All chapters' children are flattened into one synchronized
 * list, so each pager position maps to one page across chapters. onPageSelected finds the chapter
 * that holds the page in order to show its title. After the first layout, a title longer than two
 * lines gets a collapse button and slide animations that hide all but two lines. The position
 * survives configuration changes through onRetainNonConfigurationInstance.
 */
package tc.tangcha.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tc.tangcha.book.R;
import tc.tangcha.book.adapter.GalleryPagerAdapter;
import tc.tangcha.book.widget.Callback;
import tc.tangcha.book.widget.GalleryViewPager;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.model.book.BookNode;
import tc.tangcha.model.book.Page;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.util.ScreenUtils;

public class GalleryActivity extends Activity implements OnPageChangeListener, OnGlobalLayoutListener, Callback {
    TextView titleView;
    /**
     * The chapter picked by the extra; it is the fallback title source when no chapter contains
     * the page.
     */
    BookNode chapter;
    /**
     * The flattened pages of all chapters in chapter order, indexed by pager position.
     */
    List pages;
    private GalleryViewPager pager;
    private PagerAdapter adapter;
    /**
     * The title panel starts expanded, and the collapse setup sets this again.
     */
    boolean expanded = true;
    /**
     * The last selected position, returned across configuration changes.
     */
    int currentPage = 0;

    /**
     * The pager calls this when it is scrolled past the first page, as registered in onCreate; it
     * closes with the gallery fade.
     */
    @Override
    public final void onAction() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.gallery_fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.gallery_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate but before setContentView, so it still applies to the layout.
        setTheme(R.style.DialogTheme);
        overridePendingTransition(R.anim.slide_in_left, R.anim.gallery_fade_in);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_gallery);

        Intent intent = getIntent();
        int index = intent.getIntExtra("GalleryIndex", -1);
        // Without an index, or with no reader, only the layout is set up and the fields stay null.
        if (index == -1) {
            return;
        }

        ReaderView reader = (ReaderView) AppHolder.instance;
        if (reader == null) {
            return;
        }

        // currentBook.listeners is read as the list of chapter BookNodes, so index must lie within
        // it.
        chapter = (BookNode) reader.currentBook.listeners.get(index);
        pager = (GalleryViewPager) findViewById(R.id.viewpager);
        titleView = (TextView) findViewById(R.id.title);

        ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
        // onGlobalLayout needs the title's laid-out line count, so setup waits for the first
        // layout pass.
        vto.addOnGlobalLayoutListener(this);

        pages = Collections.synchronizedList(new ArrayList<Page>());
        int startPosition = 0;
        Integer target = (Integer) getLastNonConfigurationInstance();
        // After a configuration change, the retained position wins over the chapter start.
        if (target != null) {
            startPosition = target;
        }
        int chapterIndex = 0;
        for (BookNode p : (List<BookNode>) reader.currentBook.listeners) {
            // Records the flattened offset where the chosen chapter begins: with chapters of 3 and
            // 5 pages and index 1, startPosition = 3.
            if (chapterIndex == index && target == null) {
                startPosition = pages.size();
            }
            pages.addAll(p.children);
            chapterIndex += 1;
        }
        adapter = new GalleryPagerAdapter(this, pages);

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        pager.setOnScrollOverFirstPageListener(this);

        pager.setPageMargin(ScreenUtils.dpToPx(30));
        pager.setCurrentItem(startPosition);
        // Called directly so the title is set for the start page.
        this.onPageSelected(startPosition);

        final View container = findViewById(R.id.gallery_container);
        container.setClickable(true);
        container.setOnClickListener(new GalleryCloseClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageHelper.onActivityDestroyed(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Unregisters first so this setup runs only once.
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        final View detailContainer = findViewById(R.id.detail_container);
        final View collapseBtn = findViewById(R.id.collapse);
        final TextView tv = (TextView) findViewById(R.id.title);
        final Layout layout = tv.getLayout();
        // A title of two lines or fewer fits without collapsing, so the button is hidden.
        if (layout.getLineCount() <= 2) {
            collapseBtn.setVisibility(View.GONE);
        } else {

            // collapseRotation goes with the collapse button to the collapse animation's listener,
            // and expandRotation to the expand one's.
            final RotateAnimation expandRotation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            final RotateAnimation collapseRotation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            // fillAfter keeps the arrow at its end angle after each rotation.
            expandRotation.setFillAfter(true);
            expandRotation.setDuration(300);
            expandRotation.setInterpolator(new AccelerateDecelerateInterpolator());
            collapseRotation.setFillAfter(true);
            collapseRotation.setDuration(300);

            // Collapsed, only the first two lines of the title stay visible
            final float visibleHeight = tv.getTop() + tv.getLineHeight() * 2;
            // How far the container slides down to hide the rest, clamped at 0. With top 20, line
            // height 40 and container height 300, visibleHeight = 100 and slideDistance = 200.
            final float slideDistance = Math.max(0, detailContainer.getHeight() - visibleHeight);

            // Slides the panel down by slideDistance and holds it there; expandAnimation slides it
            // back up from that offset.
            final Animation collapseAnimation = new TranslateAnimation(0, 0, 0, slideDistance);
            collapseAnimation.setFillAfter(true);
            collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            collapseAnimation.setDuration(400);
            collapseAnimation.setAnimationListener(new GalleryAnimationStartListener(this, collapseBtn, collapseRotation));

            final Animation expandAnimation = new TranslateAnimation(0, 0, slideDistance, 0);
            expandAnimation.setFillAfter(true);
            expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            expandAnimation.setDuration(400);
            expandAnimation.setAnimationListener(new GalleryAnimationStartListener(this, collapseBtn, expandRotation));

            // Clicking the panel hands both animations to the toggle listener.
            detailContainer.setOnClickListener(new GalleryToggleClickListener(this, detailContainer,
                    collapseAnimation, expandAnimation));
            expanded = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position must lie within pages, or get throws.
        Page page = (Page) pages.get(position);
        if (page != null) {
            currentPage = position;
            BookNode owner = chapter;
            // Scans every chapter, so a page found in several ends up with the last one; if none
            // holds it, the start chapter stays.
            for (BookNode p : (List<BookNode>) ((ReaderView) AppHolder.instance).currentBook.listeners)
                if (p.children.contains(page)) owner = p;
            // A null or empty page title falls back to the owning chapter's title.
            titleView.setText(page.title == null || page.title.length() == 0 ? owner.title : page.title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MessageHelper.setActivity(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Boxed to an Integer and read back by getLastNonConfigurationInstance in onCreate.
        return currentPage;
    }
}
