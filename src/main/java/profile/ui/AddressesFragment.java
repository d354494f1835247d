/*
 * Shows the user's saved addresses in a list and lets them add, edit, remove or, in chooser mode,
 * pick one. Loading goes through loadAddresses, which switches stateLayout between loading, empty,
 * content and error, and builds a fresh AddressAdapter on each successful load. Removals and OK
 * results from the add or edit screens call it again to refresh. The ARG_CHOOSING argument decides
 * whether a row tap returns the address to the calling activity or opens it for editing.
 * HideOnScrollBehavior hides the add button while the list scrolls down and brings it back on
 * scroll up.
 */
package profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.BaseActivity;
import app.base.fragment.BaseFragment2;
import app.common.AppConstants;
import app.core.error.ErrorMessages;
import app.core.model.AddressModel;
import app.core.util.ContentStateController;
import app.core.util.DialogFactory;
import app.core.util.IntentUtils;
import app.core.util.Toasts;
import app.profile.adapters.AddressAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.MenuAction;
import com.mirotra.customer.R;

import java.util.ArrayList;
import java.util.List;

public class AddressesFragment extends BaseFragment2
{
    private static final String TAG = "ProfileAddressesFragment";
    private static final String ARG_CHOOSING = "choosing";

    private FloatingActionButton addButton;
    /**
     * Set to true when showAddButton starts a hide, and read in the hide callback to decide
     * whether to show the button again.
     */
    private boolean addButtonHidden;
    private RecyclerView addressList;
    private ContentStateController stateLayout;
    /**
     * Filled with the message derived from a failed load and shown inside the error state.
     */
    private TextView errorLabel;


    /**
     * Browsing-mode instance: ARG_CHOOSING is absent, so isChoosing returns false. The layout
     * resource goes into the arguments under "layoutIdArg".
     */
    @NonNull
    public static AddressesFragment newInstance()
    {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_addresses);

        AddressesFragment fragment = new AddressesFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The list to choose the order's delivery address from: a tap on an address ends the screen
     * with RESULT_OK and the address in EXTRA_PROFILE_ADDRESS; editing moves to its menu.
     */
    @NonNull
    public static AddressesFragment newChooserInstance()
    {
        AddressesFragment fragment = newInstance();
        // This works because newInstance has already set an arguments Bundle; requireArguments
        // would throw otherwise.
        fragment.requireArguments().putBoolean(ARG_CHOOSING, true);
        return fragment;
    }


    private boolean isChoosing()
    {
        // getBoolean yields false when the key is missing, so only instances from
        // newChooserInstance report true.
        return requireArguments().getBoolean(ARG_CHOOSING);
    }


    /**
     * Hands the tapped address back to the activity that started this screen, then closes it.
     * AddressModel must be storable in an Intent extra for putExtra to accept it.
     */
    private void chooseAddress(AddressModel address)
    {
        Intent data = new Intent();
        data.putExtra(AppConstants.EXTRA_PROFILE_ADDRESS, address);
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }


    private void openAddAddress()
    {
        IntentUtils.openAddAddress((BaseActivity) getActivity());
    }

    private void openAddressDetails(AddressModel address)
    {
        IntentUtils.openEditAddress((BaseActivity) getActivity(), address);
    }


    /**
     * Builds the menu's action list. Remove is always offered. Edit is added only in chooser mode,
     * because there a tap selects the address instead of opening it.
     */
    private void showAddressMenu(AddressModel model)
    {
        List<MenuAction> items = new ArrayList<>();
        items.add(new MenuAction(getString(R.string.remove_address),
                (dialog) -> confirmRemoveAddress(model)));
        if (isChoosing()) {
            items.add(new MenuAction(getString(R.string.edit_address),
                    (dialog) -> openAddressDetails(model)));
        }

        showDialog(DialogFactory.createActionsDialog(items, getContext()));
    }


    private void showAddButton()
    {
        // When the button is already on screen it is hidden and then re-shown, so the show
        // animation plays; otherwise it is shown directly.
        if (addButton.isShown()) {
            // hide first, then show again once hidden
            addButton.clearAnimation();
            addButtonHidden = true;
            addButton.hide(new FloatingActionButton.OnVisibilityChangedListener()
            {
                @Override
                public void onHidden(FloatingActionButton fab)
                {
                    if (addButtonHidden) {
                        addButton.show();
                    }
                }
            });
        }
        else {
            addButton.show();
        }
    }


    @SuppressWarnings("Catch")
    private void loadAddresses()
    {
        // Every call starts by showing the loading state. This includes the first load, try-again,
        // and reloads after add, edit or remove.
        stateLayout.showLoading();
        Application.getComponent().getProfileApi().loadProfile(false)
                .subscribe(response -> {
                    // The response can arrive after the view is gone; returning here keeps the
                    // callback from touching destroyed views.
                    if (getView() == null) {
                        return;
                    }

                    List<AddressModel> addresses = response.getAddresses();
                    // A null list is treated the same as an empty one and shows the empty label
                    // text set in initViews.
                    if (addresses == null || addresses.isEmpty()) {
                        stateLayout.showEmpty();
                    }
                    else {
                        // A new adapter is created for every load, so its listeners are set again
                        // each time. In chooser mode a tap returns the address; otherwise it opens
                        // the edit screen.
                        AddressAdapter adapter = new AddressAdapter(getContext(), addresses);
                        adapter.setOnMenuListener(this::showAddressMenu);
                        adapter.setOnItemClickListener(isChoosing() ? this::chooseAddress : this::openAddressDetails);
                        addressList.setAdapter(adapter);
                        stateLayout.showContent();
                    }
                }, error -> {
                    if (getView() == null) {
                        return;
                    }

                    stateLayout.showError();
                    // The error view holds try_again_button, which runs this method again.
                    errorLabel.setText(ErrorMessages.fromThrowable(error, this).getMessage());
                });
    }


    private void removeAddress(final AddressModel model)
    {
        // A null model is ignored without changing the screen state.
        if (model == null) {
            return;
        }
        stateLayout.showLoading();
        Application.getComponent().getProfileApi().removeAddress(model)
                .subscribe(response -> {
                            // The toast is shown before the attachment check; only the reload
                            // needs the view.
                            Toasts.showToast(this, R.string.done);
                            if (isViewAttached()) {
                                loadAddresses();
                            }
                        },
                        // error
                        error -> {
                            if (isViewAttached()) {
                                // The list still holds its previous data, so the content state is
                                // restored before the error dialog appears.
                                stateLayout.showContent();
                                showDialog(ErrorMessages.createErrorDialog(error, this));
                            }
                        });
    }


    private void confirmRemoveAddress(final AddressModel model)
    {
        final String title = getString(R.string.remove_address);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(R.string.are_you_sure);
        // The cancel handler is empty: the dialog closes and nothing is removed.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
        });
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> removeAddress(model));
        builder.create()
                .show();
    }

    @Override
    protected void initViews(@NonNull View root)
    {
        addButton = findView(R.id.addButton);
        // The button must sit directly in a CoordinatorLayout, since its layout params are cast to
        // CoordinatorLayout.LayoutParams to attach the hide-on-scroll behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) addButton.getLayoutParams();
        layoutParams.setBehavior(new HideOnScrollBehavior());
        addButton.setLayoutParams(layoutParams);
        addButton.setOnClickListener(v -> openAddAddress());

        addressList = findView(R.id.addressList);
        errorLabel = findView(R.id.error_label);

        TextView emptyLabel = findView(R.id.empty_ui);
        emptyLabel.setText(R.string.addresses_empty);

        setClickListener(R.id.try_again_button, v -> loadAddresses());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled child screens change nothing, so no reload happens.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == AppConstants.REQUEST_ADD_ADDRESS
                || requestCode == AppConstants.REQUEST_EDIT_ADDRESS) {
            loadAddresses();
        }
    }


    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState)
    {
        super.onViewCreated(root, savedInstanceState);

        // addressList is only assigned in initViews, so this builder relies on initViews having
        // run before this point; otherwise the content view would be null.
        this.stateLayout = (new ContentStateController.ContentStateBuilder())
                .setLoadingView(root.findViewById(R.id.loading_ui))
                .setContentView(addressList)
                .setErrorView(root.findViewById(R.id.error_ui))
                .setEmptyView(root.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        addressList.setLayoutManager(layoutManager);
        addressList.setNestedScrollingEnabled(false);
        // Loading starts only after stateLayout exists, since loadAddresses calls showLoading on
        // it at once.
        loadAddresses();
    }


    private class HideOnScrollBehavior extends CoordinatorLayout.Behavior<FloatingActionButton>
    {
        HideOnScrollBehavior()
        {
        }


        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed,
                int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type)
        {
            // Positive dyConsumed means the content moved toward its end. After hiding, the button
            // is set to INVISIBLE rather than left GONE. CoordinatorLayout skips GONE children
            // when delivering nested scrolls, so this keeps later scroll events coming to the
            // behavior.
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                child.hide(new FloatingActionButton.OnVisibilityChangedListener()
                {
                    @Override
                    public void onHidden(FloatingActionButton fab)
                    {
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
            }
            else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                // Negative dyConsumed means scrolling back toward the start, so the hidden button
                // is brought back through showAddButton.
                showAddButton();
            }
        }


        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target,
                int nestedScrollAxes, int type)
        {
            // Accepting every nested scroll, on any axis, is what makes onNestedScroll get called
            // at all.
            return true;
        }
    }


    @Override
    protected String getScreenName()
    {
        return TAG;
    }
}
