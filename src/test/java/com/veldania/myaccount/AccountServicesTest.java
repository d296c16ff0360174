package com.veldania.myaccount;

import static com.veldania.myaccount.Account.nextStarted;
import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.utils.SharedPrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/**
 * The services of my account: a support ticket about an order, raised from the orders list on
 * CustomerSupportActivity; the rewards a new account earns,
 * on CluesBuckActivity; and feedback about the app, sent from RateAppFeedbackActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void aSupportTicketIsRaisedAboutAnOrder() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String profileId = Account.guestWithAnAddress(host, "tara.joshi@example.org", "411001");
        String orderId = Account.orderCashOnDelivery(host, "1001", profileId, "411001");

        View row = Account.row(host, MyOrdersFragment.newInstance(), R.id.rv_my_orders, R.id.tv_orderId, orderId);
        row.findViewById(R.id.tv_supportOrder).performClick();
        Intent supportIntent = nextStarted(host);
        assertEquals(CustomerSupportActivity.class.getName(), supportIntent.getComponent().getClassName());
        CustomerSupportActivity support = Robolectric.buildActivity(CustomerSupportActivity.class, supportIntent).setup().get();

        // a broken product: no message, no ticket; with one, the ticket is raised
        pick(support, R.id.select_issue, "Return or replacement");
        pick(support, R.id.sub_issue, "Received a damaged product");
        pick(support, R.id.child_issue, "Product broken");
        support.findViewById(R.id.submit).performClick();
        assertEquals("Please add a message.", ShadowToast.getTextOfLatestToast());
        ((EditText) support.findViewById(R.id.message)).setText("The screen is cracked");
        support.findViewById(R.id.submit).performClick();
        Intent submitted = nextStarted(support);
        assertEquals(SubmitCustomerSupportActivity.class.getName(), submitted.getComponent().getClassName());
        String answer = submitted.getBundleExtra("data").getString("json_data");
        assertTrue(answer, answer.matches(".*[0-9]+.*"));
    }

    @Test
    public void aNewAccountsRewardsAreShownAndFeedbackIsSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account.register(context, "Vikram", "vikram.shah@example.org", "9823456710", "vikram-secret");

        CluesBuckActivity rewards = Robolectric.buildActivity(CluesBuckActivity.class, new Intent()).setup().get();
        TextView balance = rewards.findViewById(R.id.tv_cb);
        assertNotNull("no reward balance shown", runUntil(() -> balance.getText().toString().endsWith("CluesBucks") ? true : null));
        assertEquals("50 CluesBucks", balance.getText().toString());

        // the concerns the app's configuration lists for the feedback form (nothing in the app stores them yet)
        SharedPrefUtils.setString(context, "configFeedbackMailerConcernBucket", "[\"Search\",\"Delivery\",\"CluesBucks related\"]");
        RateAppFeedbackActivity feedback = Robolectric.buildActivity(RateAppFeedbackActivity.class, new Intent()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_contactno)).setText("9823456710");
        Spinner issue = feedback.findViewById(R.id.feedback_select_issue);
        assertEquals(3, issue.getAdapter().getCount());
        issue.setSelection(1);
        ((EditText) feedback.findViewById(R.id.feedback_mainmessage)).setText("Search could remember my last query");
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertNotNull("the feedback was not sent", runUntil(() ->
                "Thanks, We shall get back to you soon.".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
    }

    /** Picks the spinner's entry that starts with the text, once the screen has it. */
    private static void pick(AppCompatActivity screen, int spinnerId, String text) {
        Spinner spinner = screen.findViewById(spinnerId);
        Integer position = runUntil(() -> {
            for (int i = 0; spinner.getVisibility() == View.VISIBLE && spinner.getAdapter() != null
                    && i < spinner.getAdapter().getCount(); i++) {
                if (spinner.getAdapter().getItem(i).toString().startsWith(text)) {
                    return i;
                }
            }
            return null;
        });
        assertNotNull("no \"" + text + "\" to pick", position);
        spinner.setSelection(position);
        Account.settle();
    }
}
