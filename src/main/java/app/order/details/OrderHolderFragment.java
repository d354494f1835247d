/*
 * Hosts the order flow as a container of child screens and acts as the OrderView that the injected
 * ContactSource presenter drives. onCreate reads the order id, store id and view type from the
 * arguments and builds the order component, which injects the presenter. onViewCreated binds the
 * toolbar, the error label and the loading/content/error switcher, then asks the presenter for
 * initial data only when no child fragments exist yet. Presenter callbacks then either swap child
 * screens in the holder or forward data to the OrderFragment, which is found by its tag. Activity
 * results for payment, address and profile are passed back to the presenter. Methods that touch
 * the toolbar or the switcher need onViewCreated to have run first.
 */
package app.order.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.activity.DrawerActivity;
import app.base.fragment.HolderFragment;
import app.common.AppConstants;
import app.core.error.ErrorMessages;
import app.core.model.AddressModel;
import app.core.model.Currency2;
import app.core.model.NavDrawerItem;
import app.core.util.ContentStateController;
import app.core.util.DialogFactory;
import app.core.util.IntentUtils;
import app.core.util.Toasts;
import app.menu.items.ModifiersFragment;
import app.menu.items.ShoppingCartFragment;
import app.store.cart.CartItem;
import app.menu.model.ItemPriceOption;
import app.menu.receipt.OrderReceipt;
import app.order.chooser.ChooserDialog;
import app.order.di.HasOrderComponent;
import app.order.di.component.DaggerOrderComponent;
import app.order.di.module.OrderModule;
import app.order.ui.OrderView;
import app.order.model.DraftOrder;
import app.order.model.OrderDetails;
import app.order.presenter.ContactSource;
import app.payment.model.PaymentMethod;
import app.payment.ui.PaymentMethodsFragment;
import app.stores.map.StoreListOnMapFragment;

import com.google.gson.Gson;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.ChooserItem;
import com.mirotra.customer.core.common.misc.MenuAction;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class OrderHolderFragment extends HolderFragment
        implements OrderView, ModifiersFragment.ModifierChoiceListener, HasOrderComponent {
    /**
     * Package-private so the generated members injector can assign it; it stays null until
     * injectOrderTarget runs in onCreate.
     */
    ContactSource presenter;
    private static final String TAG = "OrderHolderFragment";
    private Toolbar toolbar;
    private ContentStateController stateSwitcher;
    private TextView errorLabel;
    /**
     * Set in onCreate. When the bundle lacks the key it becomes 1; with no bundle at all it keeps
     * the int default 0, which counts as the numbered type.
     */
    private int orderViewType;

    /**
     * Searches the whole child manager by tag, not just the top screen. It returns null when the
     * tag is absent or holds another type, and each forwarding callback below then does nothing.
     */
    private OrderFragment getOrderFragment() {
        Fragment fragment = findFragmentByTag("OrderFragment");
        if (fragment instanceof OrderFragment) {
            return (OrderFragment) fragment;
        }
        return null;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }


    /**
     * orderViewType 0 enables the numbered title in showOrderDetails and is passed to OrderModule as
     * a flag. No "order_number" is put here, so with these arguments alone showOrderDetails reads -1
     * and uses the plain title.
     */
    public static OrderHolderFragment newInstance(String orderId, String storeId, int orderViewType) {
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_fragments_holder);
        args.putString("order_id", orderId);
        args.putString("store_id", storeId);
        args.putInt("orderViewType", orderViewType);

        final OrderHolderFragment fragment = new OrderHolderFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The toolbar is assigned in onViewCreated, so calling this before then throws a
     * NullPointerException.
     */
    private void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }


    @Override
    public void showMenuItems(final List<ChooserItem> choices) {
        final ChooserDialog dialog = ChooserDialog.newInstance(choices);
        dialog.show(getFragmentManager(), "ChooserDialog");
        showDialogFragment(dialog);
    }

    @Override
    public void showOrderHistory() {
        IntentUtils.openHistory(getActivity(), NavDrawerItem.HISTORY);
    }

    @Override
    public void showItemModifiers(final OrderItem orderItem, final Currency2 currency, final MenuItem2 menuItem) {
        final Gson gson = JsonUtils.getGson();
        final String menuItemData = gson.toJson(menuItem);
        final Fragment fragment = ModifiersFragment.newInstanceWithOrder(
                menuItemData, currency, orderItem.price, orderItem);
        addFragmentWithTag(fragment, "ModifiersFragment");
    }

    @Override
    public void showOrderReceipt(final OrderReceipt orderReceipt) {
        IntentUtils.openOrderReceipt(getBaseActivity(), orderReceipt);
    }

    @Override
    public void showPromoCodes(final List<String> promoCodes, final boolean isEditable) {
        // Works as a toggle: if the list is already in the child manager, the stack is popped back
        // to the entry named by its tag instead of stacking a second copy.
        if (findFragmentByTag(PromoCodesListFragment.TAG) != null) {
            getChildFragmentManager().popBackStack(PromoCodesListFragment.TAG, 0);
            return;
        }
        replaceFragmentWithTag(PromoCodesListFragment.newInstance(promoCodes, isEditable), PromoCodesListFragment.TAG);
    }

    public void setToolbarView(final ImageView v) {
        // Whatever sits in the toolbar area is replaced by the given view, with the area pinned to
        // the top right; clearToolbar empties the same area.
        final ViewGroup viewGroup = toolbar.findViewById(R.id.toolbarArea);
        viewGroup.removeAllViews();
        final Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        viewGroup.setLayoutParams(layoutParams);
        viewGroup.addView(v);
    }

    @Override
    public void showItemNote(final String orderItemId, final String note, final boolean isEditable) {
        final Fragment fragment = EditNotesFragment.newInstance(note, isEditable, orderItemId);
        addFragmentWithTag(fragment, "EditNotesFragment");
    }

    @Override
    public void showTips(final BigDecimal total) {
        final Fragment fragment = TotalFragment.newInstance(total);
        replaceFragmentWithBackStack(fragment);
    }

    @Override
    public void showEmptyState() {
        IntentUtils.openEmptyState(getActivity());
    }

    @Override
    public void showPromoCodeAdd() {
        clearToolbar();
        setToolbarTitleRes(R.string.promo_code_add_title);
        replaceFragmentWithBackStack(PromoCodesAddFragment.newInstance());
    }

    @Override
    public void showError(final Throwable e) {
        // Reports the failure in a dialog and leaves the current content in place, unlike
        // showException, which swaps the whole holder to its error view.
        showDialog(ErrorMessages.createErrorDialog(e, this));
    }

    public void clearToolbar() {
        final ViewGroup toolbarArea = toolbar.findViewById(R.id.toolbarArea);
        toolbarArea.removeAllViews();
    }

    @Override
    public void showPayment(final String orderId, final PaymentMethod paymentMethod) {
        final DrawerActivity activity = getDrawerActivity();
        // Returns quietly when the host is not a DrawerActivity.
        if (activity == null) {
            return;
        }
        final Intent intent =
                IntentUtils.createPaymentIntent(activity, orderId, paymentMethod);
        // Launched from the activity with REQUEST_PAYMENT; onActivityResult below reacts to that
        // request code with RESULT_OK.
        activity.startActivityForResult(intent, AppConstants.REQUEST_PAYMENT);
        activity.updateDrawerIndicator();
    }

    public void setToolbarTitleRes(final int id) {
        toolbar.setTitle(id);
    }

    @Override
    public void showTable(final Integer tableNo) {
        replaceFragmentWithBackStack(TableFragment.newInstance(tableNo));
    }

    @Override
    public void showActions(final List<MenuAction> actionList) {
        showDialog(DialogFactory.createActionsDialog(actionList, getContext()));
    }

    @Override
    public void showTableName(final Integer tableNo, final String tableName) {
        replaceFragmentWithBackStack(TableNameFragment.newInstance(tableNo, tableName));
    }

    @Override
    public void refreshOrderDetails(final OrderDetails order) {
        // This method and the other forwarding callbacks hand data to the OrderFragment wherever
        // it sits in the stack, and they drop the call when that screen does not exist.
        final OrderFragment orderFragment = getOrderFragment();
        if (orderFragment != null) {
            orderFragment.refreshItem(order);
        }
    }

    @Override
    public void showContactVerification() {
        final OrderFragment orderFragment = getOrderFragment();
        if (orderFragment != null) {
            orderFragment.showConfirmDialog();
        }
    }

    @Override
    public void showPickupTime(final Date pickupTime, final String storeID, final boolean isEditable) {
        replaceFragmentWithBackStack(PickupTimeFragment.newInstance(pickupTime, storeID, isEditable));
    }

    @Override
    public void showFloorPlan(String currentFloorPlanId, boolean isEditable) {
        replaceFragmentWithTag(FloorPlanFragment.newInstance(currentFloorPlanId, isEditable), "FloorPlanFragment");
    }

    @Override
    public void showItemsUnavailable(final List<String> itemNames) {
        // Dismissing the dialog finishes the host activity, which ends the whole order screen.
        DialogFactory.showOkDialog(getContext(), getString(R.string.items_unavailable_title),
                getString(R.string.items_unavailable_details), dialog -> getActivity().finish());
    }

    @Override
    public void showOrderDetails() {
        // Presenter results can arrive after the view is gone; without this guard the toolbar and
        // child-fragment calls would run on a detached holder.
        if (!isViewAttached()) {
            return;
        }


        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // the order number is only shown for view type 0
        final boolean isNumberVisible = args.getInt("orderViewType") == 0;
        final String defaultTitle = getString(R.string.orderDetailsTitle);
        // The long -1 marks a missing number. For example, view type 0 with order_number 42 gives
        // the numbered title with 42, while view type 1, or view type 0 without the key, gives the
        // default title.
        final long orderNumber = args.getLong("order_number", -1);
        final String title = (isNumberVisible && orderNumber != -1) ? getString(R.string.order_details_with_number, orderNumber) : defaultTitle;
        setToolbarTitle(title);

        // Four cases. With no child yet, OrderFragment becomes the root without a back-stack
        // entry. With OrderFragment on top, it reloads in place. With another screen on top and no
        // OrderFragment anywhere, a new one is pushed. Otherwise the stack is popped back to its tag, and no
        // second instance is made.
        final Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            replaceFragmentNoBackStack(OrderFragment.newInstance(), "OrderFragment", false);
        } else if (currentFragment instanceof OrderFragment) {
            ((OrderFragment) currentFragment).loadOrder();
        } else if (getOrderFragment() == null) {
            addFragmentToBackStack(OrderFragment.newInstance(), "OrderFragment");
        } else {
            getChildFragmentManager().popBackStack("OrderFragment", 0);
        }
        // Runs after every one of the four branches, so the holder leaves its loading or error
        // view once the order screen is in place.
        stateSwitcher.showContent();
    }

    @Override
    public void updateOrder(final DraftOrder orderRequest) {
        final OrderFragment orderFragment = getOrderFragment();
        if (orderFragment != null) {
            orderFragment.updateOrder(orderRequest.order);
        }
    }

    @Override
    public void onModifiersChosen(final CartItem cartItem, final BigDecimal price,
                                  final ItemPriceOption itemPriceOption,
                                  final String measure, final String orderItemId) {
        // The chosen options go straight to the presenter. The orderItemId ties the change to the
        // existing order line that showItemModifiers opened.
        presenter.addCartItem(cartItem, price, itemPriceOption,
                measure, orderItemId);

    }

    /**
     * Switches the holder to its loading view.
     */
    @Override
    public void showLoading() {
        stateSwitcher.showLoading();
    }

    @Override
    public void showProceedButton() {
        final OrderFragment orderFragment = getOrderFragment();
        if (orderFragment != null) {
            orderFragment.bindProceedButton();
        }
    }

    @Override
    public void setOrderDetails(final OrderDetails order) {
        final OrderFragment orderFragment = getOrderFragment();
        if (orderFragment != null) {
            orderFragment.updateOrderItem(order);
        }
    }

    @Override
    public void showStoreClosed(final StoreDetails storeDetails) {
        // The title is formatted with the display name of the store's type, taken from its string
        // resource.
        showDialog(DialogFactory.createInfoDialog(OrderHolderFragment.this,
                getString(R.string.store_with_type_closed_title, getString(storeDetails.type.getNameRes())),
                getString(R.string.store_with_type_closed_details)));
    }

    @Override
    public void showAlert(final String title, final String text) {
        IntentUtils.openAlert(getActivity(), title, text);
    }

    @Override
    public void showException(final Throwable e) {
        // Switches the whole holder to its error view; the try-again handling lives in that view.
        stateSwitcher.showError();
        errorLabel.setText(ErrorMessages.fromThrowable(e, this).getMessage());
    }

    @Override
    public void showPaymentMethods() {
        replaceFragmentWithBackStack(PaymentMethodsFragment.newInstance());
    }

    @Override
    public void showFreeItems(final Order2 order) {
        replaceFragmentWithBackStack(OrderFreeItemsFragment.newInstance(order));
    }

    @Override
    public void goBack() {
        // When the user leaves the pickup-time screen, the floor plan underneath is refreshed
        // first, so that it reflects the new time once it becomes visible again.
        if (getCurrentFragment() instanceof PickupTimeFragment) {
            final Fragment fragment = findFragmentByTag("FloorPlanFragment");
            if (fragment instanceof FloorPlanFragment) {
                ((FloorPlanFragment) fragment).refresh();
            }
        }
        getActivity().onBackPressed();
    }

    @Override
    public void toggleStoreMap(final AddressModel address) {
        // Open toasts are dismissed first. Then the map is popped if it is already present, or
        // shown if not.
        Toasts.dismissAll();

        if (findFragmentByTag("StoreListOnMapFragment") != null) {
            popFragmentByTag("StoreListOnMapFragment");
            return;
        }
        showFragmentWithTag(StoreListOnMapFragment.newInstance(), "StoreListOnMapFragment");
    }

    @Override
    public void updateCheckout(DraftOrder order) {
        final OrderFragment orderFragment = getOrderFragment();
        if (orderFragment != null) {
            // The order screen's state is reset on every call, but the draft is passed on only
            // when the checkout screen is the one on top.
            orderFragment.clearState();
        }
        if (getCurrentFragment() instanceof CheckoutFragment) {
            ((CheckoutFragment) getCurrentFragment()).setDraftOrder(order);
        }
    }

    @Override
    public void showDeliveryMode(final String storeId, final String deliveryMode, final Date orderDate) {
        final Fragment fragment = PickupFragment.newInstance(storeId, deliveryMode, orderDate);
        replaceFragmentWithBackStack(fragment);
    }

    @Override
    public void showCart() {
        // Returns when the fragment is no longer hosted, because the child manager cannot be used
        // then.
        if (getHost() == null) return;

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentHolder, ShoppingCartFragment.newInstance(), NavDrawerItem.MENU.tag);
        // The cart replaces the container's content without a back-stack entry. Committing while
        // allowing state loss lets this run even after the state has been saved, at the risk of
        // losing the change on restore.
        transaction.commitAllowingStateLoss();
        stateSwitcher.showContent();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment completion is checked before the general RESULT_OK filter below.
        if (presenter != null && requestCode == AppConstants.REQUEST_PAYMENT && resultCode == Activity.RESULT_OK) {
            presenter.onPaymentCompleted();
        }
        if (presenter == null) {
            return;
        }
        // Beyond this point only RESULT_OK results act. For REQUEST_CHOOSE_ADDRESS, a missing
        // "extra_profile_address" clears the stored address instead of setting it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == AppConstants.REQUEST_CHOOSE_ADDRESS) {
            final AddressModel address = data.getParcelableExtra("extra_profile_address");
            if (address == null) {
                presenter.clearAddress();
                return;
            }
            presenter.setAddress(address);
        } else if (requestCode == AppConstants.ID_2009) {
            presenter.reloadProfile();
        }
    }

    @Override
    public void showStatus(final String orderID, final boolean returnToUIResult) {
        IntentUtils.openStatus(getActivity(), orderID, returnToUIResult);
    }

    @Override
    public ContactSource getContactSource() {
        return presenter;
    }

    @Override
    public void showOrderNote(final String note, final boolean isEditable) {
        // A null item id marks this note as belonging to the whole order; showItemNote passes a
        // real id for a single line.
        final Fragment fragment = EditNotesFragment.newInstance(note, isEditable, null);
        replaceFragmentWithBackStack(fragment);
    }

    @Override
    public void hideKeyboard() {
        IntentUtils.dismissKeyboard(getActivity());
    }

    @Override
    public void showTitle(final String title) {
        Fragment fragment = OrderTitleFragment.newInstance(title);
        replaceFragmentWithBackStack(fragment);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = null;

        final Bundle args = getArguments();
        String storeId = null;
        if (args != null) {
            orderId = args.getString("order_id", null);
            storeId = args.getString("store_id", null);
            orderViewType = args.getInt("orderViewType", 1);
        }

        // The presenter must be injected here, before onViewCreated, because that method calls
        // presenter.loadInitialData. A view type of 0 is passed to the module as true.
        DaggerOrderComponent.builder()
                .setAppComponent(Application.getComponent())
                .setOrderModule(new OrderModule(this, orderId, storeId, orderViewType == 0))
                .build()
                .injectOrderTarget(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.app_toolbar);
        errorLabel = view.findViewById(R.id.error_label);

        // The four views come from the holder layout; the checkout loading view is a separate
        // overlay state.
        stateSwitcher = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.holder_loadingUi))
                .setContentView(view.findViewById(R.id.fragmentHolder))
                .setErrorView(view.findViewById(R.id.holder_errorUi))
                .setCheckoutLoadingView(view.findViewById(R.id.order_checkoutLoadingUi))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        getDrawerActivity().setToolbar(toolbar);
        getActivity().setTitle(R.string.shopping_cart);

        // An empty child manager means a first start, so data is loaded. After a restore the
        // children already exist, and only the drawer indicator is hidden unless the cart is on
        // top.
        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().isEmpty()) {
            presenter.loadInitialData();
        } else {
            final Fragment fragment = getCurrentFragment();
            if (!(fragment instanceof ShoppingCartFragment)) {
                getDrawerActivity().hideDrawerIndicator();
            }
        }
    }

    /**
     * Goes back to the root child, the cart.
     */
    @Override
    public void backToCart() {
        clearChildBackStack();
    }

    @Override
    public void showCheckout() {
        final Fragment fragment = CheckoutFragment.newInstance();
        // Checkout is pushed on top of the current screen rather than replacing it.
        pushFragment(fragment);
    }

    @Override
    public void onBack() {
        // Returns the holder to its content view, for example after a loading or checkout overlay
        // was shown.
        stateSwitcher.showContent();
    }
}
