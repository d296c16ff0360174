/*
 * Drives three my-account flows under Robolectric against a backend started once for the class:
 * support tickets raised about an order, the rewards balance of a new account, and the app
 * feedback form. Each test clicks its way through the screens. When a click starts an activity,
 * nextStarted catches the intent and the test builds that activity from it to go on. Waits go
 * through runUntil, whose lambdas give null until the expected state shows, and assertNotNull
 * turns a lasting null into the failure. The helpers share no state and follow the screen's own
 * order: open support, pick the issue levels top down, then send.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.nextStarted;
import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.StartApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;

/**
 * The services of my account: support tickets about an order, of two and of three issue levels, raised
 * from its row in My Orders on CustomerSupportActivity and listed there; the rewards a new account earns,
 * on CluesBuckActivity; and feedback about the app, from my account to RateAppFeedbackActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    /**
     * Starts the backend once for the whole class rather than before each test, so all three tests
     * run against the same one.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void supportTicketsOfTwoAndThreeLevelsAreRaisedAboutAnOrderAndListed() throws Exception {
        HomeActivity home = StartApp.openApp();
        // The guest's profile id is what the order is placed against, so the address must exist
        // before the order.
        String profileId = Account.guestWithAnAddress(home, "tara.joshi@example.org", "411001");
        String orderId = Account.orderCashOnDelivery(home, "1001", profileId, "411001");
        // The bottom-nav refer item is what brings up the my-account list in this flow.
        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        RecyclerView menu = runUntil(() -> home.findViewById(R.id.rv_my_account_list));
        assertNotNull("my account is not shown", menu);
        StartApp.tap(menu, "My Orders");
        // The row is found by the id the order returned, so the wait lasts until My Orders has
        // loaded that very order.
        View row = runUntil(() -> Account.orderRow(home, orderId));
        assertNotNull("order " + orderId + " is not in My Orders", row);

        // a payment issue has two levels: no third list shows, and the ticket goes
        CustomerSupportActivity support = openSupport(home, row);
        // Levels are picked top down, because pick waits for each spinner to be visible with a
        // filled adapter, and the lower lists depend on the choice above them.
        pick(support, R.id.select_issue, "Payment issue");
        pick(support, R.id.sub_issue, "Amount debited but order not placed");
        // With two levels the third spinner stays GONE; a pick on it would never match, since pick
        // only reads visible spinners.
        assertEquals(View.GONE, support.findViewById(R.id.child_issue).getVisibility());
        send(support, "Paid by card, no order placed");

        // a broken product has three: no message, no ticket; with one, the ticket goes
        support = openSupport(home, row);
        // Reopened for the same order, the screen now lists the first ticket, and its submit
        // button reads Create New Ticket. Waiting on that text is how the test knows the first
        // ticket is there.
        TextView create = support.findViewById(R.id.submit);
        assertNotNull("the raised ticket is not listed", runUntil(() -> "Create New Ticket".equals(create.getText().toString()) ? true : null));
        // This press switches to the new-ticket form, so the spinners picked next belong to it.
        create.performClick();
        pick(support, R.id.select_issue, "Return or replacement");
        pick(support, R.id.sub_issue, "Received a damaged product");
        pick(support, R.id.child_issue, "Product broken");
        // With an empty message the only outcome checked is the toast, and send is not reached.
        support.findViewById(R.id.submit).performClick();
        assertEquals("Please add a message.", ShadowToast.getTextOfLatestToast());
        send(support, "The screen is cracked");

        // the order's support lists both
        LinearLayout tickets = openSupport(home, row).findViewById(R.id.layout_customer_comment);
        // Message texts are read from the layout's children on every poll. The result counts only
        // at exactly two rows, so a layout still loading with one row keeps the wait going.
        List<String> issues = runUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < tickets.getChildCount(); i++) {
                shown.add(((TextView) tickets.getChildAt(i).findViewById(R.id.tv_comment_message)).getText().toString());
            }
            return shown.size() == 2 ? shown : null;
        });
        // Each listed message joins the picked levels with " > " in pick order, so the two-level
        // ticket has one separator and the three-level one has two.
        assertEquals(Arrays.asList("Payment issue > Amount debited but order not placed",
                "Return or replacement > Received a damaged product > Product broken"), issues);
    }

    @Test
    public void aNewAccountsRewardsAreShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registration goes straight through the application context with no home screen, and the
        // rewards screen below gets an empty intent, so the balance rests only on this registered
        // account.
        Account.register(context, "Vikram", "vikram.shah@example.org", "9823456710", "vikram-secret");

        CluesBuckActivity rewards = Robolectric.buildActivity(CluesBuckActivity.class, new Intent()).setup().get();
        TextView balance = rewards.findViewById(R.id.tv_cb);
        // The wait only checks the unit suffix. The next line compares the full text, which is
        // what pins the amount to 50.
        assertNotNull("no reward balance shown", runUntil(() -> balance.getText().toString().endsWith("CluesBucks") ? true : null));
        assertEquals("50 CluesBucks", balance.getText().toString());
    }

    @Test
    public void feedbackOnTheAppOffersTheServersConcernsAndIsSent() throws Exception {
        HomeActivity home = StartApp.openApp();
        Account.register(home, "Meera", "meera.rao@example.org", "9823456711", "meera-secret");
        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        RecyclerView menu = runUntil(() -> home.findViewById(R.id.rv_my_account_list));
        assertNotNull("my account is not shown", menu);
        StartApp.tap(menu, "Give Feedback");
        // The menu item starts an activity instead of showing one, so its intent is caught and the
        // screen is built from it.
        Intent opened = nextStarted(home);
        assertEquals(RateAppFeedbackActivity.class.getName(), opened.getComponent().getClassName());
        RateAppFeedbackActivity feedback = Robolectric.buildActivity(RateAppFeedbackActivity.class, opened).setup().get();

        // the concerns come from the app's settings, CluesBucks left out
        Spinner issue = feedback.findViewById(R.id.feedback_select_issue);
        List<String> concerns = new ArrayList<>();
        // Every adapter entry is read, the prompt at position 0 included.
        for (int i = 0; i < issue.getAdapter().getCount(); i++) {
            concerns.add(issue.getAdapter().getItem(i).toString());
        }
        // Position 0 is the prompt, so the concerns are positions 1 to 3, and CluesBucks is not
        // among them.
        assertEquals(Arrays.asList("Select Issue Type", "Search", "Delivery", "Payment"), concerns);

        // a blank form and one with no issue picked are refused; a filled one is sent
        feedback.findViewById(R.id.feedback_submit).performClick();
        // With everything blank, only the mobile number's error is asserted, since it is the first
        // check the submit hits here.
        assertEquals("Enter valid mobile number", ((TextInputLayout) feedback.findViewById(R.id.til_rateapp_mobileno)).getError());
        ((EditText) feedback.findViewById(R.id.feedback_contactno)).setText("9823456711");
        // With a number in place, the issue check is reached; a spinner still on the prompt counts
        // as no issue picked.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Select valid issue", ((TextInputLayout) feedback.findViewById(R.id.til_rateapp_issuespinner)).getError());
        // Position 2 is Delivery in the list asserted above.
        issue.setSelection(2);
        ((EditText) feedback.findViewById(R.id.feedback_mainmessage)).setText("The parcel came a day early");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // A successful send shows only as a toast, so the latest toast text is polled for.
        assertNotNull("the feedback was not sent", runUntil(() ->
                "Thanks, We shall get back to you soon.".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
    }

    /** The order's support screen, as its row in My Orders opens it. */
    private static CustomerSupportActivity openSupport(HomeActivity home, View row) {
        // The row's support link starts the activity rather than showing it. Building the activity
        // from the caught intent keeps whatever extras the row put in it.
        row.findViewById(R.id.tv_supportOrder).performClick();
        Intent intent = nextStarted(home);
        assertEquals(CustomerSupportActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerSupportActivity.class, intent).setup().get();
    }

    /** Sends the ticket with the message; the confirmation shows its number. */
    private static void send(CustomerSupportActivity support, String message) {
        ((EditText) support.findViewById(R.id.message)).setText(message);
        support.findViewById(R.id.submit).performClick();
        // A sent ticket moves on to SubmitCustomerSupportActivity, and the server's answer rides
        // in its "data" bundle under json_data.
        Intent submitted = nextStarted(support);
        assertEquals(SubmitCustomerSupportActivity.class.getName(), submitted.getComponent().getClassName());
        String answer = submitted.getBundleExtra("data").getString("json_data");
        // The answer only has to contain a digit somewhere, and the whole answer serves as the
        // failure message.
        assertTrue(answer, answer.matches(".*[0-9]+.*"));
    }

    /** Picks the spinner's entry that starts with the text, once the screen has it. */
    private static void pick(AppCompatActivity screen, int spinnerId, String text) {
        Spinner spinner = screen.findViewById(spinnerId);
        // The loop condition rechecks visibility and the adapter on every step, so a hidden
        // spinner or one with no adapter yields null and the wait continues. Matching uses
        // startsWith and returns the first hit, so a longer label that begins with the text is
        // picked too.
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
        // Settling after the selection lets the listeners it triggers run before the next pick
        // looks for the spinner below.
        Account.settle();
    }
}
