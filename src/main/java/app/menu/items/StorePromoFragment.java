/*
 * Lists a store's promotional campaigns and opens a promo when one is tapped. initViews finds the
 * list and sets the empty state's icon and text, with its button hidden. onViewCreated builds the
 * state switcher, using the list as its content view, and subscribes to the parent
 * StoreMenuSource's load(). bindPromos then shows the list when campaigns exist and the empty
 * state otherwise, and taps come back through onPromoClicked via the adapter.
 */
package app.menu.items;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.BaseActivity;
import app.base.fragment.BaseFragment2;
import app.core.util.IntentUtils;
import app.core.util.ContentStateController;
import app.core.error.ErrorMessages;
import app.customer.android.main.store.adapter.PromoAdapter;
import app.order.modifier.StoreMenuSource;
import com.mirotra.customer.core.promo.listeners.PromoClickListener;

import com.mirotra.customer.core.promo.network.model.PromoCampaign;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.R;

import java.util.List;

public class StorePromoFragment extends BaseFragment2 implements PromoClickListener {
    private static final String TAG = "StorePromoFragment";

    private RecyclerView promoList;
    private TextView errorLabel;

    private ContentStateController stateLayout;

    /**
     * The parent fragment must implement StoreMenuSource, otherwise this cast throws
     * ClassCastException.
     */
    private StoreMenuSource getParentHost() {
        return (StoreMenuSource)getParentFragment();
    }

    public static StorePromoFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.store_f_promo);
        StorePromoFragment fragment = new StorePromoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null and an empty campaign list are both shown as the empty state; each delivery installs
     * a new adapter built from the current list.
     */
    private void bindPromos(StoreDetails s) {
        List<PromoCampaign> promos = s.promotionalCampaigns;
        if (promos != null && !promos.isEmpty()) {
            promoList.setAdapter(new PromoAdapter(s.promotionalCampaigns, this));
            stateLayout.showContent();
        } else {
            stateLayout.showEmpty();
        }
    }

    @Override
    public void onPromoClicked(PromoCampaign promo) {
        // Opens the promo screen from the campaign's id and title; the host activity must be a
        // BaseActivity for the cast to succeed.
        IntentUtils.openPromo((BaseActivity)getActivity(), promo.id, promo.title);
    }

    @Override
    protected void initViews(View view) {
        errorLabel = findView(R.id.error_label);
        promoList = findView(R.id.store_promoList);
        ((ImageView)findView(R.id.empty_icon)).setImageResource(R.drawable.ic_promos_empty);
        ((Button)findView(R.id.empty_button)).setVisibility(View.GONE);
        ((TextView)findView(R.id.empty_label)).setText(R.string.promo_empty);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // promoList must already have been found by initViews when this runs, because it becomes
        // the content view that the switcher shows and hides.
        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(promoList)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();
        promoList.setLayoutManager(new LinearLayoutManager(getContext()));
        // No scheduler is applied here, so the callbacks run on whichever thread observeStore
        // emits on. The subscription ends with the view.
        addSubscription(getParentHost().load()
                .subscribe(x -> bindPromos(x), e -> {
                    errorLabel.setText(ErrorMessages.fromThrowable(e, this).getMessage());
                    stateLayout.showError();
                }));
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

}
