/*
 * Shows a store's details screen: name, initial letter, rating, logo, contact lines, address,
 * description and loyalty points. initViews finds the views and wires the two click handlers.
 * onViewCreated then sets the initial letter from the launching intent, builds the switcher
 * between the loading, content, error and empty states, and subscribes to load() on the parent
 * fragment, which must be a StoreMenuSource. A successful load saves the result in store, and
 * bindStore fills the views and switches to content. A failure writes the error text and shows the
 * error state. Both click handlers read store, so they can only act on a store once a load has
 * succeeded.
 */
package app.menu.items;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.activity.BaseActivity;
import app.base.activity.DataSource;
import app.base.fragment.BaseFragment2;
import app.core.util.DrawableUtils;
import app.core.util.ImageLoader;
import app.core.util.StoreFormatter;
import app.core.util.IntentUtils;
import app.core.util.ContentStateController;
import app.core.error.ErrorMessages;
import app.order.modifier.StoreMenuSource;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.ImageLoadCallback;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreInfoFragment extends BaseFragment2 {
	private static final String TAG = "StoreInfoFragment";

	private ImageView iconView;
	private TextView nameView;
	private TextView placeholderView;
	private TextView pointsView;
	private RatingBar ratingBar;
	private TextView phoneView;
	private TextView emailView;
	private TextView websiteView;
	private TextView addressView;
	private TextView errorLabel;
	private View aboutUsLayout;
	private TextView descriptionView;

	private ContentStateController stateLayout;
	/**
	 * Set by the load subscription and null until then; the phone handler checks for null, while
	 * the address handler passes the value on as it is.
	 */
	private StoreDetails store;

	/**
	 * Casts the parent fragment, so this fragment must be hosted inside a StoreMenuSource or the
	 * cast throws ClassCastException.
	 */
	private StoreMenuSource getParentHost() {
		return (StoreMenuSource)getParentFragment();
	}

	/**
	 * Only the layout id goes into the arguments, under layoutIdArg, for the base fragment to
	 * read; the store data comes from the parent's load() instead.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new StoreInfoFragment();
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.store_f_info);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected void initViews(View view) {
		nameView = findView(R.id.store_name);
		placeholderView = findView(R.id.store_placeholder);
		ratingBar = findView(R.id.store_ratingBar);
		iconView = findView(R.id.store_infoIcon);
		phoneView = findView(R.id.store_infoPhone);
		emailView = findView(R.id.store_infoEmail);
		websiteView = findView(R.id.store_infoWebSite);
		addressView = findView(R.id.store_infoAddress);
		descriptionView = findView(R.id.store_infoDescriptionFulltext);
		aboutUsLayout = findView(R.id.store_aboutUsLayout);
		errorLabel = findView(R.id.error_label);
		pointsView = findView(R.id.store_points);

		// Hands the loaded store to the host activity, which must implement DataSource for this
		// cast to succeed.
		setClickListener(R.id.store_infoAddressClickable, v -> {
			DataSource ds = (DataSource)getActivity();
			ds.setStore(store);
		});

		setClickListener(R.id.store_infoPhoneClickable, v -> dialPhone());
	}

	private void dialPhone() {
		if (store != null && store.phone != null) {
			IntentUtils.callPhone((BaseActivity)getActivity(), store.phone);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shows the first letter of the name passed in the intent while the store is still
		// loading; an empty or missing extra leaves the placeholder untouched.
		String storeName = getActivity().getIntent().getStringExtra("extra_store_name");
		if(!TextUtils.isEmpty(storeName)) {
			placeholderView.setText(storeName.substring(0, 1));
		}
		stateLayout = new ContentStateController.ContentStateBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.content_ui))
				.setErrorView(view.findViewById(R.id.error_ui))
				.setEmptyView(view.findViewById(R.id.empty_ui))
				.setInAnimation(R.anim.new_fade_in)
				.setOutAnimation(R.anim.new_fade_out)
				.build();
		
		// Loading runs on the computation scheduler and results arrive on the main thread, because
		// both callbacks write to views.
		addSubscription(getParentHost().load()
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(d -> {
					store = d;
					bindStore();
				}, e -> {
					errorLabel.setText(ErrorMessages.fromThrowable(e, this).getMessage());
					stateLayout.showError();
				}));
	}
	
	private void bindStore() {
        StoreDetails d = store;

        showPoints(d.tenantPoints);
		nameView.setText(d.name);
		// An empty name leaves the placeholder empty, since substring(0, 1) would throw.
		placeholderView.setText(TextUtils.isEmpty(d.name) ? "" : d.name.substring(0, 1));
		// The rating is multiplied by the bar's star count, so it is read as a fraction of the
		// full scale: 0.8 with 5 stars gives setRating(4.0).
		float ratingV = d.rating * ratingBar.getNumStars();
		ratingBar.setRating(ratingV);
		// Without an image URL the icon drawable is cleared instead of keeping whatever image it
		// held before.
		if(d.image != null && d.image.url != null) {
			RequestCreator request = ImageLoader.loadImage(d.image.url, 84, true);
			request.placeholder(R.color.transparent);
			request.into(iconView, new ImageLoadCallback(placeholderView));
		} else {
		    iconView.setImageDrawable(null);
        }
		
		// Each contact line is hidden when its value is null or empty, and is otherwise shown with
		// a tinted leading icon; only the phone number is reformatted (international form), while
		// email and URL are shown verbatim.
		if(d.phone == null || TextUtils.isEmpty(d.phone)) {
			phoneView.setVisibility(View.GONE);
		} else {
			phoneView.setVisibility(View.VISIBLE);
			phoneView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getTintedDrawable(R.drawable.ic_phone, R.color.icon_color), null, null, null);
			phoneView.setText(StoreFormatter.formatPhoneInternational(d.phone));
		}
		if(d.email == null || TextUtils.isEmpty(d.email)) {
			emailView.setVisibility(View.GONE);
		} else {
			emailView.setVisibility(View.VISIBLE);
			emailView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getTintedDrawable(R.drawable.ic_email, R.color.icon_color), null, null, null);
			emailView.setText(d.email);
		}
		if(d.url == null || TextUtils.isEmpty(d.url)) {
			websiteView.setVisibility(View.GONE);
		} else {
			websiteView.setVisibility(View.VISIBLE);
			websiteView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getTintedDrawable(R.drawable.ic_website, R.color.icon_color), null, null, null);
			websiteView.setText(d.url);
		}
		addressView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getTintedDrawable(R.drawable.ic_location, R.color.icon_color), null, null, null);
		// Missing address parts become empty strings but the separators stay: street "Main 1",
		// postal code "1000" and city "Town" give "Main 1, 1000 Town", while no address at all
		// leaves only the comma and spaces.
		addressView.setText(String.format("%s, %s %s", (d.address == null || d.address.street == null || d.address.street.isEmpty())?"":d.address.street, (d.address == null || d.address.postalCode == null)?"":d.address.postalCode, (d.address == null || d.address.city == null)?"":d.address.city));

        if (!TextUtils.isEmpty(d.description)) {
            aboutUsLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(d.description);
        } else {
            aboutUsLayout.setVisibility(View.GONE);
        }

		stateLayout.showContent();
	}

    /**
     * Points are written only while the view is attached, the app config does not hide points, and
     * the count is positive; otherwise the points view keeps whatever text its layout gave it.
     */
    private void showPoints(Integer pointsCount) {
        if (isViewAttached()) {
            if (!Application.getInstance().getConfig().isPointsHidden()) {
                if (pointsCount != null && pointsCount > 0) {
                    pointsView.setText(StoreFormatter.spanPointsText(pointsCount, getContext()));
                }
            }
        }
    }

	
	@Override
	protected String getScreenName() {
		return TAG;
	}

}
