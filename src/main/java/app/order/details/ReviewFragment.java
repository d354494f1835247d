/*
 * Order review screen with an overall star rating, a comment and one rating per question, all
 * submitted through a ReviewViewModel shared with the host activity. onViewCreated builds the
 * loading/content/error switcher, gets the activity-scoped view model, binds its comment and
 * rating data, applies the editable state and then calls loadQuestions. loadQuestions inflates one
 * rating row per question and writes each row's changes back into its ReviewQuestion object.
 * submitReview later reads those same objects to build the answers. A successful submit finishes
 * the OrderReviewActivity with a result, and the try-again button reruns loadQuestions.
 */
package app.order.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.base.fragment.BaseFragment2;
import app.core.analytics.Analytics;
import app.core.error.ErrorMessages;
import app.core.util.AppLog;
import app.core.util.ContentStateController;
import app.core.util.ContentStateController.ContentStateBuilder;
import app.core.util.DialogFactory;
import app.order.review.ReviewViewModel;

import com.mirotra.customer.core.order.activities.OrderReviewActivity;
import com.mirotra.customer.core.order.network.model.ReviewAnswer;
import com.mirotra.customer.core.order.network.model.ReviewQuestion;
import com.mirotra.customer.core.order.network.model.ReviewRequest;
import com.mirotra.customer.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewFragment extends BaseFragment2 {
    private static final String TAG = "ReviewFragment";
    private EditText commentInput;
    private RatingBar ratingBar;
    private TextView errorLabel;
    private Button sendButton;
    private LinearLayout sendBlock;
    private ContentStateController stateSwitcher;
    private ReviewViewModel viewModel;
    private LinearLayout questionsContainer;
    /**
     * Holds the objects that the rating rows write into; submitReview turns them into answers.
     */
    private List<ReviewQuestion> questions;

    @Override
    protected String getScreenName() {
        return TAG;
    }

    private void loadQuestions() {
        // Loading shows on subscribe, and results are delivered on the main thread because both
        // callbacks touch views.
        viewModel.fetchQuestions(false)
                .doOnSubscribe(() -> stateSwitcher.showLoading())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(reviewQuestions -> {
                    stateSwitcher.showContent();
                    // Old rows are cleared so a retry does not duplicate them. The questions are
                    // stored before the null check, so a null result also clears them, and a
                    // submit then sends no answers.
                    questionsContainer.removeAllViews();
                    questions = reviewQuestions;
                    if (reviewQuestions == null) return;

                    final LayoutInflater inflater = LayoutInflater.from(getContext());
                    for (ReviewQuestion question : reviewQuestions) {
                        View view = inflater.inflate(R.layout.common_li_review_question, questionsContainer, false);

                        RatingBar questionRatingBar = view.findViewById(R.id.order_review_rating);
                        // Rows are read-only when the review cannot be edited.
                        questionRatingBar.setIsIndicator(!viewModel.isEditable());
                        if (question.rating != null) {
                            questionRatingBar.setRating(question.rating);
                        }
                        // The float rating is truncated to an int, so a value of 3.5 is stored as
                        // 3.
                        questionRatingBar.setOnRatingBarChangeListener((v, rating, fromUser) -> question.rating = (int) rating);
                        if (!TextUtils.isEmpty(question.text)) {
                            ((TextView) view.findViewById(R.id.title)).setText(question.text);
                        }

                        questionsContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }, e -> {
                    // On failure the error view shows the message and try again reruns this
                    // method.
                    stateSwitcher.showError();
                    errorLabel.setText(ErrorMessages.fromThrowable(e, getContext()).getMessage());
                    AppLog.logException(e);
                });
    }

    public static ReviewFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_review);

        ReviewFragment fragment = new ReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void submitReview() {
        // The rating check runs first, so a missing rating shows its warning before editability is
        // considered.
        if (!hasRating()) {
            return;
        }
        if (!viewModel.isEditable()) {
            return;
        }

        final ReviewRequest request = new ReviewRequest();
        request.orderId = viewModel.getOrderId();
        request.comment = commentInput.getText().toString();
        // The same truncation applies here: 4.5 stars are sent as 4.
        request.rating = (int) ratingBar.getRating();

        // When the questions failed to load or came back null, the answers field is left unset.
        if (questions != null) {
            List<ReviewAnswer> answers = new ArrayList<>();
            for (ReviewQuestion question : questions) {
                ReviewAnswer answer = new ReviewAnswer();
                answer.questionId = question.id;
                // A question the user never rated keeps whatever rating it arrived with, which may
                // be null.
                answer.rating = question.rating;
                answers.add(answer);
            }
            request.answers = answers;
        }

        viewModel.submitReview(request)
                .doOnSubscribe(() -> stateSwitcher.showLoading())
                .subscribe(response -> ((OrderReviewActivity) requireActivity()).finishWithResult(),
                        e -> {
                            stateSwitcher.showContent();
                            showDialog(ErrorMessages.createErrorDialog(e, this));
                        });
    }

    private boolean hasRating() {
        // Any rating below one star, such as 0 or 0.5, counts as missing and triggers a warning.
        if (ratingBar.getRating() < 1) {
            DialogFactory.showWarning(getContext(), getString(R.string.order_review_vote));
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(View v) {
        commentInput = findView(R.id.order_comment);
        ratingBar = findView(R.id.order_review_rating);
        errorLabel = findView(R.id.error_label);
        sendButton = findView(R.id.send_order_review);
        sendButton.setOnClickListener(view -> submitReview());
        questionsContainer = findView(R.id.order_review_question_container);
        sendBlock = findView(R.id.send_order_review_block);
        setClickListener(R.id.try_again_button, view -> loadQuestions());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("shopapp.customer.order.feedback");

        stateSwitcher = new ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // The view model is scoped to the activity, so the fragment shares the activity's order
        // id, editable flag and review data.
        viewModel = new ViewModelProvider(requireActivity()).get(ReviewViewModel.class);
        viewModel.comment.observe(getViewLifecycleOwner(), commentInput::setText);
        viewModel.rating.observe(getViewLifecycleOwner(), rating -> {
            // A null rating resets the bar to 0 stars.
            ratingBar.setRating(rating != null ? rating : 0f);
        });

        boolean isEditable = viewModel.isEditable();
        commentInput.setEnabled(isEditable);
        ratingBar.setIsIndicator(!isEditable);
        sendBlock.setVisibility(isEditable ? View.VISIBLE : View.GONE);

        if (isEditable) {
            // Editable reviews get a second send control in the activity toolbar, which runs the
            // same submit path as the send button in the layout.
            ImageView sendButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.common_ui_submit_button, null);
            ((OrderReviewActivity) requireActivity()).addToolbarButton(sendButton);
            sendButton.setOnClickListener(v -> {
                submitReview();
            });
        }

        // Questions load on every view creation, including after the view is recreated.
        loadQuestions();
    }

}
