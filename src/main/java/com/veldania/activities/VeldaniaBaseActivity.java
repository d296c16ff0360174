/*
 * Gives every screen three shared services: a fragment stack in R.id.container_fragment, a toolbar
 * used as the action bar, and runtime permission requests keyed by request code. addFragment hides
 * the visible fragment and stacks the new one on the back stack. replaceFragment pops everything
 * and leaves only the new page, and popFragment goes back one page or closes the screen.
 * checkPermissions stores a listener and a mandatory flag under the request code in two sparse
 * arrays. onRequestPermissionsResult reads and removes both, so each code has at most one pending
 * listener.
 */
package com.veldania.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. It holds the fragment stack shown in R.id.container_fragment, the
 * toolbar set up from R.id.toolbar, and the runtime permission check.
 */
public class VeldaniaBaseActivity extends AppCompatActivity {

    /**
     * Listeners waiting for a permission answer, by request code.
     */
    private final SparseArray<PermissionCheckListener> permissionListeners = new SparseArray<>();
    /**
     * Whether a refusal for the request code shows a toast; it is written and cleared together
     * with permissionListeners.
     */
    private final SparseArray<Boolean> mandatoryRequests = new SparseArray<>();

    /**
     * No animation; type 0 is never read when isAnimate is false.
     */
    public void addFragment(Fragment fragment, String tag) {
        addFragment(fragment, tag, false, 0);
    }

    /**
     * Animated with type 1, the fade.
     */
    public void addFragment(Fragment fragment, String tag, boolean isAnimate) {
        addFragment(fragment, tag, isAnimate, 1);
    }

    /**
     * Adds the fragment on top of the current one and puts it on the back stack under the tag.
     * With isAnimate, animationType 1 fades the page in and 2 slides it up from the bottom.
     */
    public void addFragment(Fragment fragment, String tag, boolean isAnimate, int animationType) {
        // A null fragment or a closing screen makes the call do nothing.
        if (fragment == null || isFinishing()) {
            return;
        }
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (isAnimate) {
                // Any type other than 2 falls back to the fade, so 0 and 1 behave alike. Only the
                // enter and pop-exit animations are set; the page being hidden gets none.
                if (animationType == 2) {
                    transaction.setCustomAnimations(R.anim.slide_in_down, 0, 0, R.anim.slide_out_up);
                } else {
                    transaction.setCustomAnimations(R.anim.abc_fade_in, 0, 0, R.anim.abc_fade_out);
                }
            }
            // Hiding rather than removing keeps the page below alive, so popping the back stack
            // shows it again with its state.
            Fragment current = getVisibleFragment();
            if (current != null) {
                transaction.hide(current);
            }
            transaction.add(R.id.container_fragment, fragment, tag);
            transaction.addToBackStack(tag);
            // Allowing state loss means a call after onSaveInstanceState does not throw, though
            // the transaction may then be missing after a restore.
            transaction.commitAllowingStateLoss();
            // Running the transaction at once means getVisibleFragment returns the new page right
            // after this call.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Clears the stack and shows the fragment as the only page.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        if (fragment == null || isFinishing()) {
            return;
        }
        try {
            // Popping first empties the back stack. The loop then removes whatever is still in the
            // container, including a root page that was added without a back stack entry.
            popAllFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment f : fragmentManager.getFragments()) {
                if (f != null && f.getId() == R.id.container_fragment) {
                    transaction.remove(f);
                }
            }
            transaction.add(R.id.container_fragment, fragment, tag);
            // Not put on the back stack, so back from this page reaches the finish branch of
            // popFragment.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Goes back one page. With nothing on the back stack the screen is closed.
     */
    public void popFragment() {
        try {
            // The keyboard is hidden in its own try, so a failure there does not block navigation.
            Utils.hideSoftKeyboard(this);
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // For example, with two added pages above a root page, the first call pops to one
            // page, the second to the root, and the third finishes the activity.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate();
            } else {
                finish();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Pops every page off the back stack, leaving the first one.
     */
    public void popAllFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Popping inclusively up to the first entry undoes every addFragment and leaves
                // only what was in the container before it, such as a page from replaceFragment.
                FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
                fragmentManager.popBackStackImmediate(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The top fragment of the container that is shown, or null.
     */
    protected Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Scans from the end of the list, so the last matching fragment in the list counts as the
        // top one.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            // Hidden pages under the stack and fragments in other containers are skipped; the
            // result is null when the container has no shown page.
            if (f != null && f.getId() == R.id.container_fragment && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Sets R.id.toolbar as the action bar with the title and a back arrow that acts as the back
     * key.
     */
    public void setToolBar(String title) {
        Toolbar toolbar = getToolbar();
        // Layouts without R.id.toolbar get no action bar and no back arrow.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Utils.setActionBarTitle(actionBar, title);
        }
        // Set after setSupportActionBar so that this icon and listener are the ones in effect.
        toolbar.setNavigationIcon(R.drawable.ic_header_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow goes through onBackPressed, so a subclass's back handling applies to
                // it as well.
                onBackPressed();
            }
        });
    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public void setActionBarSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Asks for the permissions that the request code stands for: 100 location, 102 and 103
     * storage (103 with the camera), 105 SMS, 107 camera. When they are held already the listener
     * is called at once with true; otherwise it is called with the user's answer. With
     * isMandatory a refusal is shown as a toast.
     */
    public void checkPermissions(PermissionCheckListener listener, boolean isMandatory, int requestCode) {
        // An unknown request code maps to no permissions, so missing stays empty and the listener
        // is told true at once.
        String[] permissions = getPermissions(requestCode);
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is held no system dialog is shown and nothing is stored; a null listener
        // is allowed.
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted(true);
            }
            return;
        }
        // A second request with the same code replaces the earlier listener, which is then never
        // called.
        permissionListeners.put(requestCode, listener);
        mandatoryRequests.put(requestCode, isMandatory);
        // Only the missing permissions are requested; for example, code 103 with storage already
        // held asks for the camera alone.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
    }

    private String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case 100:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 102:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 103:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            case 105:
                return new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
            case 107:
                return new String[]{Manifest.permission.CAMERA};
            default:
                return new String[0];
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCheckListener listener = permissionListeners.get(requestCode);
        // Codes not registered through checkPermissions, or already answered, are ignored.
        if (listener == null) {
            return;
        }
        permissionListeners.remove(requestCode);
        // An empty result array, which the system returns when the request is interrupted, counts
        // as refused; otherwise every permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // Removed along with the listener so the code can be used again.
        Boolean isMandatory = mandatoryRequests.get(requestCode);
        mandatoryRequests.remove(requestCode);
        if (!granted && isMandatory != null && isMandatory) {
            Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
        // The listener hears the answer after any toast, with false for a partial grant.
        listener.onPermissionGranted(granted);
    }
}
