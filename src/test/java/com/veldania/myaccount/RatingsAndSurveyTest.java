/*
 * Takes one guest order through rating and its service survey against the stub backend. A shared
 * host activity creates the guest profile and a cash-on-delivery order for product 1004. The
 * backend clock is then moved four days ahead. The test rates the order from the orders list,
 * reads the product's four-star reviews, and answers the order's survey twice, expecting the
 * second try to be refused. The Account helpers do the polling (runUntil), read started intents
 * (nextStarted) and find list rows. The clock offset is a system property that the @After method
 * removes.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.nextStarted;
import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.activities.NPSActivity;
import com.veldania.activities.RatingAndReviewActivity;
import com.veldania.activities.SarveyResultAcivity;
import com.veldania.myaccount.fragments.MyOrdersFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;

/**
 * Ratings and surveys: a delivered purchase is rated from the orders list (RateProductActivity) and its
 * rating shows among the product's reviews under its stars (RatingAndReviewActivity's filter), and the
 * service survey of an order (NPSActivity, as a survey link opens it) is answered once and then shown as done
 * (SarveyResultAcivity).
 */
@RunWith(RobolectricTestRunner.class)
public class RatingsAndSurveyTest {

    /**
     * Runs once before any test of the class, so every test shares one running backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void clockBack() {
        // @After runs even when the test fails, so a later test never inherits the four-day
        // offset.
        System.clearProperty("stubs.backend.clockOffset");
    }

    @Test
    public void aDeliveredPurchaseIsRatedAndItsSurveyAnsweredOnce() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String profileId = Account.guestWithAnAddress(host, "kavya.nair@example.org", "411001");
        String orderId = Account.orderCashOnDelivery(host, "1004", profileId, "411001");
        // 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, four days; the offset is set only after the
        // order exists and before the orders list is read.
        System.setProperty("stubs.backend.clockOffset", String.valueOf(4L * 24 * 60 * 60 * 1000));

        // the rating, from the delivered order in the list
        View row = Account.row(host, MyOrdersFragment.newInstance(), R.id.rv_my_orders, R.id.tv_orderId, orderId);
        // nextStarted returns the intent the click started from the host, which the next line
        // checks is the rating screen.
        row.findViewById(R.id.tv_rateOrder).performClick();
        Intent rateIntent = nextStarted(host);
        assertEquals(RateProductActivity.class.getName(), rateIntent.getComponent().getClassName());
        RateProductActivity rate = Robolectric.buildActivity(RateProductActivity.class, rateIntent).setup().get();
        // Submitting before any star is set must leave the screen open; a finishing activity here
        // means the empty rating went through.
        rate.findViewById(R.id.tv_submit_review).performClick();
        assertFalse("a review without stars was sent", rate.isFinishing());
        ((RatingBar) rate.findViewById(R.id.rb_rate_product)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_review)).setText("Clear sound, comfortable for hours");
        rate.findViewById(R.id.tv_submit_review).performClick();
        // runUntil keeps polling while the lambda returns null, so null stands for "not finished
        // yet"; the toast text is read before the wait starts, as arguments are evaluated first.
        assertNotNull("the rating was not taken: " + ShadowToast.getTextOfLatestToast(),
                runUntil(() -> rate.isFinishing() ? true : null));
        // The rating screen must end with RESULT_OK, not merely close.
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        // the product's reviews, as its page opens them, filtered to four stars: the rating is among them
        Bundle product = new Bundle();
        // The product id sits in a bundle nested under "product_info", the shape in which the
        // product page opens the reviews.
        product.putString("product_id", "1004");
        RatingAndReviewActivity reviews = Robolectric.buildActivity(RatingAndReviewActivity.class,
                new Intent(host, RatingAndReviewActivity.class).putExtra("product_info", product)).setup().get();
        RecyclerView list = reviews.findViewById(R.id.recycler_view);
        // The filter is a view inside the recycler list, so it exists only after the adapter has
        // bound that row; runUntil waits for it.
        View filter = runUntil(() -> list.findViewById(R.id.ll_filter));
        assertNotNull("the reviews offer no filter", filter);
        StartApp.tap(filter);
        // The filter opens a dialog, and withText looks through its decor view for the option
        // whose text is exactly "4 Rating".
        StartApp.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "4 Rating"));
        List<String> fourStars = runUntil(() -> {
            // Scrolling to the last item makes every row a laid-out child; only attached children
            // are read below.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView review = list.getChildAt(i).findViewById(R.id.tv_review_description);
                if (review != null) {
                    shown.add(review.getText().toString());
                }
            }
            // Both counts are required: three adapter items (the header and two reviews) plus two
            // review rows shown, so the unfiltered list cannot pass.
            return list.getAdapter().getItemCount() == 3 && shown.size() == 2 ? shown : null;  // the header, two reviews
        });
        // The review already held by the backend comes before the one just written.
        assertEquals(Arrays.asList("Light and folds flat.", "Clear sound, comfortable for hours"), fourStars);

        // the survey of the order, as its link opens it
        Intent surveyIntent = new Intent(host, NPSActivity.class);
        surveyIntent.putExtra("product_id", "1004");
        surveyIntent.putExtra("order_id", orderId);
        // The token is built from the order id with an "r" prefix, so order "X" gets token "rX".
        surveyIntent.putExtra("token", "r" + orderId);
        surveyIntent.putExtra("nps_rating", "9");
        NPSActivity survey = Robolectric.buildActivity(NPSActivity.class, surveyIntent).setup().get();
        LinearLayout questions = survey.findViewById(R.id.question_layout);
        // Questions are added to the layout after the screen opens, so the test waits for the
        // first child.
        assertNotNull("the survey shows no questions", runUntil(() -> questions.getChildCount() > 0 ? true : null));
        survey.findViewById(R.id.tv_submit).performClick();
        // A submit with no answers must show the error view rather than send.
        assertEquals("an unanswered survey was sent", View.VISIBLE, survey.findViewById(R.id.tv_error_nps).getVisibility());
        for (int i = 0; i < questions.getChildCount(); i++) {
            RadioGroup answers = questions.getChildAt(i).findViewById(R.id.radio_group);
            // Each question row holds its own radio group, and the option with id mode_4 is picked
            // in every one.
            answers.findViewById(R.id.mode_4).performClick();
        }
        LinearLayout more = survey.findViewById(R.id.more_question_layout);
        // Every extra question's spinner is set to its second entry, index 1.
        for (int i = 0; i < more.getChildCount(); i++) {
            ((Spinner) more.getChildAt(i).findViewById(R.id.more_questions_spinner)).setSelection(1);
        }
        Account.settle();
        // Only this second submit, with every question answered, is expected to open the result
        // screen.
        survey.findViewById(R.id.tv_submit).performClick();
        Intent done = nextStarted(survey);
        assertEquals(SarveyResultAcivity.class.getName(), done.getComponent().getClassName());
        assertEquals("Thanks for your feedback", done.getStringExtra("message"));

        // The same intent is reused, so the same order and token ask for the survey again; the
        // screen goes straight to the result with the already-submitted message.
        NPSActivity again = Robolectric.buildActivity(NPSActivity.class, surveyIntent).setup().get();
        Intent already = nextStarted(again);
        assertTrue(already.getStringExtra("message").contains("already submitted"));
    }

    /** The text view within the view that shows the text, or null. */
    private static TextView withText(View view, String text) {
        // Matches by whole-text equality, not by containment.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Depth-first, children in index order, so the first match in that order is returned; a
        // view that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
