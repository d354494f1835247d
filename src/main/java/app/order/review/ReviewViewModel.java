/*
 * Holds one order's review state across configuration changes. init sets the order id and the
 * editable flag, fetchQuestions loads and caches the questions, and submitReview sends the review.
 * After a successful submit, the comment and rating LiveData carry the sent values and editable
 * turns false, so observers can redraw a read-only review.
 */
package app.order.review;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.model.ReviewQuestion;
import com.mirotra.customer.core.order.network.model.ReviewRequest;

import java.util.List;

import rx.Single;

/**
 * The review of one order, shared by the review screen and its activity.
 */
public class ReviewViewModel extends ViewModel {

    public final MutableLiveData<String> comment = new MutableLiveData<>();
    public final MutableLiveData<Float> rating = new MutableLiveData<>();

    private String orderId;
    private boolean editable;
    private List<ReviewQuestion> questions;

    public void init(String orderId, boolean editable) {
        this.orderId = orderId;
        this.editable = editable;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * The questions about the order; loaded once unless forced.
     */
    public Single<List<ReviewQuestion>> fetchQuestions(boolean force) {
        // A cached list is reused unless force is true; a null cache, either never loaded or after
        // a failed load, always goes to the server.
        if (questions != null && !force) {
            return Single.just(questions);
        }
        return Application.getComponent().getOrderService().getReviewQuestions(orderId)
                .map(response -> response.data)
                .doOnSuccess(result -> questions = result);
    }

    public Single<BaseResponse> submitReview(ReviewRequest request) {
        return Application.getComponent().getOrderService().sendReview(request)
                .doOnSuccess(response -> {
                    comment.postValue(request.comment);
                    // postValue lets this success callback run on any thread; a missing rating is
                    // posted as null rather than 0.
                    rating.postValue(request.rating != null ? request.rating.floatValue() : null);
                    editable = false;
                });
    }
}
