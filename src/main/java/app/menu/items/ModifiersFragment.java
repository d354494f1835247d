/*
 * Shows a menu item's modifier groups in a list and hands the chosen modifiers back to the parent
 * fragment. The two factory methods store the item JSON, the currency JSON, an optional weight
 * amount and, for the second, an order item in the arguments. onViewCreated parses them and builds
 * a ModifierAdapter that receives this fragment and a callback that smooth-scrolls the list to the
 * selected group. The Next and Done buttons are switched by paired setters that hide one when the
 * other is shown. A Done click runs submitModifiers, which casts the parent fragment to
 * ModifierChoiceListener, so the parent must implement it.
 */
package app.menu.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.core.analytics.Analytics;
import app.core.model.Currency2;
import app.core.util.AnimationUtils;
import app.core.util.AppLog;
import app.core.util.StoreFormatter;
import app.catalog.adapter.ModifierAdapter;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;
import app.base.fragment.BaseFragment2;
import app.store.cart.CartItem;
import app.menu.model.ItemPriceOption;

import com.mirotra.customer.core.common.misc.ItemAnimator;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.R;

import java.math.BigDecimal;
import java.util.List;

public class ModifiersFragment extends BaseFragment2 {

    /**
     * Returned by getScreenName as this screen's name.
     */
    public static final String FRAGMENT_NAME = "ModifiersFragment";

    /**
     * Last visibility applied to each button; the setters compare against it so a repeated call
     * with the same value does not replay the slide animation.
     */
    private boolean nextVisible;
    private boolean doneVisible;

    private Button nextButton;
    private Button doneButton;

    /**
     * Set in onViewCreated from the parsed menu item and passed to the adapter together with
     * relatedModifiers.
     */
    List<ModifierGroup> modifierGroups;

    List<Modifier> relatedModifiers;

    /**
     * Parsed in onViewCreated; submitModifiers reads its weightable flag and unit and wraps it in
     * the CartItem.
     */
    MenuItem2 menuItem;

    RecyclerView modifiersList;

    private ModifierAdapter adapter;

    /**
     * Returns null when the hosting activity does not implement StoreMenuComponentProvider, and
     * also when the fragment is detached, because instanceof is false for a null activity.
     */
    private StoreMenuPresenter getPresenter() {
        Activity activity = getActivity();

        if (activity instanceof StoreMenuComponentProvider) {
            return ((StoreMenuComponentProvider) activity).getPresenter();
        }

        return null;
    }

    /**
     * Implemented by the parent fragment; the measure is the formatted weight text and orderItemId
     * is null unless an order item was passed in.
     */
    public interface ModifierChoiceListener {
        void onModifiersChosen(CartItem cartItem, BigDecimal amount, ItemPriceOption itemPriceOption, String measure, String orderItemId);
    }

    /**
     * The amount is stored with toPlainString so the BigDecimal survives the Bundle as text, e.g.
     * 1.5E+1 is stored as "15"; a null amount leaves the key out and submitModifiers then passes a
     * null amount.
     */
    public static Fragment newInstance(String menuItemJson, Currency2 currency, BigDecimal amount) {
        Fragment fragment =  new ModifiersFragment();
        Bundle args = new Bundle();

        args.putInt("layoutIdArg", R.layout.restaurant_f_modifiers);
        args.putString("menuItem", menuItemJson);
        args.putString("currency", JsonUtils.getGson().toJson(currency));

        if (amount != null) {
            args.putString("measure_amount", amount.toPlainString());
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same arguments as newInstance plus the order item JSON; its presence selects the adapter
     * constructor that takes the order item and supplies the id passed to the listener.
     */
    public static Fragment newInstanceWithOrder(String menuitemJson, Currency2 currency, BigDecimal amount, OrderItem orderItem) {
        Fragment fragment =  new ModifiersFragment();
        Bundle args = new Bundle();

        args.putInt("layoutIdArg", R.layout.restaurant_f_modifiers);
        args.putString("menuItem", menuitemJson);
        args.putString("order_item", JsonUtils.getGson().toJson(orderItem));
        args.putString("currency", JsonUtils.getGson().toJson(currency));

        if (amount != null) {
            args.putString("measure_amount", amount.toPlainString());
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initViews(View view) {
        modifiersList = (RecyclerView) findView(R.id.modifiersGroupsList);

        doneButton = (Button) findView(R.id.doneModifiersChoiceButton);
        nextButton = (Button) findView(R.id.nextModifiersChoiceButton);
    }

    /**
     * Layout manager whose smooth scroll places the target group near the top of the list at a
     * fixed speed.
     */
    class SmoothLayoutManager extends LinearLayoutManager {

        /**
         * Milliseconds per inch of scroll: at 480 dpi, 150 / 480 = 0.3125 ms per pixel, so a
         * 960-pixel scroll takes about 300 ms.
         */
        private static final float SCROLL_SPEED = 150F;
        LinearSmoothScroller scroller;
        private Context context;

        public SmoothLayoutManager(final Context context) {
            super(context);

            this.context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {

            // A new scroller is built on every call; the scroll direction comes from
            // LinearLayoutManager's own vector computation.
            scroller = new LinearSmoothScroller(context) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return SmoothLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                // Snaps the item to the start, leaving a third of a modifier height above it.
                @Override
                public int calculateDyToMakeVisible(View view, int snapPreference) {
                    final int top, bottom;
                    final int boxStart, boxEnd;

                    // getResources needs an attached fragment; when not added, all four bounds are
                    // zero and calculateDtToFit returns 0, so no scroll happens.
                    if (isAdded()) {
                        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                        if (!layoutManager.canScrollVertically()) {
                            return 0;
                        }
                        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // With a modifier_height of 90 px the target top is moved up by 30 px, so
                        // the snap leaves that gap above the item.
                        top = layoutManager.getDecoratedTop(view) - params.topMargin - getResources().getDimensionPixelSize(R.dimen.modifier_height)/3;
                        bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
                        boxStart = layoutManager.getPaddingTop();
                        // The box is the list's visible area between its top and bottom padding.
                        boxEnd = layoutManager.getHeight() - layoutManager.getPaddingBottom();
                    } else {
                        top = 0;
                        bottom = 0;
                        boxStart = 0;
                        boxEnd = 0;
                    }
                    // With SNAP_TO_START the result is boxStart minus top: padding 0 and an
                    // adjusted top of 370 gives -370, which brings the item's adjusted top to the
                    // start of the box.
                    return calculateDtToFit(top, bottom, boxStart, boxEnd, SNAP_TO_START);
                }

                @Override
                protected float calculateSpeedPerPixel (final DisplayMetrics displayMetrics) {
                    return SCROLL_SPEED / displayMetrics.densityDpi;
                }
            };

            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }

        /**
         * Returning false turns off RecyclerView's auto-measure for this layout manager.
         */
        @Override
        public boolean isAutoMeasureEnabled() {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the search while this screen is shown; skipped when there is no presenter.
        StoreMenuPresenter presenter = getPresenter();

        if (presenter != null) {
            presenter.setSearchVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackEvent("mirotra.customer.menuModifiers.list");

        // Assumes the fragment is attached, since getActivity is used without a null check.
        getActivity().setTitle(getString(R.string.modifiers_title));

        final Bundle args = getArguments();
        final SmoothLayoutManager layoutManager = new SmoothLayoutManager(getContext());

        modifiersList.setLayoutManager(layoutManager);
        modifiersList.setItemAnimator(new ItemAnimator());

        if (args != null) {
            String menuItemJson = args.getString("menuItem");

            String json = args.getString("currency");

            // Absent when the fragment came from newInstance; Gson returns null for a null string,
            // so orderItem is null then.
            String orderItemJson = args.getString("order_item");
            OrderItem orderItem = JsonUtils.getGson().fromJson(orderItemJson, OrderItem.class);

            Currency2 currency = JsonUtils.getGson().fromJson(json, Currency2.class);

            if (menuItemJson != null) {
                menuItem = JsonUtils.getGson().fromJson(menuItemJson, MenuItem2.class);
                if (menuItem != null) {
                    String itemId = menuItem.menuItemId;

                    AppLog.info(ModifiersFragment.class, "itemId=" + itemId);

                    relatedModifiers = menuItem.relatedModifiers;
                    modifierGroups = menuItem.modifierGroups;

                    // The adapter is built only when the item has modifier groups; otherwise no
                    // adapter is set on the list.
                    if (modifierGroups != null) {
                        if (orderItem != null)
                            adapter = new ModifierAdapter(getActivity(), relatedModifiers, modifierGroups, (selectedPosition, offset) -> {
                                // Posts the scroll 200 ms later on the current thread's looper
                                // instead of scrolling at once.
                                new Handler().postDelayed(() -> modifiersList.smoothScrollToPosition(selectedPosition), 200);
                            }, this, currency, orderItem);
                        else
                            adapter = new ModifierAdapter(getActivity(), relatedModifiers, modifierGroups, (selectedPosition, offset) -> {
                                new Handler().postDelayed(() -> modifiersList.smoothScrollToPosition(selectedPosition), 200);
                            }, this, currency);

                        modifiersList.setAdapter(adapter);
                    }
                }
            }
        }
    }

    /**
     * Builds the cart data and reports it to the parent listener: a weight amount only for
     * weightable items, the price option from the adapter's selection, the formatted measure, and
     * the order item id when one was passed in.
     */
    void submitModifiers() {
        final Bundle args = getArguments();

        BigDecimal amount = null;

        // Items that are not weightable report a null amount and a null measure even when
        // measure_amount is present.
        if (menuItem.weightable) {
            final String amountStr = args.getString("measure_amount");
            if (!TextUtils.isEmpty(amountStr)) {
                amount = new BigDecimal(amountStr);
            }
        }

        // The price option combines the adapter's request JSON, total price and text summary of
        // the current selection.
        ItemPriceOption itemPriceOption = new ItemPriceOption(adapter.toRequestJson(), adapter.getTotalPrice(), adapter.getModifierSummary());

        String orderItemJson = args.getString("order_item");
        // The order item is parsed again from the arguments rather than kept from onViewCreated.
        OrderItem orderItem = JsonUtils.getGson().fromJson(orderItemJson, OrderItem.class);

        ((ModifierChoiceListener) getParentFragment()).onModifiersChosen(new CartItem(menuItem),
                amount,
                itemPriceOption,
                menuItem.weightable?StoreFormatter.formatQuantityWithUnit(getContext(), amount, menuItem.uom) : null,
                orderItem!=null?orderItem.id:null);
    }

    /**
     * Next clears the adapter's current selection.
     */
    void onNextClicked() {
        adapter.resetSelection();
    }

    public void setDoneVisible(boolean visible) {
        setDoneVisibleAnimated(visible, null);
    }

    /**
     * Animates only when the visibility actually changes, clearing the click listener before the
     * slide; when visible is true the listener is reattached even if nothing changed.
     */
    public void setDoneVisibleAnimated(boolean visible, rx.functions.Action0 action) {
        if (doneVisible != visible) {
            doneButton.setOnClickListener(null);

            if (visible) {
                // Here !visible is false, so Next is hidden; that call does not reach back into
                // this method because hiding never calls the opposite setter.
                setNextVisible(!visible);
                AnimationUtils.slideIn(doneButton, action, R.anim.slide_from_bottom);
            } else {
                AnimationUtils.slideOut(doneButton, action, R.anim.slide_to_bottom);
            }
        }

        // Recorded even when unchanged, so later calls compare against the latest request.
        doneVisible = visible;

        if (visible) {
            doneButton.setText(getString(R.string.done));
            doneButton.setOnClickListener(v -> submitModifiers());
        }
    }

    public void setNextVisible(boolean visible) {
        setNextVisibleAnimated(visible, null);
    }

    /**
     * Mirror of setDoneVisibleAnimated: showing Next first hides Done, and a visible Next always
     * ends with its text and click listener set.
     */
    public void setNextVisibleAnimated(boolean visible, rx.functions.Action0 action) {
        if (nextVisible != visible) {
            nextButton.setOnClickListener(null);

            if (visible) {
                setDoneVisible(!visible);
                AnimationUtils.slideIn(nextButton, action, R.anim.slide_from_bottom);
            } else {
                AnimationUtils.slideOut(nextButton, action, R.anim.slide_to_bottom);
            }
        }

        nextVisible = visible;

        if (visible) {
            nextButton.setText(getString(R.string.next));
            nextButton.setOnClickListener(v -> onNextClicked());
        }
    }

    @Override
    protected String getScreenName() {
        return FRAGMENT_NAME;
    }
}
