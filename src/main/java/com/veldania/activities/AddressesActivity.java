/*
 * Shows the customer's address list in a fragment and starts the address form for a result when
 * asked. Because the form is started from this activity, its result arrives here and is passed on
 * to the fragment found under its class-name tag.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veldania.R;
import com.veldania.bean.profile.Address;
import com.veldania.fragments.CustomerAddressFragment;
import com.veldania.utils.CommonUtils;

/**
 * The customer's saved addresses (CustomerAddressFragment). Adding or editing one opens
 * AddAddressActivity; its answer goes back to the list, which reloads on RESULT_OK.
 */
public class AddressesActivity extends VeldaniaBaseActivity {

    /**
     * Request code that CustomerAddressFragment waits for.
     */
    private static final int REQUEST_ADD_ADDRESS = 117;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);
        setToolBar(getString(R.string.title_address_book));
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            replaceFragment(new CustomerAddressFragment(), CustomerAddressFragment.class.getName());
        }
    }

    /**
     * Opens the address form, empty for a new address or filled with the one to edit.
     */
    public void openAddAddressScreen(Address address, boolean isEditAddress) {
        Intent intent = new Intent(this, AddAddressActivity.class);
        // Without an address the extra is left out, so the form gets only the edit flag.
        if (address != null) {
            intent.putExtra("extra_address", address);
        }
        intent.putExtra("is_edit_address", isEditAddress);
        startActivityForResult(intent, REQUEST_ADD_ADDRESS);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_ADDRESS) {
            // Uses the same class-name tag the fragment was added with in onCreate.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CustomerAddressFragment.class.getName());
            if (fragment != null) {
                // Forwarded by hand because the result goes to the activity that started the form,
                // not to the fragment.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
