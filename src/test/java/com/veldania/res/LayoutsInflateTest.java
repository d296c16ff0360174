/*
 * Inflates every layout in R.layout that has a source file under src/main/res/layout, using an
 * activity themed with AppTheme. Each layout is inflated against a detached FrameLayout. Failures
 * are collected rather than thrown, so one run names every broken layout. More than 250 layouts
 * must also have inflated, so a run where the file check fails for every layout cannot pass with
 * nothing tested.
 */
package com.veldania.res;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.veldania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates under the app's theme, with the view classes it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the inflater is taken, so inflated views resolve their
        // attributes against AppTheme.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field layout : R.layout.class.getFields()) {
            // The path is relative to the working directory, which must be the module folder for
            // any file to be found.
            if (!new File("src/main/res/layout/" + layout.getName() + ".xml").exists()) {
                continue; // a layout of the support library
            }
            try {
                // The FrameLayout only supplies layout params (attachToRoot is false), so each
                // layout is built without being added to a shared parent.
                inflater.inflate(layout.getInt(null), new FrameLayout(activity), false);
                inflated++;
            } catch (RuntimeException e) {
                // Catches runtime exceptions only, which include inflate errors, and records the
                // layout name together with the exception.
                failed.add(layout.getName() + ": " + e);
            }
        }
        assertTrue("layouts that don't inflate: " + failed, failed.isEmpty());
        assertTrue(inflated > 250);
    }
}
