/*
 * Checks two ways into C2BActivity against the stub backend. The first builds HomeActivity with a
 * VIEW intent for the sell page and picks the C2B intent from the intents the application started.
 * It then fills the form: the first real brand, the last model, the mode_1 answer to every
 * question, then the price. The second opens the app normally and reaches the screen from a
 * product page, once a pincode check shows the resale row.
 */
package com.veldania.c2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.C2B.Bean.ModelBean;
import com.veldania.C2B.C2BActivity;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.utils.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.Backend;

/**
 * Selling a used mobile (the C2B screen), reached by the site's sell page link: brands, the chosen
 * brand's models and the condition questions come from the resell API; answering them all and
 * asking for the price posts the answers, and the quote is shown with the button moving on to
 * CONTINUE. A product page opens the screen too, from its row to sell a used mobile (shown where the
 * resell API offers it for the product at the pincode).
 */
@RunWith(RobolectricTestRunner.class)
public class SellUsedMobileTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void answeredQuestionsGetAPrice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sell page's address arrives as a VIEW intent, as when a link opens the app.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.store.example/sell-used-mobile-phones.html"))).setup().get();
        Intent sell = null;
        // Drains every intent the application recorded and keeps the last one for C2BActivity,
        // skipping the rest.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (C2BActivity.class.getName().equals(started.getComponent().getClassName())) {
                sell = started;
            }
        }
        assertTrue("the sell link opens the C2B screen", sell != null);

        final C2BActivity c2b = Robolectric.buildActivity(C2BActivity.class, sell).setup().get();
        final Spinner brands = c2b.findViewById(R.id.more_questions_spinner_brand);
        final Spinner models = c2b.findViewById(R.id.more_questions_spinner_model);
        final ViewGroup questions = c2b.findViewById(R.id.question_layout);
        // Position 1 is selected next, so more than one brand entry must be loaded, and the
        // questions must be inflated before they can be answered.
        waitFor(() -> brands.getCount() > 1 && questions.getChildCount() > 0);

        brands.setSelection(1);
        // Selecting a brand loads its models; the wait ends once the last model's id is other than
        // "-1".
        waitFor(() -> !"-1".equals(((ModelBean) models.getItemAtPosition(models.getCount() - 1)).id));
        models.setSelection(models.getCount() - 1);
        // Runs the model selection's listener before the answers are checked.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < questions.getChildCount(); i++) {
            RadioGroup answers = questions.getChildAt(i).findViewById(R.id.radio_group);
            // Each question's radio group gets its mode_1 answer, so every question is answered.
            answers.check(R.id.mode_1);
        }

        final TextView submit = c2b.findViewById(R.id.tv_submit);
        assertEquals("GET YOUR PRICE", submit.getText().toString());
        submit.performClick();
        // The answers are posted on click, and the button reads CONTINUE once the quote is back.
        waitFor(() -> "CONTINUE".equals(submit.getText().toString()));
        TextView price = c2b.findViewById(R.id.tv_Price);
        // The price must read the rupee sign, a space, digits and "/-", as in "₹ 4500/-".
        assertTrue(price.getText().toString(), price.getText().toString().matches("\u20b9 \\d+/-"));
    }

    @Test
    public void theProductPageResaleRowOpensTheSellScreen() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        // Opens the product page directly through Utils rather than from a tile of the feed.
        Utils.openProductDetail(home, "1001", "Nordwind X5 Smartphone 4GB RAM", "", "Home");
        View page = StartApp.shown(home, ProductDetailsFragment.class).getView();
        // the row shows once the page knows a pincode the product is delivered to
        assertNotNull("no pincode box", StartApp.runUntil(() -> page.findViewById(R.id.et_check_delivery).isShown() ? true : null));
        ((EditText) page.findViewById(R.id.et_check_delivery)).setText("411001");
        // Checking delivery to the pincode is what lets the resale row appear, so the row is
        // polled for afterwards.
        page.findViewById(R.id.btn_check_delivery).performClick();
        View row = StartApp.runUntil(() -> page.findViewById(R.id.ll_resale_layout).isShown() ? page.findViewById(R.id.ll_resale_layout) : null);
        assertNotNull("the product page shows no row to sell a used mobile", row);
        // tap fails if the row is not actually on screen and on top.
        StartApp.tap(row);
        Intent sell = StartApp.runUntil(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(C2BActivity.class.getName(), sell.getComponent().getClassName());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s, failing with "timed out".
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round moves the main looper on by 100 ms, then sleeps 50 ms so background
            // responses can arrive.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
