/*
 * Collects a store review: a star rating with a text label, a title and a body. The submit button
 * is added to the hosting ReviewActivity's toolbar, and a click sends the review for the store id
 * in the activity intent's extra_store_id. During the request the content state controller shows
 * the loading view; success shows a toast and finishes the activity with a result, and failure
 * shows an error and returns to the content view. The host activity must be a ReviewActivity,
 * since it is cast in two places.
 */
package app.menu.items;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.core.analytics.Analytics;
import app.core.util.ContentStateController;
import app.core.util.Toasts;
import app.base.fragment.BaseFragment2;
import app.core.error.ErrorMessages;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.activities.ReviewActivity;
import com.mirotra.customer.R;

public class ReviewFragment extends BaseFragment2 {
    private static final String FRAGMENT_NAME = "ReviewFragment";
    /**
     * Initial star count, also used as the starting label index.
     */
    public static final int DEFAULT_RATING = 5;

    /**
     * Switches between the loading, content and error views with fade animations.
     */
    private ContentStateController stateSwitcher;

    private EditText titleInput;
    private EditText textInput;

    private TextView ratingLabel;

    private RatingBar ratingBar;

    private ImageView submitButton;

    public static ReviewFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.store_f_add_review);
        ReviewFragment fragment = new ReviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void submitReview() {
        final String storeId = getActivity().getIntent().getStringExtra("extra_store_id");
        final String title = titleInput.getText().toString();
        final String text = textInput.getText().toString();
        // Sent as a fraction of the maximum: 4 of 5 stars gives 0.8.
        final float rating = ratingBar.getRating() / ratingBar.getNumStars();

        stateSwitcher.showLoading();

        Application
                .getComponent()
                .getStoreApi()
                .addReview(rating, title, text, storeId)
                .subscribe(response -> {
                    // A null view means the fragment's view is gone, so the result is not shown.
                    if (getView() == null) return;

                    Toasts.showToast(this, R.string.done);

                    ((ReviewActivity) getActivity()).finishWithResult();
                }, error -> {
                    if (getView() == null) return;

                    showError(ErrorMessages.fromThrowable(error, this));

                    stateSwitcher.showContent();
                });
    }

    private void showRatingLabel(TextView label, final int position) {
        // The label array is indexed from zero, so a rating of 1 shows the first label and the
        // default of 5 shows index 4; positions outside 1 to the array length would fail.
        label.setText(getContext().getResources().getStringArray(R.array.rate_star_labels)[position - 1]);
    }

    @Override
    protected void initViews(View view) {
        ratingBar = (RatingBar) findView(R.id.review_ratingBar);
        titleInput = (EditText) findView(android.R.id.title);
        textInput = (EditText) findView(android.R.id.text1);
        ratingLabel = (TextView) findView(android.R.id.hint);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackEvent("mirotra.customer.store.details.addReview");

        stateSwitcher = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // Inflated without a parent because ReviewActivity places it in the toolbar.
        submitButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.common_ui_submit_button, null);

        ((ReviewActivity) getActivity()).addToolbarButton(submitButton);

        submitButton.setOnClickListener(v -> submitReview());

        showRatingLabel(ratingLabel, DEFAULT_RATING);

        ratingBar.setRating(DEFAULT_RATING);
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // A rating below 1 is set back to 1, so a zero rating never reaches the label lookup;
            // the cast truncates, so 3.5 stars would show label 3.
            if (rating < 1) {
                ratingBar.setRating(1);
            } else {
                showRatingLabel(ratingLabel, (int) rating);
            }
        });
    }

    @Override
    protected String getScreenName() {
        return FRAGMENT_NAME;
    }
}
