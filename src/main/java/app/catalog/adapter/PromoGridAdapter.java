/*
 * Builds a store home grid from an optional full-width promo carousel row followed by one cell per
 * menu category. update filters the categories, stores the promos and tenant, and makes a new
 * PromoPagerAdapter. getItemViewType, getItemCount, the span lookup and onBindViewHolder all
 * derive the same row layout from whether the promo list is non-empty. The ViewType enum ties each
 * type id to its layout, span width and holder class. The carousel holder runs an AutoScroller
 * that fake-drags the ViewPager every few seconds until the pager is touched.
 */
package app.catalog.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.store.menu.controller.StoreMenuPresenter;

import app.core.view.BaseViewHolder;
import app.core.util.ImageLoader;
import com.mirotra.customer.core.promo.listeners.PromoClickListener;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.ImageLoadCallback;
import com.mirotra.customer.core.promo.network.model.PromoCampaign;
import com.mirotra.customer.core.store.network.model.ImageInfo;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.Tenant;
import com.mirotra.customer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PromoGridAdapter extends RecyclerView.Adapter<PromoGridAdapter.GridItemViewHolder> {
    /**
     * Length in milliseconds of one automatic page animation.
     */
    public static final int SCROLL_DURATION_MS = 300;
    /**
     * Pause in milliseconds before the first automatic page change and between later ones.
     */
    public static final int AUTO_SCROLL_DELAY_MS = 3000;
    /**
     * Null until update runs; until then getItemCount counts only the promo row.
     */
    private List<MenuCategory> categories;
    private List<PromoCampaign> promos;
    private Tenant tenant;
    private StoreMenuPresenter clickListener;
    private Context context;
    private final PromoClickListener promoListener;
    /**
     * Replaced by a new instance on every update. The pager holder compares against it by identity
     * to know when to reset its pager.
     */
    private PromoPagerAdapter pagerAdapter;

    public PromoGridAdapter(Context context, PromoClickListener promoListener, StoreMenuPresenter clickListener) {
        this.promoListener = promoListener;
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Both row kinds share one bind signature. The promo row receives a null category, and the
     * category row ignores promos and tenant.
     */
    public static abstract class GridItemViewHolder extends BaseViewHolder {

        GridItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(MenuCategory category, List<PromoCampaign> promos, Tenant tenant);
    }

    public static class CategoryViewHolder extends GridItemViewHolder {

        TextView label;
        ImageView image;
        TextView placeholder;
        private MenuCategory category;

        CategoryViewHolder(View view, StoreMenuPresenter clickListener) {
            super(view);

            // The click reads the category field at click time, so a recycled cell reports the
            // category it shows now.
            view.setOnClickListener(view1 -> clickListener.setSelectedMenu(this.category));
        }

        @Override
        protected void findViews() {
            label = (TextView) findView(R.id.category_Label);
            image = (ImageView) findView(R.id.category_Image);
            placeholder = (TextView) findView(R.id.category_placeholderText);
        }

        @Override
        public void bind(MenuCategory category, List<PromoCampaign> promos, Tenant tenant) {
            this.category = category;

            label.setText(category.name);
            // Takes the first character as placeholder text; a null or empty name gives an empty
            // string.
            String name = !TextUtils.isEmpty(category.name) ? category.name.substring(0, 1) : "";
            placeholder.setText(name);

            // A bitmap left from an earlier bind brings the placeholder back before the new load,
            // and the load callback receives the placeholder.
            if (image.getDrawable() != null && image.getDrawable() instanceof BitmapDrawable) {
                placeholder.setVisibility(View.VISIBLE);
            }

            ImageInfo categoryImage = category.image;
            if (categoryImage != null && categoryImage.url != null) {
                RequestCreator rc = ImageLoader.loadImage(categoryImage.url, 160, true);
                rc.placeholder(R.color.transparent)
                        .error(R.color.transparent).into(image, new ImageLoadCallback(placeholder));
            } else {
                // Cancels a load still pending for the previous category and clears the image, so
                // a recycled view does not keep or later get another category's picture.
                ImageLoader.getPicasso().cancelRequest(image);
                image.setImageDrawable(null);
            }
        }
    }

    public static class PromoPagerViewHolder extends GridItemViewHolder {
        private ViewPager pager;
        private final PromoGridAdapter adapter;
        /**
         * Created lazily on the first bind and kept for the life of the holder.
         */
        private AutoScroller autoScroller;

        PromoPagerViewHolder(PromoGridAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        protected void findViews() {
            pager = (ViewPager) findView(R.id.promo_pager);
        }

        @Override
        public void bind(MenuCategory category, List<PromoCampaign> promos, Tenant tenant) {
            // One scroller per pager, made on the first bind, so the touch listener always stops
            // the one that runs.
            if (autoScroller == null) autoScroller = new AutoScroller(pager);
            // Setup runs on the first bind and again whenever update() has made a new pager
            // adapter, so the pager shows the latest promos.
            if (pager.getAdapter() != adapter.pagerAdapter) {
                autoScroller.stop();
                pager.setAdapter(adapter.pagerAdapter);
                // Any touch stops the scrolling. On any action other than down or move, scrolling
                // restarts when there is more than one promo. Returning false leaves the event to
                // the ViewPager, so manual swipes still work.
                pager.setOnTouchListener((v, event) -> {
                    autoScroller.stop();
                    if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                        if (promos.size() > 1) autoScroller.start();
                    }
                    return false;
                });
                if (promos.size() > 1) autoScroller.start();

                // Jumps without animation to a page far from 0. With 3 promos this is page 300;
                // with no promos it is page 0.
                pager.setCurrentItem(promos.size() * 100, false);
            }
        }

        /**
         * A Runnable posted on a Handler for the looper of the thread that creates it. While
         * running is true, it calls animateScroll every AUTO_SCROLL_DELAY_MS. start and stop are
         * idempotent through the running flag.
         */
        private static class AutoScroller implements Runnable {
            private Handler handler = new Handler();
            /**
             * Kept weak so a queued callback does not hold the pager; once the pager is collected,
             * run stops reposting.
             */
            private final WeakReference<ViewPager> pagerRef;
            private boolean running;

            public AutoScroller(ViewPager pager) {
                pagerRef = new WeakReference<>(pager);
            }

            private void animateScroll(ViewPager pager, boolean reverse) {
                // Animates one page of drag distance: the pager width minus the left padding when
                // reverse, or the right padding otherwise. For example, width 1080 and padding 40
                // animate from 0 to 1040 px.
                final ValueAnimator va = ValueAnimator.ofInt(0, pager.getWidth() - (reverse ? pager.getPaddingLeft() : pager.getPaddingRight()));
                va.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Ends the fake drag begun in animateScroll so the pager settles on a
                        // page. A failure stops the scroller instead of propagating.
                        if (pager.isFakeDragging()) {
                            try {
                                pager.endFakeDrag();
                            } catch (Exception e) {
                                stop();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancel also ends the drag, so the pager is not left in the fake-drag
                        // state.
                        pager.endFakeDrag();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                va.setInterpolator(new AccelerateInterpolator());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    private int lastValue = 0;

                    // Drags the pager by the distance animated since the last frame
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        // Values 0, 100 and 250 give deltas of 100 and then 150, so the deltas add
                        // up to the full distance. Reverse negates each delta.
                        int delta = value - this.lastValue;
                        this.lastValue = value;
                        // Frames that arrive while no fake drag is active are ignored.
                        if (pager.isFakeDragging()) {
                            if (pager.getChildCount() == 0 && pager.getCurrentItem() == 0) {
                                //Do nothing
                            } else {
                                try {
                                    pager.fakeDragBy(delta * (reverse ? -1 : 1));
                                } catch (Exception e) {
                                    stop();
                                }
                            }
                        }
                    }
                });

                va.setDuration(SCROLL_DURATION_MS);
                // The drag must begin before the animator starts, because update frames move the
                // pager only while isFakeDragging is true.
                pager.beginFakeDrag();
                va.start();
            }

            public void start() {
                if (running) return;
                running = true;
                // Removing the callback first keeps at most one callback pending.
                handler.removeCallbacks(this);
                handler.postDelayed(this, AUTO_SCROLL_DELAY_MS);
            }

            public void stop() {
                if (!running) return;
                running = false;
                // Drops the pending callback so no further animation is scheduled; an animation
                // already in progress still finishes.
                handler.removeCallbacks(this);
            }

            @Override
            public void run() {
                if (!running) return;
                ViewPager pager = pagerRef.get();
                // Scrolls and then schedules the next run. If the pager has been collected,
                // nothing is rescheduled.
                if (pager != null) {
                    animateScroll(pager, true);
                    handler.postDelayed(this, AUTO_SCROLL_DELAY_MS);
                }
            }
        }
    }

    /**
     * The constants read their layout ids from the Application when ViewType is first used, so the
     * application's layout set must be available by then.
     */
    enum ViewType {
        PROMO(Application.getInstance().getLayouts().getPromoLayout(), 2) {
            @Override
            GridItemViewHolder getViewHolder(PromoGridAdapter adapter, View view, StoreMenuPresenter clickListener) {
                return new PromoPagerViewHolder(adapter, view);
            }
        },
        CATEGORY(Application.getInstance().getLayouts().getCategoryLayout(), 1) {
            @Override
            GridItemViewHolder getViewHolder(PromoGridAdapter adapter, View view, StoreMenuPresenter clickListener) {
                return new CategoryViewHolder(view, clickListener);
            }
        };

        public int id;
        private final int layoutRes;
        public final int spanSize;

        /**
         * Enum constructors cannot read the enum's own static fields, so the running id counter
         * lives in a nested class. Declaration order gives PROMO id 0 and CATEGORY id 1.
         */
        private static class IdCounter {
            public static int next = 0;
        }

        ViewType(int layoutRes, int spanSize) {
            this.spanSize = spanSize;
            this.id = IdCounter.next++;
            this.layoutRes = layoutRes;
        }

        abstract GridItemViewHolder getViewHolder(PromoGridAdapter adapter, View view, StoreMenuPresenter clickListener);

        /**
         * Does a linear scan; an id that matches no constant returns null.
         */
        public static ViewType getById(int viewType) {
            for (ViewType vt : ViewType.values()) {
                if (viewType == vt.id)
                    return vt;
            }
            return null;
        }
    }

    /**
     * Keeps a category if it has items or, when filterOutOutOfStock is true, if it has promo
     * items. For example, a category with no items and two promo items is kept only when the flag
     * is true.
     */
    private List<MenuCategory> filterCategories(List<MenuCategory> categoryList, Boolean filterOutOutOfStock) {
        List<MenuCategory> result = new ArrayList<>();
        for (MenuCategory category : categoryList) {
            if (!category.items.isEmpty() || (filterOutOutOfStock && !category.promoItems.isEmpty()))
                result.add(category);
        }
        return result;
    }

    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new SpanSizeLookup();
    }


    @Override
    public void onBindViewHolder(GridItemViewHolder holder, int position) {
        MenuCategory category;
        // With promos, position 0 is the carousel and category positions shift down by one. For
        // example, 2 promos and 5 categories give 6 rows, and position 3 binds categories[2].
        if (position == 0 && !(promos == null || promos.isEmpty())) {
            category = null;
            holder.bind(category, promos, tenant);
        } else {
            if (promos == null || promos.isEmpty()) {
                category = categories.get(position);
            } else {
                category = categories.get(position - 1);
            }
            holder.bind(category, promos, tenant);
        }
    }

    @Override
    public GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ViewType id returned by getItemViewType, so the lookup finds the
        // matching layout and holder.
        ViewType vt = ViewType.getById(viewType);
        View view = LayoutInflater.from(context).inflate(vt.layoutRes, parent, false);
        return vt.getViewHolder(this, view, clickListener);
    }


    @Override
    public int getItemCount() {
        // Without categories, there is one row for a non-empty promo list and none otherwise.
        if (categories == null) return promos == null || promos.isEmpty() ? 0 : 1;

        return promos == null || promos.isEmpty() ? categories.size() : (categories.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !(promos == null || promos.isEmpty())) {
            return ViewType.PROMO.id;
        } else {
            return ViewType.CATEGORY.id;
        }
    }

    private class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // The promo row spans 2 columns and each category spans 1. With a span count of 2, the
            // carousel fills a whole row and the categories sit two per row.
            ViewType viewType = ViewType.getById(getItemViewType(position));
            return viewType.spanSize;
        }
    }

    /**
     * Replaces all state and redraws everything. The new pager adapter makes the carousel holder
     * reset its pager on its next bind.
     */
    public void update(List<MenuCategory> newCategories, List<PromoCampaign> promos, Tenant tenant, Boolean filterOutOutOfStock) {
        this.categories = filterCategories(newCategories, filterOutOutOfStock);
        this.promos = promos;
        this.tenant = tenant;
        pagerAdapter = new PromoPagerAdapter(promos, promoListener);
        notifyDataSetChanged();
    }
}
