/*
 * Drives the bank details screen under Robolectric against a stub backend started once for the
 * class. Each test registers its own user, builds BankingDetailsActivity and reaches each step by
 * polling the visible fragment through runUntil. The polling lambdas yield null until the expected
 * fragment or row is present. The first test walks OTP verification, the add-account form and the
 * resulting list, then the edit path. The second closes the screen and polls garbage collection
 * until a weak reference to it clears.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.myaccount.fragments.AddNewBankAccountFragment;
import com.veldania.myaccount.fragments.BankingCredentialsFragment;
import com.veldania.myaccount.fragments.BankingDetailsFragment;
import com.veldania.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

import stubs.backend.Backend;

/**
 * Bank details: a user without a bank account opens BankingDetailsActivity, proves it is them with the OTP
 * sent to their phone (BankingCredentialsFragment), adds an account (AddNewBankAccountFragment), and the
 * screen then lists it (BankingDetailsFragment), whose Edit Account asks for the OTP again. A bank screen
 * closed with back is let go.
 */
@RunWith(RobolectricTestRunner.class)
public class BankDetailsTest {

    /**
     * Used both to register the user and to look up the OTP typed in, so the two must stay the
     * same number.
     */
    private static final String PHONE = "9867012345";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, before any test registers a user.
        Backend.start();
    }

    @Test
    public void aBankAccountAddedWithTheOtpIsListed() throws Exception {
        Account.register(RuntimeEnvironment.getApplication(), "Meera", "meera.rao@example.org", PHONE, "meera-secret");
        // setup() takes the activity through creation and resume, so its fragments exist before
        // polling begins.
        BankingDetailsActivity screen = Robolectric.buildActivity(BankingDetailsActivity.class, new Intent()).setup().get();

        // Casting only after the instanceof check keeps the lambda from throwing while another
        // fragment is still shown; null means the form is not there yet.
        BankingCredentialsFragment credentials = runUntil(() ->
                Utils.getCurrentVisibleFragment(screen) instanceof BankingCredentialsFragment
                        ? (BankingCredentialsFragment) Utils.getCurrentVisibleFragment(screen) : null);
        assertNotNull("no credentials form for a user without accounts", credentials);
        ((RadioButton) credentials.getView().findViewById(R.id.rg_bankingdetails_otp)).setChecked(true);
        Account.settle();
        ((EditText) credentials.getView().findViewById(R.id.et_bankingdetails_enterpwd)).setText(Account.otpSentTo(PHONE));
        credentials.getView().findViewById(R.id.btn_bankingdetails_verify).performClick();

        AddNewBankAccountFragment form = runUntil(() ->
                Utils.getCurrentVisibleFragment(screen) instanceof AddNewBankAccountFragment
                        ? (AddNewBankAccountFragment) Utils.getCurrentVisibleFragment(screen) : null);
        assertNotNull("the OTP did not open the add-account form", form);
        ((EditText) form.getView().findViewById(R.id.et_bankingdetails_add_username)).setText("Meera Rao");
        Spinner banks = form.getView().findViewById(R.id.spinner_bankingdetails_select_bank);
        // Matches the bank by its shown text rather than a fixed index. With no break, the last
        // matching entry wins, and with no match the selection is left unchanged.
        for (int i = 0; i < banks.getCount(); i++) {
            if ("HDFC Bank".equals(banks.getItemAtPosition(i))) {
                banks.setSelection(i);
            }
        }
        ((Spinner) form.getView().findViewById(R.id.spinner_bankingdetails_select_acctype)).setSelection(2);
        ((EditText) form.getView().findViewById(R.id.et_bankingdetails_add_accountno)).setText("502001234567");
        ((EditText) form.getView().findViewById(R.id.et_bankingdetails_add_ifsc)).setText("HDFC0001234");
        ((EditText) form.getView().findViewById(R.id.et_bankingdetails_add_bankbranch)).setText("Koregaon Park");
        ((CheckBox) form.getView().findViewById(R.id.checkbox_bankingdetails_tnc)).setChecked(true);
        form.getView().findViewById(R.id.btn_bankingdetails_addaccount).performClick();

        // Yields true only once the list fragment is visible and some row shows both the chosen
        // bank and IFSC, so a list still loading keeps the poll going.
        assertNotNull("the added account is not listed", runUntil(() -> {
            if (!(Utils.getCurrentVisibleFragment(screen) instanceof BankingDetailsFragment)) {
                return null;
            }
            RecyclerView list = Utils.getCurrentVisibleFragment(screen).getView().findViewById(R.id.recyclerview_bankingdetails);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView bank = list.getChildAt(i).findViewById(R.id.tv_bankingdetails_bank_name);
                TextView ifsc = list.getChildAt(i).findViewById(R.id.tv_bankingdetails_bank_ifsccode);
                // The null check skips rows without a bank name view; IFSC uses contains because
                // the row's text may hold more than the bare code.
                if (bank != null && "HDFC Bank".equals(bank.getText().toString())
                        && ifsc.getText().toString().contains("HDFC0001234")) {
                    return true;
                }
            }
            return null;
        }));

        // the listed account offers its edit, which asks for the OTP again
        RecyclerView list = Utils.getCurrentVisibleFragment(screen).getView().findViewById(R.id.recyclerview_bankingdetails);
        // Row 0 is tapped because this freshly registered user has only the one account added
        // above.
        StartApp.tap(list.getChildAt(0).findViewById(R.id.tv_bankingdetails_editaccount));
        assertNotNull("Edit Account does not ask for the OTP", runUntil(() -> {
            Fragment shown = Utils.getCurrentVisibleFragment(screen);
            // Checking the arguments for null avoids a crash on a credentials form opened without
            // them. The isedit_bankingdetails flag tells the edit request apart from the first
            // verification.
            return shown instanceof BankingCredentialsFragment && shown.getArguments() != null
                    && shown.getArguments().getBoolean("isedit_bankingdetails") ? true : null;
        }));
    }

    @Test
    public void aClosedBankScreenIsLetGo() throws Exception {
        Account.register(RuntimeEnvironment.getApplication(), "Kavya", "kavya.nair@example.org", "9867054321", "kavya-secret");
        ActivityController<BankingDetailsActivity> opened = Robolectric.buildActivity(BankingDetailsActivity.class, new Intent()).setup();
        // Only a weak reference is kept, so the test itself does not hold the activity it later
        // expects to be collected.
        WeakReference<BankingDetailsActivity> screen = new WeakReference<>(opened.get());
        assertNotNull("no credentials form for a user without accounts", runUntil(() ->
                Utils.getCurrentVisibleFragment(screen.get()) instanceof BankingCredentialsFragment ? true : null));
        // Back is pressed before the lifecycle is torn down, as a user closing the screen would.
        opened.get().onBackPressed();
        opened.pause().stop().destroy();
        // Drops the controller, which otherwise keeps a strong reference to the activity.
        opened = null;
        // Robolectric keeps the last dialog shown, the screen's progress dialog, and with it the screen
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        assertNotNull("the closed bank screen is still held", runUntil(() -> {
            // Collection is requested on each poll, since a single System.gc call may not clear
            // the reference.
            System.gc();
            return screen.get() == null ? true : null;
        }));
    }
}
