/*
 * Loads the reviews of the store that the parent fragment supplies. The parent's
 * StoreMenuSource.load() provides the store, only its first value is used, and one request asks
 * the store API for up to 100 reviews starting at offset 0. A ContentStateController switches
 * between the loading, content, empty and error views. The parent fragment must implement
 * StoreMenuSource, or loading fails with a ClassCastException.
 */
package app.menu.items;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.fragment.BaseFragment2;
import app.core.error.ErrorMessages;
import app.core.util.ContentStateController;
import app.core.util.StoreFormatter;
import app.order.modifier.StoreMenuSource;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.FabHost;
import com.mirotra.customer.core.store.network.model.Review;
import com.mirotra.customer.core.store.network.response.ReviewsResponse;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The reviews tab of the store screen: the store's reviews, newest as the server sends them. It
 * asks the parent for the add button while it is shown and reloads after a review was added.
 */
public class StoreReviewsFragment extends BaseFragment2 {
    private static final String TAG = "StoreReviewsFragment";
    /**
     * A single request for 100 reviews; no further pages are fetched, so a store with more reviews
     * shows only the first 100 the server returns.
     */
    private static final int PAGE_SIZE = 100;

    private RecyclerView reviewList;
    private TextView errorLabel;
    private ContentStateController stateLayout;
    private final ReviewAdapter adapter = new ReviewAdapter();

    public static StoreReviewsFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.store_f_reviews);
        StoreReviewsFragment fragment = new StoreReviewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        errorLabel = findView(R.id.error_label);
        reviewList = findView(R.id.store_reviewList);
        ((TextView) findView(R.id.empty_label)).setText(R.string.reviews_empty);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fades between the four states with the given animations; the review list itself is the
        // content view.
        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(reviewList)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();
        reviewList.setLayoutManager(new LinearLayoutManager(getContext()));
        reviewList.setAdapter(adapter);
        // Registered for the lifetime of the view, so the parent shows the button only while this
        // tab's view exists; the tab position identifies which tab asked.
        if (getParentFragment() instanceof FabHost) {
            ((FabHost) getParentFragment()).onFabTabAdded(StoreFragment.REVIEWS_TAB_POSITION);
        }
        loadReviews();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated, so the parent stops showing the button for
        // this tab.
        if (getParentFragment() instanceof FabHost) {
            ((FabHost) getParentFragment()).onFabTabRemoved(StoreFragment.REVIEWS_TAB_POSITION);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A review was added: the list is read again.
        if (resultCode == Activity.RESULT_OK && getView() != null) {
            // Any request code counts, because only the result code is checked; a result that
            // arrives while there is no view is dropped.
            loadReviews();
        }
    }

    private void loadReviews() {
        // Shown before every load, including the reload after a review was added, so stale reviews
        // are hidden until the new ones arrive.
        stateLayout.showLoading();
        // first().toSingle() takes the store's first emission and then stops, so later store
        // updates do not request reviews again. A source that completes without a value ends in
        // the error branch.
        addSubscription(((StoreMenuSource) getParentFragment()).load()
                .first()
                .toSingle()
                .flatMap(store -> Application.getComponent().getStoreApi().getReviews(store.storeId, 0, PAGE_SIZE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindReviews, e -> {
                    // Nothing in this class reloads after an error except a later RESULT_OK or a
                    // newly created view.
                    errorLabel.setText(ErrorMessages.fromThrowable(e, this).getMessage());
                    stateLayout.showError();
                }));
    }

    private void bindReviews(ReviewsResponse response) {
        // A missing payload or a missing results list is treated as no reviews, which shows the
        // empty view.
        List<Review> reviews = response.data != null && response.data.results != null
                ? response.data.results : new ArrayList<>();
        adapter.setReviews(reviews);
        if (reviews.isEmpty()) {
            stateLayout.showEmpty();
        } else {
            stateLayout.showContent();
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    static class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.Holder> {
        private List<Review> reviews = new ArrayList<>();

        /**
         * Keeps the given list itself rather than a copy, and redraws every row.
         */
        void setReviews(List<Review> reviews) {
            this.reviews = reviews;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.store_li_review, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Each row is filled from one Review. For the stars, a vote of 0.8 on a 5-star bar
            // shows 4 stars, and a missing vote shows none.
            Review review = reviews.get(position);
            holder.title.setText(review.title);
            // Rows without a title hide the title view.
            holder.title.setVisibility(TextUtils.isEmpty(review.title) ? View.GONE : View.VISIBLE);
            holder.message.setText(review.message);
            holder.date.setText(StoreFormatter.formatMediumDate(review.getCreatedDate()));
            // The vote is a fraction of the full scale, as the review screen sends it.
            holder.rating.setRating(review.vote != null ? review.vote * holder.rating.getNumStars() : 0);
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView message;
            final TextView date;
            final RatingBar rating;

            Holder(View view) {
                super(view);
                title = view.findViewById(R.id.review_title);
                message = view.findViewById(R.id.review_message);
                date = view.findViewById(R.id.review_date);
                rating = view.findViewById(R.id.review_rating);
            }
        }
    }
}
