/*
 * Shows an order's promo codes in a list and, when editing is allowed, lets the user add, remove
 * and confirm them. The arguments carry a copy of the codes and an editable flag; onCreate loads
 * them into promoCodes, onViewCreated hands that list to the adapter, and the add and remove paths
 * change it before pushing it to the adapter again. Edit and confirm go to a PromoCodesListener
 * taken from the host activity. onEditRequested passes this fragment in as the add listener, so a
 * new code comes back through onPromoCodeAdded, and onPromoCodesChanged receives the current list.
 * The toolbar edit button is inflated once and put back by setupToolbar whenever the screen
 * regains the toolbar.
 */
package app.order.details;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.BaseActivity;
import app.base.fragment.BaseFragment2;
import app.core.analytics.Analytics;
import app.core.callbacks.FragmentCallbacks;
import app.core.util.DialogFactory;
import app.order.adapter.PromoCodesAdapter;
import app.order.di.HasOrderComponent;

import com.mirotra.customer.core.common.misc.MenuAction;
import com.mirotra.customer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PromoCodesListFragment extends BaseFragment2 implements
        FragmentCallbacks, PromoCodesAddFragment.PromoCodesAddListener {
    public static final String TAG = "PromoCodesListFragment";
    private PromoCodesAdapter adapter;
    private List<String> promoCodes;
    /**
     * This is false unless the arguments say otherwise; it gates the edit, confirm and remove
     * actions and the visibility of both buttons.
     */
    private boolean editable;
    RecyclerView recyclerView;
    /**
     * Inflated without a parent, so it only appears once setupToolbar attaches it to the activity
     * toolbar.
     */
    ImageView editButton;

    @Override
    protected String getScreenName() {
        return TAG;
    }

    private void onEditClicked() {
        final PromoCodesListener listener = getListener();
        // Both editing and a listener are required; otherwise the click is ignored.
        if (!editable || listener == null) {
            return;
        }
        listener.onEditRequested(this);
    }

    private void onConfirmClicked() {
        final PromoCodesListener listener = getListener();
        if (!editable || listener == null) {
            return;
        }
        listener.onPromoCodesChanged(promoCodes);
    }

    private PromoCodesListener getListener() {
        // The listener is the host activity's contact source, and it is null when the activity
        // does not implement HasOrderComponent.
        final FragmentActivity activity = getActivity();
        if (activity instanceof HasOrderComponent) {
            return ((HasOrderComponent) activity).getContactSource();
        }
        return null;
    }

    public static PromoCodesListFragment newInstance(final List<String> promoCodes, final boolean isEditable) {
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_promo_codes);
        args.putBoolean("is_editable", isEditable);
        if (promoCodes != null) {
            // The list is copied into an ArrayList because the bundle only stores that type. A
            // null list leaves the key absent, so onCreate later reads null.
            args.putStringArrayList("promo_codes", new ArrayList<>(promoCodes));
        }

        final PromoCodesListFragment fragment = new PromoCodesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupToolbar(final BaseActivity activity) {
        activity.setTitle(R.string.promo_codes_title);
        // The parent check keeps the button from being attached twice when this runs again after
        // returning to the screen.
        if (editable && editButton.getParent() == null) {
            activity.addToolbarButton(editButton);
        }
    }

    @Override
    public void onPromoCodeAdded(final String promoCode) {
        // Empty or null input is ignored, which keeps blank codes out of the list.
        if (TextUtils.isEmpty(promoCode)) {
            return;
        }
        final BaseActivity activity = getBaseActivity();
        setupToolbar(Objects.requireNonNull(activity));
        // The list may be null from the arguments or after its last code was removed, so it is
        // created again here.
        if (promoCodes == null) {
            promoCodes = new ArrayList<>();
        }
        promoCodes.add(promoCode);
        adapter.updateItems(promoCodes);
    }

    @Override
    public boolean isBackHandled() {
        // The toolbar is set up again for this screen, and false is returned so the back press
        // still proceeds normally.
        setupToolbar(getBaseActivity());
        return false;
    }

    @Override
    public void onItemRemove(final int position) {
        if (!editable) {
            return;
        }
        final Context context = getContext();
        final String promoCode = adapter.getItem(position);
        if (context != null && promoCode != null) {
            final List<MenuAction> actionList = new ArrayList<>();
            final String promoText = context.getString(R.string.promo_code_remove_label);
            actionList.add(new MenuAction(promoText,
                    dialog -> {
                        // The list is read when the action runs, not when the dialog opens, so it
                        // is checked again.
                        if (promoCodes == null || promoCodes.isEmpty()) {
                            return;
                        }
                        // Removes the first code equal to the chosen one. For example, with
                        // ["A","B"], removing "A" leaves ["B"], and removing "B" then sets the
                        // list to null.
                        promoCodes.remove(promoCode);
                        if (promoCodes.isEmpty()) {
                            promoCodes = null;
                        }
                        adapter.updateItems(promoCodes);
                    }));
            showDialog(DialogFactory.createActionsDialog(actionList, getContext()));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("shopapp.customer.order.promoCodes");
        final Bundle args = getArguments();
        if (args != null) {
            // This is null when no codes were passed in.
            promoCodes = args.getStringArrayList("promo_codes");
            editable = args.getBoolean("is_editable", false);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BaseActivity activity = Objects.requireNonNull(getBaseActivity());

        final Button applyButton = view.findViewById(R.id.promo_codes_confirm_button);
        applyButton.setOnClickListener(view1 -> onConfirmClicked());
        applyButton.setVisibility(editable ? View.VISIBLE : View.GONE);

        final LayoutInflater inflater = LayoutInflater.from(activity);
        editButton = (ImageView) inflater.inflate(R.layout.common_ui_edit_button, null);
        editButton.setOnClickListener(view1 -> onEditClicked());
        setupToolbar(activity);

        recyclerView = view.findViewById(R.id.promo_codes_recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new PromoCodesAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Pushes the starting list, which may be null, to the adapter.
        adapter.updateItems(promoCodes);
    }

    public interface PromoCodesListener {
        void onPromoCodesChanged(final List<String> promoCodes);

        void onEditRequested(PromoCodesAddFragment.PromoCodesAddListener listener);
    }

}
