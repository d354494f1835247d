/*
 * Shows one store's details: a collapsing app bar with a backdrop photo, a tab strip over a
 * ViewPager of four child fragments (info, opening hours, reviews, promotions) and a floating
 * button for adding a review. load() asks the host activity, which must implement DataSource, for
 * the store once. It then replays the store through a BehaviorSubject to every subscriber,
 * including this fragment's own view setup and the add button. Tapping the expanded toolbar hands
 * the photos list to PhotoViewer, which positions itself against the backdrop through
 * getPlaceForPhoto and calls fadeInPhotoView on close. The button's visibility is recomputed on
 * page change, on nested scroll and when a tab registers or withdraws through the FabHost
 * callbacks.
 */
package app.menu.items;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.base.activity.DataSource;
import app.shop.mobile.client.base.fragment.BaseFragment;
import app.core.analytics.Analytics;
import app.core.ui.DimensionUtils;
import app.core.error.ErrorMessages;
import app.core.util.ImageLoader;
import app.core.util.IntentUtils;
import app.order.modifier.StoreMenuSource;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.FabHost;
import com.mirotra.customer.core.common.views.ImageReceiver;
import com.mirotra.customer.core.common.views.PhotoViewer;
import com.mirotra.customer.R;
import com.mirotra.customer.core.store.network.model.ImageInfo;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.schedulers.Schedulers;

public class StoreFragment extends BaseFragment implements StoreMenuSource,
        FabHost,
        PhotoViewer.PhotoViewerListener {

    private static final String TAG = "StoreFragment";

    /**
     * Matches the third TabInfo added in onCreate, the reviews tab; shouldShowFab allows the
     * button only at this position.
     */
    public static final int REVIEWS_TAB_POSITION = 2;


    /**
     * Each entry supplies a tab's title and icon and makes its page fragment on demand; its index
     * in tabs is its page position.
     */
    abstract static class TabInfo {
        private final CharSequence title;
        private final int iconRes;

        TabInfo(CharSequence title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        CharSequence getTitle() {
            return title;
        }

        abstract Fragment createFragment();
    }

    /**
     * The order of this list is the pager and tab order; onCreate fills it once.
     */
    private List<TabInfo> tabs = new ArrayList<>();

    private StoreDetails store;
    /**
     * Replays the most recent store to each new subscriber; load() replaces it after an error so a
     * later call can start over.
     */
    private rx.subjects.BehaviorSubject<StoreDetails> storeSubject;
    /**
     * True from the moment a request starts; only an error sets it back to false, so after a
     * success this fragment instance never fetches the store again.
     */
    private boolean loadingStore;

    class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private int getIconRes(int position) {
            TabInfo tabInfo = tabs.get(position);
            return tabInfo.getIconRes();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tabInfo = tabs.get(position);
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet,
            // so each page fragment is built once and then reused.
            return tabInfo.createFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabInfo tabInfo = tabs.get(position);
            return tabInfo.getTitle();
        }

        public View createTabView(int position) {
            View view = LayoutInflater.from(StoreFragment.this.getContext()).inflate(R.layout.common_ui_tab, null);
            TextView titleView = view.findViewById(R.id.tabTitle);
            ImageView iconView = view.findViewById(R.id.tabIcon);

            titleView.setText(this.getPageTitle(position));
            iconView.setImageResource(this.getIconRes(position));

            return view;
        }
    }

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton addButton;
    private TabsPagerAdapter pagerAdapter;
    private PageChangeListener pageChangeListener;
    /**
     * Tab indexes that have asked for the add button through onFabTabAdded and have not since
     * withdrawn.
     */
    private Set<Integer> fabTabs;

    ImageView backdrop;
    private com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar;
    TextView placeholderText;
    /**
     * Photos passed to PhotoViewer: first only the main image, then, once the store repository
     * answers, the related images with the main one in front.
     */
    private List<ImageInfo> photos;
    /**
     * The index the viewer opens at; loadBackdrop resets it to 0 and fadeInPhotoView sets it to
     * the photo the viewer closed on.
     */
    private int currentPhotoIndex;
    private PhotoViewer.PhotoPlace photoTransition;
    /**
     * Kept current by AppBarOffsetListener; while true, toolbar taps do not open the viewer.
     */
    private boolean collapsed;

    public static Fragment newInstance() {

        Fragment sf = new StoreFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.restaurants_f);

        sf.setArguments(bundle);

        return sf;
    }

    private void onAddButtonClick() {
        // Because load() replays the stored value, an already loaded store opens the add-review
        // screen at once; otherwise the click waits for the request.
        load()
                .subscribe(store -> IntentUtils.openAddReview(getActivity(), store.storeId),
                        error -> showError(ErrorMessages.fromThrowable(error, this)));
    }

    private void fadeInPhotoView(ImageInfo imageInfo) {
        // Runs as the viewer's onCloseAction with the photo it closed on; a photo not found in the
        // list falls back to index 0.
        currentPhotoIndex = photos.indexOf(imageInfo);
        if (currentPhotoIndex < 0) {
            currentPhotoIndex = 0;
        }

        RequestCreator request = ImageLoader.loadImage(imageInfo.url, 234, true);
        request.placeholder(R.color.transparent);
        request.noFade();
        request.into(backdrop);
        backdrop.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // Brings the tab strip and toolbar back from the zero alpha that openPhotoViewer faded
        // them to.
        set.playTogether(ObjectAnimator.ofFloat(tabLayout, "alpha", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(toolbar, "alpha", 0.0F, 1.0F));
        set.setDuration(200L);
        set.start();

        // After the 200 ms fade, locks the orientation back to sensor portrait; the null check
        // covers a fragment detached in the meantime.
        new Handler().postDelayed(() -> {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }, 200L);
    }

    private void selectTab(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            // Must run after the custom views are set, as onViewCreated does, because the tab's
            // custom view is dereferenced here.
            tab.getCustomView().setSelected(true);
            tab.select();
        }
    }

    private void updateFabForTab(int index) {
        if (shouldShowFab(index)) {
            // If the button is already showing, hideFab hides it and shows it again instead of
            // leaving it as is.
            if (addButton.isShown()) {

                hideFab();
            } else
                addButton.show();
        } else {

            // Ends INVISIBLE, the same state FabScrollBehavior leaves a hidden button in.
            addButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            });

        }

    }

    private boolean shouldShowFab(int tabIndex) {
        // All three must hold: the tab is registered in fabTabs, it is the reviews position and
        // the user is logged in. For example, index 0 in fabTabs with a logged-in user still gives
        // false.
        return fabTabs.contains(tabIndex) && tabIndex == REVIEWS_TAB_POSITION && AuthHelper.isLoggedIn();
    }

    private void openPhotoViewer() {
        // Reached only from the toolbar click, which has checked that the store image has a url
        // and that the backdrop holds a BitmapDrawable, as the cast below needs.
        photoTransition = new PhotoViewer.PhotoPlace();

        int[] location = new int[2];
        backdrop.getLocationInWindow(location);
        photoTransition.viewX = location[0];
        photoTransition.viewY = location[1];
        photoTransition.parentView = collapsingToolbar;
        photoTransition.imageReceiver = new ImageReceiver(backdrop, false);
        photoTransition.thumb = ((BitmapDrawable) backdrop.getDrawable()).getBitmap();
        photoTransition.radius = 0;


        Rect rect = new Rect();
        backdrop.getDrawingRect(rect);

        Drawable drawable = backdrop.getDrawable();
        float scaleY = (float) drawable.getBounds().height() / drawable.getBounds().width();

        // extend the draw region so the image keeps its aspect ratio
        int dh = 0;
        int dw = 0;
        // Example: a 400x300 drawable (0.75) in a 1080x600 view (about 0.556) is relatively
        // taller, so dh = (0.75*1080 - 600)/2 = 105 and the region grows 105 px above and below; a
        // 400x200 drawable (0.5) takes the else branch with dw = (600/0.5 - 1080)/2 = 60. Negative
        // results are clamped to 0.
        if (scaleY > (float) rect.height() / rect.width()) {
            dh = Math.max((int) (scaleY * rect.width() - rect.height()) / 2, 0);
        } else {
            dw = Math.max((int) (rect.height() / scaleY - rect.width()) / 2, 0);
        }
        rect.set(rect.left - dw, rect.top - dh, rect.right + dw, rect.bottom + dh);
        photoTransition.setDrawRegion(rect);
        // The clip additions equal the extension on each side: 105 above and below and 0 left and
        // right in the first example.
        photoTransition.clipTopAddition = dh;
        photoTransition.clipBottomAddition = dh;
        photoTransition.clipLeftAddition = dw;
        photoTransition.clipRightAddition = dw;
        photoTransition.onCloseAction = imageInfo -> fadeInPhotoView(imageInfo);

        // After 140 ms, with the viewer already opened below, the backdrop is hidden, the tab
        // strip and toolbar fade out over 200 ms and any orientation is allowed; fadeInPhotoView
        // undoes all three.
        backdrop.postDelayed(() -> {
            backdrop.setVisibility(View.INVISIBLE);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(tabLayout, "alpha", 1.0F, 0.0F),
                    ObjectAnimator.ofFloat(toolbar, "alpha", 1.0F, 0.0F));
            set.setDuration(200L);
            set.start();

            Activity activity = this.getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }, 140L);
        photoTransition.imageReceiver.setImage(store.image.url,
                true,
                getView().getWidth(), false);
        PhotoViewer photoView = PhotoViewer.getInstance();
        photoView.setParentActivity(getActivity());
        // Opens at currentPhotoIndex over the photos list, with this fragment as the listener that
        // answers getPlaceForPhoto.
        photoView.openPhoto(this, currentPhotoIndex, photos, true);
    }

    private void loadBackdrop(ImageInfo image) {
        // The backdrop now shows the main image, which is first in photos, so the viewer index
        // goes back to 0.
        currentPhotoIndex = 0;
        if (image != null && image.url != null) {
            RequestCreator request = ImageLoader.loadImage(image.url, 234, true);
            request.placeholder(R.color.transparent);
            request.into(backdrop);
        } else {
            // A missing image or url clears the backdrop, and the toolbar click then does not open
            // the viewer.
            backdrop.setImageDrawable(null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void initViews(View root) {

        tabLayout = (TabLayout) findView(R.id.sliding_tabs);
        viewPager = (ViewPager) findView(R.id.viewpager);
        toolbar = (Toolbar) findView(R.id.main_toolbar);

        addButton = (FloatingActionButton) findView(R.id.addButton);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) addButton.getLayoutParams();
        // Attaches FabScrollBehavior, which hides the button when nested content scrolls down.
        lp.setBehavior(new FabScrollBehavior());
        addButton.setLayoutParams(lp);

        backdrop = (ImageView) findView(R.id.main_backdrop);
        placeholderText = (TextView) findView(R.id.store_placeholderText);
        collapsingToolbar = (com.google.android.material.appbar.CollapsingToolbarLayout) findView(R.id.collapsingToolbar);

        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.store_appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
        toolbar.setOnClickListener(v -> {
            // Opens the viewer only with the app bar expanded, the store loaded and a bitmap in
            // the backdrop, since openPhotoViewer casts the drawable to BitmapDrawable.
            if (!collapsed && store != null) {
                ImageInfo storePhoto = store.image;
                if (storePhoto != null && storePhoto.url != null
                        && backdrop.getDrawable() != null && backdrop.getDrawable() instanceof BitmapDrawable) {
                    openPhotoViewer();
                }
            }
        });

        setClickListener(R.id.addButton, v -> onAddButtonClick());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storeSubject = rx.subjects.BehaviorSubject.create();

        fabTabs = new HashSet<>();

        // Added in page order: 0 info, 1 opening hours, 2 reviews, 3 promotions;
        // REVIEWS_TAB_POSITION depends on this order.
        tabs.add(new TabInfo(getString(R.string.restaurantInfoLabel), R.drawable.ic_tab_details) {
            Fragment createFragment() {
                return StoreInfoFragment.newInstance();
            }
        });
        tabs.add(new TabInfo(getString(R.string.store_opened_tab), R.drawable.ic_tab_hours) {
            Fragment createFragment() {
                return StoreOpenHoursFragment.newInstance();
            }
        });
        tabs.add(new TabInfo(getString(R.string.restaurantReviewsLabel), R.drawable.ic_tab_feedback) {
            Fragment createFragment() {
                return StoreReviewsFragment.newInstance();
            }
        });
        tabs.add(new TabInfo(getString(R.string.store_promo_tab), R.drawable.ic_tab_promo) {
            Fragment createFragment() {
                return StorePromoFragment.newInstance();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.store.details.common");

        // set toolbar
        getDrawerActivity().setToolbar(toolbar);

        // The host activity must implement DataSource; an empty or null name leaves the title and
        // placeholder as they are until the store arrives.
        String storeName = ((DataSource) getActivity()).getStoreName();
        if (!TextUtils.isEmpty(storeName)) {
            getActivity().setTitle(storeName);
            placeholderText.setText(storeName.substring(0, 1));
        }

        int pageMargin = (int) DimensionUtils.dpToPx(getActivity(), 32);
        viewPager.setPageMargin(pageMargin);

        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every tab page alive whichever one is selected: from
        // page 0 pages 1 to 3 stay, and from page 3 pages 0 to 2.
        viewPager.setOffscreenPageLimit(3);

        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);

        // setupWithViewPager creates the tabs from the adapter's titles; the loop then gives each
        // an icon-and-title view, which selectTab(0) needs.
        tabLayout.setupWithViewPager(viewPager);
        for (int tabIndex = 0; tabIndex < tabLayout.getTabCount(); tabIndex++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(tabIndex));
            }
        }
        selectTab(0);

        // The result is observed on the main thread, where the views it updates must be touched.
        addSubscription(load()
                .subscribeOn(Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((StoreDetails store) -> {
                            // set page title
                            getActivity().setTitle(store.name);
                            placeholderText.setText(TextUtils.isEmpty(store.name) ? "" : store.name.substring(0, 1));

                            // set backdrop
                            loadBackdrop(store.image);
                            photos = new ArrayList<>();
                            photos.add(store.image);

                            // replace with the full photo list, main image first
                            addSubscription(Application.getComponent().getStoreRepository().getStore(store.storeId)
                                    .subscribe(details -> {
                                        // Example: related [A, M, B] with main image M becomes [A,
                                        // B] after the remove and [M, A, B] after the insert; if M
                                        // is not among them, the remove does nothing and M is
                                        // simply put first.
                                        photos.clear();
                                        photos.addAll(details.relatedImages);
                                        photos.remove(details.image);
                                        photos.add(0, details.image);
                                    }, error -> showError(ErrorMessages.fromThrowable(error, this))));
                        },
                        error -> showError(ErrorMessages.fromThrowable(error, this))));
    }

    // hides the button and shows it again once it is hidden
    protected void hideFab() {
        addButton.clearAnimation();
        addButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                addButton.show();
            }
        });
    }

    @Override
    public void onFabTabHidden(int tabIndex) {
        // Set has no index-based remove, so the int is boxed and removed as a value; with it gone,
        // shouldShowFab is false and updateFabForTab hides the button whatever page is showing.
        fabTabs.remove(tabIndex);
        updateFabForTab(tabIndex);
    }

    @Override
    public void onFabTabRemoved(int tabIndex) {
        fabTabs.remove(tabIndex);
        updateFabForTab(tabIndex);
    }

    @Override
    public void onFabTabAdded(int tabIndex) {
        fabTabs.add(tabIndex);
        // A tab that is not on screen only records itself; onPageSelected updates the button when
        // the user reaches that tab.
        if (viewPager.getCurrentItem() == tabIndex) {
            updateFabForTab(tabIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // only successful results are passed on to the child fragments
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        List<Fragment> activeFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : activeFragments) {
            // Every child fragment receives each successful result, so each must ignore request
            // codes it did not start.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public rx.Observable<StoreDetails> load() {
        return rx.Observable.create(subscriber -> {

            // A subject that has errored hands every new subscriber the old error, so a fresh one
            // is made; loadingStore is already false after an error, so this call requests again.
            if (storeSubject.hasThrowable()) {
                storeSubject = rx.subjects.BehaviorSubject.create();
            }
            storeSubject.subscribe(subscriber);

            // the store is requested once and shared with all subscribers
            if (!loadingStore) {
                loadingStore = true;

                ((DataSource) getActivity()).getStoreObservable().subscribeOn(Schedulers.computation())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(store -> {
                            // Set before onNext, so subscribers and the toolbar click see the same
                            // store; the source's completion is not forwarded, so the subject
                            // never completes.
                            this.store = store;
                            storeSubject.onNext(store);
                        }, error -> {
                            loadingStore = false;
                            storeSubject.onError(error);
                        });
            }
        });
    }

    public void updatePhotoAtIndex(int index) {

    }

    public boolean cancelButtonPressed() {
        return false;
    }

    public int getSelectedCount() {
        return 0;
    }

    public Bitmap getThumbForPhoto(int index) {
        return null;
    }

    public boolean isPhotoChecked(int index) {
        return false;
    }

    public void setPhotoChecked(int index) {

    }

    public void willHidePhotoViewer() {

    }

    public boolean allowCaption() {
        return false;
    }

    public void sendButtonPressed(int index) {

    }

    public PhotoViewer.PhotoPlace getPlaceForPhoto(int index) {
        // Every in-range index gets the same place, the backdrop; an out-of-range index gives
        // null.
        if (index < photos.size() && index > -1) {
            int[] location = new int[2];

            backdrop.getLocationInWindow(location);
            // Refreshes the PhotoPlace built in openPhotoViewer, which must have run first, with
            // the backdrop's current position and bitmap; the draw-region math is the same as
            // there.
            photoTransition.viewX = location[0];
            photoTransition.viewY = location[1];
            photoTransition.parentView = collapsingToolbar;
            photoTransition.thumb = ((BitmapDrawable) backdrop.getDrawable()).getBitmap();
            photoTransition.radius = 0;
            Rect rect = new Rect();
            backdrop.getDrawingRect(rect);
            Drawable drawable = backdrop.getDrawable();
            float scaleY = (float) drawable.getBounds().height() / drawable.getBounds().width();
            int dh = 0;
            int dw = 0;
            if (scaleY > (float) rect.height() / rect.width()) {
                dh = Math.max((int) (scaleY * rect.width() - rect.height()) / 2, 0);
            } else {
                dw = Math.max((int) (rect.height() / scaleY - rect.width()) / 2, 0);
            }
            rect.set(rect.left - dw, rect.top - dh, rect.right + dw, rect.bottom + dh);
            photoTransition.setDrawRegion(rect);
            photoTransition.clipTopAddition = dh;
            photoTransition.clipBottomAddition = dh;
            photoTransition.clipLeftAddition = dw;
            photoTransition.clipRightAddition = dw;
            return photoTransition;
        }
        return null;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            updateFabForTab(position);
        }

    }

    public boolean scaleToFill() {
        return false;
    }

    public void willSwitchFromPhoto(int index) {

    }

    private class FabScrollBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {


        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                // Ends INVISIBLE, not GONE: the coordinator passes no nested scroll to a GONE view.
                child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                // Scrolling back up does not simply show the button; updateFabForTab decides from
                // the selected tab, so the button returns only where shouldShowFab allows.
                updateFabForTab(tabLayout.getSelectedTabPosition());
            }
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout layout, FloatingActionButton child, View target, View directTargetChild, int axes, int type) {
            // Accepts nested scrolls on every axis; horizontal ones give dyConsumed 0 and match
            // neither branch above.
            return true;
        }
    }

    class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            // verticalOffset is 0 when fully expanded and negative while collapsing. Example: a
            // height of 600 and an offset of -450 leave 150 px visible; with a scrim trigger of
            // 200, collapsed becomes true.
            collapsed = (collapsingToolbar.getHeight() + verticalOffset) < collapsingToolbar.getScrimVisibleHeightTrigger();
        }
    }
}
