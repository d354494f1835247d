/*
 * Fetches one promo by id through the promo API with the current auth token and binds it into a
 * fixed layout. ContentStateController switches between the loading, content and error views. The
 * error view's try-again button reruns the same request.
 */
package app.promo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.fragment.BaseFragment2;
import app.client.android.features.core.network.Requests;
import app.client.android.main.core.api.ApiProvider;
import app.common.AppConstants;
import app.core.error.ErrorMessages;
import app.core.util.ContentStateController;
import app.core.util.ImageLoader;
import app.core.util.StoreFormatter;

import com.mirotra.customer.R;
import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.promo.network.model.Promo;

/**
 * One promo: its picture, title, store, validity, reward, details and the conditions it applies
 * on. The title given by the list shows while the promo loads.
 */
public class PromoDetailsFragment extends BaseFragment2 {
    private static final String TAG = "PromoDetailsFragment";

    private String promoId;
    private String promoName;

    private TextView errorLabel;
    private ContentStateController stateLayout;

    public static PromoDetailsFragment newInstance(String promoId, String promoName) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, R.layout.promo_f_details);
        args.putString(AppConstants.EXTRA_PROMO_ID, promoId);
        args.putString(AppConstants.EXTRA_PROMO_NAME, promoName);
        PromoDetailsFragment fragment = new PromoDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate, so promoId and promoName exist before onViewCreated uses
        // them.
        promoId = requireArguments().getString(AppConstants.EXTRA_PROMO_ID);
        promoName = requireArguments().getString(AppConstants.EXTRA_PROMO_NAME);
    }

    @Override
    protected void initViews(@NonNull View view) {
        errorLabel = findView(R.id.error_label);
        setClickListener(R.id.try_again_button, v -> loadPromo());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null name leaves whatever title the activity already has.
        if (promoName != null) {
            requireActivity().setTitle(promoName);
        }
        // The controller must exist before the first loadPromo, which starts with showLoading.
        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .build();
        loadPromo();
    }

    private void loadPromo() {
        stateLayout.showLoading();
        // Both callbacks check isViewAttached because the request can finish after the view is
        // destroyed; in that case the result is dropped.
        Requests.enqueue(ApiProvider.promoApi().getPromo(promoId, AuthHelper.getAuthToken()), response -> {
            if (isViewAttached()) {
                bind(response.data);
                stateLayout.showContent();
            }
        }, error -> {
            if (isViewAttached()) {
                // The error view states why the load failed, and try again repeats the same call.
                errorLabel.setText(ErrorMessages.fromThrowable(error, getContext()).getMessage());
                stateLayout.showError();
            }
        });
    }

    private void bind(Promo promo) {
        ImageView flier = findView(R.id.promo_flier);
        // Without an image URL, the placeholder is set directly; with one, the placeholder still
        // shows while loading and on failure.
        if (promo.image != null && promo.image.url != null) {
            ImageLoader.loadImage(promo.image.url, 400, true)
                    .placeholder(R.drawable.promo_placeholder)
                    .error(R.drawable.promo_placeholder)
                    .into(flier);
        } else {
            flier.setImageResource(R.drawable.promo_placeholder);
        }
        // The promo's own title replaces the name passed in by the caller.
        requireActivity().setTitle(promo.title);
        setTextOrHide(R.id.promo_title, promo.title);
        // Each optional field is passed as null when it is absent, and setTextOrHide turns null
        // into a hidden view.
        setTextOrHide(R.id.promo_storeName, promo.store != null ? promo.store.storeName : null);
        // A missing validTo hides the line instead of showing an empty "until" text.
        setTextOrHide(R.id.promo_validTo, promo.validTo != null
                ? getString(R.string.until_date, StoreFormatter.formatDate(promo.validTo, false)) : null);
        setTextOrHide(R.id.promo_reward, StoreFormatter.describePromoReward(promo, getContext()));
        setTextOrHide(R.id.promo_details, promo.details);
        setTextOrHide(R.id.promo_conditions, StoreFormatter.describePromoConditions(promo, getContext()));
    }

    private void setTextOrHide(int id, CharSequence text) {
        TextView view = findView(id);
        view.setText(text);
        // Null or empty text hides the view so absent fields leave no gaps, and non-empty text
        // makes the view visible again on a reload.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
