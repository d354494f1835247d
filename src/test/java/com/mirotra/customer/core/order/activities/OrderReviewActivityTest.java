/*
 * Checks the review flow of a closed, paid order, starting from OrderActivity and ending on the
 * server. The review intent is taken from the application's started activities and is used both to
 * open the review and, later, to reopen it. The test checks the questions, that nothing is sent
 * without an overall rating, that a full send finishes the screen with RESULT_OK, and that
 * reopening shows the stored answers.
 */
package com.mirotra.customer.core.order.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderReviewActivityTest {

    @Before
    public void setUp() {
        TestApp.startServer();
        TestApp.login();
    }

    private static OrderReviewActivity openReview(Intent intent) {
        OrderReviewActivity review = Robolectric.buildActivity(OrderReviewActivity.class, intent).setup().get();
        TestApp.waitForScreen();
        return review;
    }

    private static RatingBar questionBar(Activity review, int index) {
        LinearLayout questions = review.findViewById(R.id.order_review_question_container);
        return questions.getChildAt(index).findViewById(R.id.order_review_rating);
    }

    @Test
    public void aClosedOrderIsReviewedAndTheServerKeepsTheAnswers() {
        OrderActivity order = OrderActivityTest.open(OrderActivityTest.CLOSED_PAID, "store-olive", 1001L);
        order.findViewById(R.id.payButton).performClick();
        // The review is started through the application context, so its intent is read from the
        // application's shadow, not from the order activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderReviewActivity.class.getName(), intent.getComponent().getClassName());

        OrderReviewActivity review = openReview(intent);
        LinearLayout questions = review.findViewById(R.id.order_review_question_container);
        // Three questions come back, and each row has its own title and order_review_rating bar.
        assertEquals(3, questions.getChildCount());
        assertEquals("How was the food?", ((TextView) questions.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // No overall rating yet: nothing is sent.
        review.findViewById(R.id.send_order_review).performClick();
        TestApp.waitForScreen();
        // Without an overall rating the send button leaves the screen open.
        assertFalse(review.isFinishing());

        ((RatingBar) review.findViewById(R.id.order_review_rating)).setRating(4);
        ((EditText) review.findViewById(R.id.order_comment)).setText("Lovely ragu");
        for (int i = 0; i < 3; i++) {
            // Questions 0, 1 and 2 get 5, 4 and 3 stars, so the reopened screen can show that each
            // answer was kept separately.
            questionBar(review, i).setRating(5 - i);
        }
        review.findViewById(R.id.send_order_review).performClick();
        TestApp.waitForScreen();
        assertTrue(review.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());

        // The same intent opens a new review screen, which loads the answers the server kept; the
        // delta of 0 requires exact star values.
        OrderReviewActivity again = openReview(intent);
        for (int i = 0; i < 3; i++) {
            assertEquals(5f - i, questionBar(again, i).getRating(), 0f);
        }
    }
}
