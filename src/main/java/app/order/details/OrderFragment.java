/*
 * Shows one order inside a parent OrderHolderFragment, fetching it through the activity's
 * ContactSource and rendering it one of two ways, depending on whether the result is an Order2 or
 * an OrderDetails. loadOrder switches the ContentStateController to its loading view and
 * subscribes on a computation thread. On the main thread it hands the result to showOrder or
 * showOrderItems, which build the RecyclerView adapter, set up the pay and cancel buttons and
 * switch to content; an error switches to the error view. The loading flag and the two adapters
 * are shared state that refreshItem, updateOrder, bindProceedButton and clearState read or reset.
 * stateManager is built in onViewCreated and must exist before loadOrder or bindProceedButton run.
 */
package app.order.details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.base.activity.BaseActivity;
import app.base.fragment.BaseFragment2;
import app.core.analytics.Analytics;
import app.core.error.ErrorMessages;
import app.core.ui.DimensionUtils;
import app.core.util.AppLog;
import app.core.util.DialogFactory;
import app.core.util.ContentStateController;
import app.order.adapter.ItemsAdapter;
import app.order.adapter.OrderAdapter;
import app.order.di.HasOrderComponent;
import app.order.model.OrderDetails;
import app.order.presenter.ContactSource;

import com.mirotra.customer.core.common.misc.ClickHelper;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.R;

import rx.schedulers.Schedulers;

/**
 * Also acts as the listener for the verification dialog, whose result arrives in
 * onVerificationFinished.
 */
public class OrderFragment extends BaseFragment2 implements VerifyContactFragment.VerifyContactListener {

	public static final String TAG = "OrderFragment";

	RecyclerView itemsList;
	Button proceedButton;

	Button payButton;
	Button cancelButton;

	TextView emptyLabel;
	TextView errorLabel;

    ContentStateController stateManager;
	/**
	 * Set at the start of loadOrder and cleared when a result or error arrives; refreshItem and
	 * bindProceedButton do nothing while it is set.
	 */
	private boolean loading;
	/**
	 * Created by showOrder for an Order2 result; null until then and again after clearState.
	 */
	ItemsAdapter itemsAdapter;
	/**
	 * Created by showOrderItems for an OrderDetails result; updateTitle uses it to re-add the paid
	 * badge.
	 */
	OrderAdapter orderAdapter;

	/**
	 * The cast throws ClassCastException if the parent fragment is of another type; updateTitle
	 * relies on it to clear the toolbar.
	 */
	private OrderHolderFragment getOrderHost() {
		return (OrderHolderFragment)getParentFragment();
	}

	/**
	 * Returns null when the activity does not implement HasOrderComponent, so the presenter exists
	 * only under such an activity.
	 */
	private ContactSource getPresenter() {
		return getActivity() instanceof HasOrderComponent ? ((HasOrderComponent)getActivity()).getContactSource() : null;
	}

	public static Fragment newInstance() {
		Fragment fragment = new OrderFragment();
		Bundle args = new Bundle();
		// The layout is passed as the "layoutIdArg" argument rather than inflated here.
		args.putInt("layoutIdArg", R.layout.order_f);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews(View v) {
		setClickListener(R.id.try_again_button, v1 -> retry());
		itemsList = (RecyclerView) findView(R.id.orderItemsList);
		payButton = (Button) findView(R.id.payButton);
		cancelButton = (Button) findView(R.id.cancelButton);
		emptyLabel = (TextView) findView(R.id.empty_ui);
		errorLabel = (TextView) findView(R.id.error_label);
		proceedButton = (Button) findView(R.id.order_proceedToHistory);
	}

	void retry() {
		getPresenter().reload();
	}

	private void confirmCancel() {
		// The dialog has an empty message, and its click callback cancels the order through the
		// presenter.
		DialogFactory.showConfirm(getContext(), getString(R.string.cancel_order), "", (DialogInterface dialog, int button) -> getPresenter().cancelOrder());
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            setupToolbar();
            updateTitle();
        }
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Analytics.trackScreen("mirotra.customer.order.details");

		setupToolbar();
		updateTitle();

		stateManager = new ContentStateController.ContentStateBuilder().setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.content_ui))
				.setErrorView(view.findViewById(R.id.error_ui))
				.setEmptyView(view.findViewById(R.id.empty_ui))
				.setCheckoutLoadingView(view.findViewById(R.id.order_detailsCheckout))
				.setInAnimation(R.anim.new_fade_in).setOutAnimation(R.anim.new_fade_out)
				.build();

		// Must come after the builder above, because loadOrder calls stateManager.showLoading.
		loadOrder();
	}

	public void loadOrder() {
		// Without an attached view nothing is loaded and an exception is logged instead.
		if (isViewAttached()) {
			loading = true;
			stateManager.showLoading();
			// The fetch runs on the computation scheduler and results are delivered on the main
			// thread, so the views below are touched only there.
			getPresenter().fetchOrder()
				.subscribeOn(Schedulers.computation())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(order -> {
					// A result that arrives after the view is gone is dropped, and returning here
					// leaves loading set.
					if (!isViewAttached()) {
						return;
					}
					loading = false;
					// A result of any other type is ignored, and the loading view stays on screen.
					if (order instanceof Order2) {
						showOrder((Order2)order);
					} else if (order instanceof OrderDetails) {
						showOrderItems((OrderDetails) order);
					}
				}, error -> {
					loading = false;
					stateManager.showError();
					errorLabel.setText(ErrorMessages.fromThrowable(error, this).getMessage());
				});
		} else {
			AppLog.logException(new Exception("view load order called without view"));
		}
	}

	private void showOrder(Order2 order) {
		// An empty or null item list notifies the presenter, but the list and content view are
		// still shown.
		if (order.items == null || order.items.isEmpty()) {
			getPresenter().onEmptyOrder();
		}
		itemsList.setHasFixedSize(true);
		SimpleItemAnimator animator = new DefaultItemAnimator();
		// Turning off change animations means items updated through setOrder are redrawn without a
		// cross-fade.
		animator.setSupportsChangeAnimations(false);
		itemsList.setItemAnimator(animator);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		itemsList.setLayoutManager(layoutManager);
		itemsAdapter = new ItemsAdapter(order, getContext(), getPresenter());
		itemsList.setAdapter(itemsAdapter);
		updatePayButton(order);
		payButton.setOnClickListener(v -> onPayClick(v));
		// For an Order2 the cancel button is always hidden.
		cancelButton.setVisibility(View.GONE);
		stateManager.showContent();
	}

	private void updatePayButton(Order2 order) {
		Order2.PayButtonState st = order.getPayButtonState();
		payButton.setEnabled(st.isEnabled);
		payButton.setText(st.getButtonLabel(getContext(), order));
	}

	private void showOrderItems(OrderDetails order) {
		itemsList.setHasFixedSize(true);
		DefaultItemAnimator animator = new DefaultItemAnimator();
		itemsList.setItemAnimator(animator);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		itemsList.setLayoutManager(layoutManager);

		orderAdapter = new OrderAdapter(order, getContext(), getPresenter());
		itemsList.setAdapter(orderAdapter);

		payButton.setVisibility(View.VISIBLE);
		// Pay is offered only when payment is enabled, the order can be paid and no payment is
		// running; otherwise a review button if the order allows one, otherwise no button. A
		// payable order with a payment already in progress thus falls through to the review check.
		if (order.paymentDetails.isEnabled() && order.canPay() && !getPresenter().isPaymentInProgress()) {
			payButton.setText(R.string.pay);
			payButton.setOnClickListener(v -> onPayClick(v));
		} else if (order.canLeaveReview()) {
			payButton.setText(R.string.leave_order_review);
			payButton.setOnClickListener(v -> getPresenter().leaveReview(true));
		} else {
			payButton.setVisibility(View.GONE);
		}

		// Cancelling is offered only for a NEW order that is still UNPAID.
		if (order.orderStatus == Order2.OrderStatus.NEW
				&& order.paymentStatus == Order2.PaymentStatus.UNPAID) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(v -> confirmCancel());
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		addPaidBadge(order);
		stateManager.showContent();
	}

	private void updateTitle() {
		// The host's toolbar is cleared before the title and any paid badge are set again.
		getOrderHost().clearToolbar();
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			int type = bundle.getInt("orderViewType");
			// A missing "orderViewType" reads as 0, so that case also shows the number.
			boolean isNumberVisible = type == 0;
		String title = getString(R.string.orderDetailsTitle);
			if (isNumberVisible) {
				// The -1 default means no number was passed, and the plain title is kept.
				long orderNumber = bundle.getLong("order_number", -1);
				if (orderAdapter != null) {
					// Only the OrderDetails path re-adds the badge here, since it is read from
					// orderAdapter.
					addPaidBadge(orderAdapter.getOrder());
				}
				if (orderNumber != -1) {
					title = getString(R.string.order_details_with_number, orderNumber);
				}
			}
			getActivity().setTitle(title);
		} else {
			getActivity().setTitle(R.string.orderDetailsTitle);
		}
	}

	private void addPaidBadge(OrderDetails order) {
		// Only a PAID order gets a badge: a text view with 24 dp of horizontal padding added to
		// the activity's toolbar.
		if (order.paymentStatus == Order2.PaymentStatus.PAID) {
			TextView button = new TextView(getContext());
			button.setTextAppearance(getContext(), R.style.TextAppearance_Default_Regular_Small);
			button.setText(R.string.order_status_paid);
			button.setPadding((int) DimensionUtils.dpToPx(getContext(), 24), 0, (int) DimensionUtils.dpToPx(getContext(), 24), 0);
			((BaseActivity)getActivity()).addToolbarButton(button);
		}
	}

	private void onPayClick(View button) {
		ClickHelper.preventDoubleClick(button, v -> onPayClick(v));
		getPresenter().startPayment();
	}

	public void refreshItem(OrderDetails order) {
		// Ignored while a load is running or before showOrderItems has created orderAdapter.
		if (!loading && orderAdapter != null) {
			orderAdapter.setOrder(order);
		}
	}

	public void showConfirmDialog() {
        VerifyContactFragment confirm = VerifyContactFragment.newInstance(false, true);
		confirm.show(getChildFragmentManager(), null);
		showDialogFragment(confirm);
	}

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	public void onVerificationFinished(VerifyContactFragment dialogFragment, boolean success) {
		// Without a presenter the verification result is ignored; success starts payment and
		// failure cancels it.
		ContactSource contactSource = getPresenter();
		if (contactSource == null) {
			return;
		}
		if (success) {
			contactSource.startPayment();
		} else {
			contactSource.cancelPayment();
		}
	}

    public void updateOrder(Order2 order) {
		// The pay button is always updated, but the list only if showOrder has created
		// itemsAdapter.
		updatePayButton(order);
		if (itemsAdapter != null) {
        	itemsAdapter.setOrder(order);
		}
    }

	public void bindProceedButton() {
		// Only after loading has finished does it switch to the checkout view and wire the proceed
		// button to order history.
		if (!loading) {
			stateManager.showCheckout();
			proceedButton.setOnClickListener(v -> getPresenter().openOrderHistory());
		}
	}

	/**
	 * Drops the adapters of the order shown, so a stale order is not updated in place.
	 */
	public void clearState() {
		loading = false;
		itemsAdapter = null;
		orderAdapter = null;
	}

	public void updateOrderItem(OrderDetails order) {
		// Unlike refreshItem, it checks neither loading nor the adapter, so it must only be called
		// once showOrderItems has created orderAdapter.
		orderAdapter.setOrder(order);
	}
}
