package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.activities.LoginActivity;
import com.veldania.activities.RegistrationActivity;
import com.veldania.activities.VerifyOtpActivity;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.myaccount.CluesBuckActivity;
import com.veldania.myaccount.fragments.LeaderBoardFragment;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.myaccount.fragments.ReferNowFragment;
import com.veldania.myaccount.fragments.ShareViaFragment;
import com.veldania.myaccount.fragments.YourFriendsReferredFragment;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.UserSms;

/**
 * Refer and earn, from a product page's card, which shows the reward for each friend that the app's settings
 * give a user who installed without a link: Refer Now shares the store link of the app with the user's referral
 * code (through a messaging app, ShareViaFragment); the link's referrer, as the store hands it to the
 * newly installed app, goes to the app's referrer reader (CommonUtils.checkForUtmSource), and the friends
 * who then register (RegistrationActivity, VerifyOtpActivity) are welcomed with CluesBucks+ in their wallet
 * (CluesBuckActivity), and count as the user's referrals: they show in
 * Friends Referred, and the user heads the Leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferAndEarnTest {

    /**
     * The inviter's phone, used both to register and to log in again at the end.
     */
    private static final String PHONE = "9876512340";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StartApp.startStandIns();
    }

    @Test
    public void friendsWhoInstallFromTheSharedLinkShowAsReferredAndOnTheLeaderboard() throws Exception {
        // One application context holds the preferences and notification manager that every user
        // in this test shares.
        Context context = RuntimeEnvironment.getApplication();
        HomeActivity home = StartApp.openApp();
        register("Ravi Menon", "ravi.menon@example.org", PHONE);

        // Refer Now shows the user's code and shares the link through a messaging app
        ReferNEarnFragment refer = openReferAndEarn(home);
        View referNow = page(refer, ReferNowFragment.class).getView();
        // The spinner going away is taken as the sign that the code request has finished.
        assertNotNull("no referral code shown", StartApp.runUntil(() ->
                referNow.findViewById(R.id.progress).getVisibility() == View.GONE ? true : null));
        String code = ((TextView) referNow.findViewById(R.id.tv_referral_code)).getText().toString();
        // The code must be non-empty, since each friend's stored inviter code is later compared
        // against it.
        assertTrue(code, code.length() > 0);
        // Registers one fake ACTION_SEND target before the share screen lists apps, so the list's
        // first row is this app.
        installMessagingApp(context, "org.example.chat", "Chat");
        referNow.findViewById(R.id.btn_refer_now).performClick();
        ShareViaFragment shareVia = StartApp.runUntil(() -> visible(home, ShareViaFragment.class));
        assertNotNull("no share screen", shareVia);
        RecyclerView apps = shareVia.getView().findViewById(R.id.recyclerview);
        // Reads the first laid-out row's label; it returns null until the recycler has children.
        TextView chat = StartApp.runUntil(() -> apps.getChildCount() > 0 ? (TextView) apps.getChildAt(0).findViewById(R.id.tv_item1) : null);
        assertEquals("Chat", chat.getText().toString());
        chat.performClick();
        // Tapping the app sends a text intent aimed at that package, and its text is the store
        // link.
        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("org.example.chat", shared.getPackage());
        Uri link = Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(context.getPackageName(), link.getQueryParameter("id"));
        // the reward for each friend, as the app's settings give it
        assertEquals("100", Uri.parse("?" + link.getQueryParameter("referrer")).getQueryParameter("referral_amount"));

        // two friends install the app from the link and register
        for (String[] friend : new String[][]{{"Anil Kapoor", "anil.kapoor@example.org", "9876512341"},
                {"Divya Rao", "divya.rao@example.org", "9876512342"}}) {
            // Clears the previous user's session so that each friend registers as a new user.
            CommonUtils.logoutUser(context);
            // Hands over the referrer as the store would give it to a new install; the reader has
            // to keep the inviter's code in preferences.
            CommonUtils.checkForUtmSource(context, link.getQueryParameter("referrer"));
            assertEquals(code, SharedPrefUtils.getString(context, "inviter_referral_code", ""));
            register(friend[0], friend[1], friend[2]);
            // the app welcomes the friend in the inviter's name
            Notification welcome = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            assertEquals("Hello Ravi Menon! Welcome to VeldaNia!", shadowOf(welcome).getContentTitle().toString());
            // whose tap opens the friend's wallet, holding the CluesBucks+ that it names
            assertTrue(shadowOf(welcome).getContentText().toString().startsWith("Rs 100 worth CluesBucks+"));
            // The notification's pending intent is built into the wallet activity, which shows
            // that tapping it opens the friend's wallet.
            Activity wallet = Robolectric.buildActivity(CluesBuckActivity.class,
                    shadowOf(welcome.contentIntent).getSavedIntent()).setup().get();
            TextView cbPlus = wallet.findViewById(R.id.tv_cb_plus);
            // Waits for the wallet's balance line to load, then compares the whole text.
            assertEquals("100 CluesBucks+", StartApp.runUntil(() ->
                    cbPlus.getText().toString().endsWith("CluesBucks+") ? cbPlus.getText().toString() : null));
        }

        // the user, signed in again, finds them in Friends Referred
        CommonUtils.logoutUser(context);
        // Back in as the inviter, so the referral tabs list the inviter's data.
        login(PHONE);
        // getNextStartedActivity returns null once the queue is empty, and that ends the loop.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the screens started so far, gone with them
        }
        ReferNEarnFragment again = openReferAndEarn(StartApp.openApp());
        // Tab 1 is the second tab, Friends Referred.
        selectTab(again, 1);
        View friendsPage = page(again, YourFriendsReferredFragment.class).getView();
        RecyclerView friends = friendsPage.findViewById(R.id.recyclerview);
        // Waits for exactly two rows, one per registered friend.
        assertNotNull("the referred friends are not listed", StartApp.runUntil(() ->
                friends.getAdapter() != null && friends.getAdapter().getItemCount() == 2 ? true : null));
        assertEquals("Anil Kapoor", ((TextView) row(friends, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Divya Rao", ((TextView) row(friends, 1).findViewById(R.id.tv_name)).getText().toString());

        // and heads the Leaderboard with both
        selectTab(again, 2);
        // The leaderboard's child fragment may not have a view right after the tab changes, so the
        // lookup is repeated until it does.
        View board = StartApp.runUntil(() -> page(again, LeaderBoardFragment.class) != null ? page(again, LeaderBoardFragment.class).getView() : null);
        RecyclerView leaders = board.findViewById(R.id.recyclerview);
        assertNotNull("the leaderboard lists no referrer", StartApp.runUntil(() ->
                leaders.getAdapter().getItemCount() > 0 ? true : null));
        View first = row(leaders, 0);
        assertEquals("Ravi Menon", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // The inviter's row counts both friends and shows rank 1, and the board's own rank line
        // agrees.
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_acceptor)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_rank_value)).getText().toString());
        assertEquals("1", ((TextView) board.findViewById(R.id.tv_rank)).getText().toString());
    }

    /** Registers on the app's registration screen (no password) and verifies the phone with the SMS's OTP. */
    private static void register(String name, String email, String phone) {
        // Both extras are false, so registration does not start from the cart.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, new Intent()
                .putExtra("extra_cart", false).putExtra("isFromCart", false)).setup().get();
        ((EditText) registration.findViewById(R.id.et_name)).setText(name);
        // an e-mail id without its @ first: the form says so
        ((EditText) registration.findViewById(R.id.et_email_id)).setText(email.replace('@', '.'));
        ((EditText) registration.findViewById(R.id.et_mobile_number)).setText(phone);
        // Hiding the password row makes the form register without a password.
        registration.findViewById(R.id.rl_password).setVisibility(View.GONE);
        registration.findViewById(R.id.tv_register).performClick();
        // String.valueOf turns a missing error into the text "null", so the assertion fails with a
        // readable message.
        assertEquals("Please enter a valid email",
                String.valueOf(((TextInputLayout) registration.findViewById(R.id.til_email_id)).getError()));
        ((EditText) registration.findViewById(R.id.et_email_id)).setText(email);
        ((EditText) registration.findViewById(R.id.et_mobile_number)).setText(phone);
        // Hidden again before the valid attempt, just as before the first.
        registration.findViewById(R.id.rl_password).setVisibility(View.GONE);
        registration.findViewById(R.id.tv_register).performClick();
        // Registration starts the OTP screen after the server answers, so nextStarted waits for
        // it.
        verifyOtp(nextStarted(registration), phone);
    }

    /** Logs in on the login screen with an OTP sent to the phone. */
    private static void login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("extra_is_from_cart", false)).setup().get();
        // Must run after setup, because the OTP login field and button are used only after this
        // step.
        login.onBackPressed(); // from the password form to the OTP login
        ((EditText) login.findViewById(R.id.et_mobile_number_or_emailid)).setText(phone);
        login.findViewById(R.id.tv_login_via_otp).performClick();
        verifyOtp(nextStarted(login), phone);
    }

    private static void verifyOtp(Intent otpIntent, String phone) {
        assertEquals(VerifyOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class, otpIntent).setup().get();
        String sms = UserSms.lastMessage(phone);
        // Index 5 is the sixth space-separated word, whose last character is dropped. A message
        // with fewer than six words throws here.
        String word = sms.split(" ")[5];
        ((EditText) verify.findViewById(R.id.et_otp)).setText(word.substring(0, word.length() - 1));
        verify.findViewById(R.id.tv_verify_otp).performClick();
        // Waits for the screen that follows a good OTP; its intent is not needed.
        nextStarted(verify);
        // This flag in preferences is what the later steps take as signed in.
        assertTrue(SharedPrefUtils.getBoolean(verify, "login_status_new", false));
    }

    /** A product page, as its tile opens it, then the page's Refer and Earn card. */
    private static ReferNEarnFragment openReferAndEarn(HomeActivity home) {
        // The same product as the other tests, because the card's reward text is checked against
        // fixed wording.
        Utils.openProductDetail(home, "1001", "Nordwind X5 Smartphone 4GB RAM", "", "Home");
        View card = StartApp.runUntil(() -> {
            ProductDetailsFragment page = visible(home, ProductDetailsFragment.class);
            // The page may not exist yet, or may have no view, so both cases give null and the
            // poll goes on.
            View view = page == null ? null : page.getView().findViewById(R.id.card_view_refer_n_earn);
            return view != null && view.isShown() ? view : null;
        });
        assertNotNull("the product page shows no Refer and Earn card", card);
        TextView reward = card.findViewById(R.id.tv_refer_n_earn_cb);
        assertNotNull("the card shows no reward", reward);
        assertEquals("Earn upto \u20b9100 CB (Instant Discount)", reward.getText().toString());
        // Tapping the card replaces the page with Refer and Earn, which the poll then finds as a
        // visible fragment.
        StartApp.tap(card);
        ReferNEarnFragment refer = StartApp.runUntil(() -> visible(home, ReferNEarnFragment.class));
        assertNotNull("Refer and Earn did not open", refer);
        return refer;
    }

    /** Taps the tab of Refer and Earn at the position. */
    private static void selectTab(ReferNEarnFragment refer, int position) {
        TabLayout tabs = refer.getView().findViewById(R.id.tl_refer_n_earn);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        // The result is ignored; callers find the tab's page next, and that fails if the tab never
        // changed.
        StartApp.runUntil(() -> tabs.getSelectedTabPosition() == position ? true : null);
    }

    /** The row of the list at the position, as the list's adapter makes and binds it. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // createViewHolder and bindViewHolder go through the adapter's own wrappers, so the row is
        // bound as the list would bind it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static <T extends Fragment> T page(ReferNEarnFragment refer, Class<T> type) {
        // Looks in Refer and Earn's child fragments. It takes the first fragment of the type that
        // has a view, and returns null if none does.
        for (Fragment fragment : refer.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static <T extends Fragment> T visible(HomeActivity home, Class<T> type) {
        // Only a visible fragment counts, so pages added but hidden or removed are passed over.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** A messaging app on the device that takes plain text. */
    private static void installMessagingApp(Context context, String packageName, String label) {
        // The ResolveInfo needs a package on both the activity and application info.
        // nonLocalizedLabel is the label the share list shows.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        // The info is matched for ACTION_SEND with text/plain, which is what the share screen
        // queries.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** The activity the screen starts next (intents without a component passed over). */
    private static Intent nextStarted(Activity activity) {
        Intent next = StartApp.runUntil(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as system pickers, are dropped until a screen's
            // intent or the end of the queue is reached.
            while (started != null && started.getComponent() == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            return started;
        });
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", next);
        return next;
    }
}
