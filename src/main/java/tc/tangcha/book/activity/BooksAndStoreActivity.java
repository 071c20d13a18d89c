/*
 * Hosts the bookshelf and the store as two tabs that share one container, switched by a radio
 * group in the title bar. The shelf fragment is placed first. Picking the store tab pushes a new
 * StoreFragment onto the back stack, and picking the shelf tab pops it. Layout and checked-change
 * listeners move a title indicator under the buttons. A "StoreView" intent extra makes the store
 * tab checked at start.
 */
package tc.tangcha.book.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;

import com.umeng.analytics.MobclickAgent;

import tc.tangcha.book.R;
import tc.tangcha.book.fragment.BookshelfFragment;
import tc.tangcha.book.fragment.StoreFragment;
import tc.tangcha.book.widget.RadioLinearLayout;
import tc.tangcha.library.android.click.MessageHelper;

public class BooksAndStoreActivity extends BookBaseActivity {
    @Override
    protected final void onLayoutChanged(int buttonId) {
        if (buttonId == R.id.btn1) {
            hideMenu();
            // Pops the store transaction so the container returns to the bookshelf; with an empty
            // back stack nothing changes.
            getSupportFragmentManager().popBackStack();
        } else {
            StoreFragment fragment = new StoreFragment();
            // A "StoreView" extra (the update notification) picks the store tab once.
            fragment.setArguments(getIntent().getExtras());
            getIntent().removeExtra("StoreView");
            hideMenu();
            // Each store opening adds a back-stack entry named after the fragment class, which the
            // shelf tab later pops.
            getSupportFragmentManager()
            .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left,
                            R.anim.nope,
                            R.anim.hold,
                            R.anim.nope)
                    .replace(R.id.container, fragment)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_books);
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The shelf is the base content and is not on the back stack, so popping the store always
        // lands on it.
        transaction.replace(R.id.container, new BookshelfFragment());
        transaction.commit();

        titleView.setVisibility(View.GONE);
        final View titleContainer = rootView.findViewById(R.id.title_container);
        final View titleIndicator = rootView.findViewById(R.id.title_indicator);
        final RadioLinearLayout top = (RadioLinearLayout) rootView.findViewById(R.id.rg_title);
        final View storeButton = top.findViewById(R.id.btn2);
        final View shelfButton = top.findViewById(R.id.btn1);
        ViewTreeObserver vto = shelfButton.getViewTreeObserver();
        // The indicator and the shelf button go to a global-layout listener, since their sizes are
        // known only after layout.
        vto.addOnGlobalLayoutListener(new LayoutCenterListener(this, titleIndicator, shelfButton));
        titleContainer.setVisibility(View.VISIBLE);

        // The listener is cleared before btn1 is checked, so this first check reaches no listener;
        // it is then set for later changes.
        top.setOnCheckedChangeListener(null);
        top.check(R.id.btn1);
        top.setOnCheckedChangeListener(new SlideIndicatorListener(this, titleIndicator, storeButton));
        showPopupMenu(R.id.settings, R.id.share, R.id.feedback);
        // This check happens after the listener is set, so it goes through SlideIndicatorListener
        // like a user tap.
        if (getIntent().hasExtra("StoreView"))
            top.check(R.id.btn2);
    }

    /**
     * Hides the title-bar views with these ids.
     */
    public final void hideMenuItems(int... ids) {
        // Each id must exist under rootView, or findViewById returns null and this throws.
        for (int id : ids) {
            rootView.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Back with no page left in the store returns to the bookshelf tab.
     */
    public final void handleBack() {
        ((RadioLinearLayout) rootView.findViewById(R.id.rg_title)).check(R.id.btn1);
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
}
