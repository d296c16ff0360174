/*
 * Opens the app under Robolectric the way a launcher would, and holds the polling helpers that the
 * other tests share. Everything runs on the test thread. runUntil advances the paused main looper
 * in 50 ms steps and sleeps between them, so that network and background threads can answer. The
 * other waits (waitForHomeFeed, shown, settle and both taps) build on it, and each gives up with
 * null after TIMEOUT_MS. Callers start the servers with startStandIns before openApp, as the start
 * test does here.
 */
package com.veldania;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.fragments.NewHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The start command (README "Start"): opens the app as a user would, with Robolectric as the host. It
 * starts the stand-in servers of stubs/, launches the launcher activity (SplashActivity) as Android does,
 * lets the app run until HomeActivity shows the home feed, prints the texts on screen and saves a picture
 * of the screen to target/screen.png. Run with {@code mvn -B test -Dtest=StartApp}; the normal test run
 * leaves it out (pom.xml, surefire excludes). SplashToHomeTest goes the same way through the helpers here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    /**
     * Upper bound in milliseconds for every runUntil wait; failure messages divide it by 1000 and
     * print 60 s.
     */
    public static final long TIMEOUT_MS = 60_000;

    @Test
    public void start() throws Exception {
        startStandIns();
        HomeActivity home = openApp();
        RecyclerView feed = waitForHomeFeed(home);
        assertNotNull("HomeActivity shows no home feed within " + TIMEOUT_MS / 1000 + " s", feed);
        // Waits for the screen to stop changing, so that the printed texts and the picture show
        // the loaded page rather than an intermediate state.
        settle(home);

        System.out.println("---- on screen ----");
        for (String text : textsOnScreen(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = new File("target/screen.png");
        // saveScreen creates target/ when it is missing.
        saveScreen(home, png);
        System.out.println("---- picture of the screen: " + png.getAbsolutePath());
    }

    /** The stand-in servers of stubs/: the app's backend and the chat server. */
    public static void startStandIns() throws Exception {
        // The backend starts first, then the chat server; an exception from either stops the test
        // before any activity opens.
        stubs.backend.Backend.start();
        stubs.chat.ChatServer.start();
    }

    /**
     * Starts the package's launcher activity with the intent Android's launcher sends, runs it, and
     * follows the activity it starts (HomeActivity, through Utils.executeDealParsing).
     */
    public static HomeActivity openApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so a different launcher
        // activity is followed without changing this code; null means the manifest has no such
        // entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // The class is loaded by name and must be an Activity, otherwise asSubclass throws
        // ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the splash's own timers
        // and requests begin here.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // peek leaves the intent queued, so polling loses nothing. The get below then consumes it,
        // leaving the splash's queue of started intents past this one.
        Intent next = runUntil(() -> shadowOf(splash).peekNextStartedActivity());
        assertNotNull(launcher.getSimpleName() + " started nothing within " + TIMEOUT_MS / 1000 + " s", next);
        shadowOf(splash).getNextStartedActivity();
        // When the splash starts anything but HomeActivity, the failure message names the class it
        // actually started.
        assertTrue(launcher.getSimpleName() + " started " + next.getComponent().getClassName(),
                HomeActivity.class.getName().equals(next.getComponent().getClassName()));
        // HomeActivity is built from the splash's own intent, so any extras the splash put in it
        // arrive as on a device.
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** The home page's RecyclerView once it holds rows, or null at the time limit. */
    public static RecyclerView waitForHomeFeed(HomeActivity home) {
        return runUntil(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                // Only a NewHomeFragment whose view exists counts; one not yet inflated is checked
                // again on a later poll.
                if (fragment instanceof NewHomeFragment && fragment.getView() != null) {
                    RecyclerView feed = fragment.getView().findViewById(R.id.recyclerView);
                    // Requiring child views means the adapter has bound rows, not only that the
                    // list exists; an empty feed keeps polling until the limit.
                    if (feed != null && feed.isShown() && feed.getChildCount() > 0) {
                        return feed;
                    }
                }
            }
            return null;
        });
    }

    /** The fragment of the class that the activity shows, once it shows it (null at the time limit). */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        return runUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // isVisible needs the fragment added, not hidden and its view attached, so
                // fragments held in the back stack are passed over; the first match in the
                // manager's order wins.
                if (type.isInstance(fragment) && fragment.isVisible()) {
                    return type.cast(fragment);
                }
            }
            return null;
        });
    }

    /** Lets the app run until the texts on screen stay the same for two seconds (bounded). */
    static void settle(Activity activity) {
        // One-element arrays let the lambda replace the last snapshot and its time, since locals
        // captured by a lambda must be effectively final.
        List<String>[] last = new List[]{textsOnScreen(activity.getWindow().getDecorView())};
        long[] since = {System.currentTimeMillis()};
        runUntil(() -> {
            List<String> now = textsOnScreen(activity.getWindow().getDecorView());
            // List equality compares the texts and their order, so any change, a reordering
            // included, restarts the two-second window.
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            // Returns TRUE once more than 2000 ms pass without a change. If the screen never stops
            // changing, runUntil gives up after TIMEOUT_MS and settle returns without failing.
            return System.currentTimeMillis() - since[0] > 2000 ? Boolean.TRUE : null;
        });
    }

    /**
     * Runs the main looper, its clock going along with real time, while Volley's and AsyncTask's
     * background threads answer, until the condition gives a value (or null at the time limit).
     */
    public static <T> T runUntil(Supplier<T> condition) {
        // The deadline uses the wall clock, so time spent sleeping counts toward the limit as much
        // as looper work does.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            // Each round moves the paused main looper's clock on by 50 ms and runs the tasks due
            // by then, so delayed posts such as a splash timer fire roughly in step with real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition runs on the test thread after the looper's tasks, so it may read views
            // directly; any non-null value ends the wait.
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                // The sleep gives background threads time to finish and post their results for the
                // next round, so one round costs about 50 ms of real time plus the condition.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the wait as if it had timed out, so the
                // caller sees null.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /**
     * Taps the row of the list that shows the text, as a finger does (lists whose rows take touches),
     * scrolling down to it where it is out of sight (after a pause, so that two taps make no double tap).
     */
    public static void tap(RecyclerView list, String text) {
        // Moving the clock on a second before touching keeps this tap from being read as the
        // second half of a double tap with an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // A row matches when any visible text inside it equals the argument; textsOnScreen
                // trims texts, so the argument must be given trimmed.
                if (textsOnScreen(child).contains(text)) {
                    return child;
                }
            }
            // When no row matches, the list scrolls by half its height and polls again. At the end
            // of the list scrolling does nothing, so the wait runs to the limit and the assert
            // below fails.
            list.scrollBy(0, list.getHeight() / 2);
            return null;
        });
        assertNotNull("no row " + text, row);
        // The centre is taken in the list's own coordinates, because the events are sent to the
        // list and not to the window.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap that the row's click handling
        // receives; both events share the same down time.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap posted, such as the click callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's tap on the middle of the view, scrolled into sight first: the touch goes to the window at
     * the view's place, so a view that shows nothing or lies under another never gets it.
     */
    public static void tap(View view) {
        // Asks the parents to scroll the whole view into sight at once; idle lets that scroll and
        // its layout happen before the position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect onScreen = new Rect();
        // getGlobalVisibleRect gives the visible part in window coordinates; a view that is
        // clipped away fails here instead of getting a tap that lands elsewhere.
        assertTrue(view + " is not on screen", view.isShown() && view.getGlobalVisibleRect(onScreen) && !onScreen.isEmpty());
        // An ImageView must have a drawable or a background; other kinds of view pass whatever
        // they draw.
        assertTrue(view + " shows nothing", !(view instanceof ImageView) || ((ImageView) view).getDrawable() != null || view.getBackground() != null);
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // The events go to the root at the centre of the visible part, so the view tree hit-tests
        // them and whatever lies on top at that point receives them.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, onScreen.exactCenterX(), onScreen.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, onScreen.exactCenterX(), onScreen.exactCenterY(), 0));
        // A condition that is true at once runs exactly one round, 50 ms of looper time, so the
        // click's posted work runs.
        runUntil(() -> true);
    }

    /** The texts of the text views shown within the window, top to bottom as the tree holds them. */
    public static List<String> textsOnScreen(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is hidden, lies under a hidden parent or is scrolled wholly out of the
        // window is skipped along with its subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            // Text is trimmed and blank text dropped, so callers compare against trimmed strings.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in index order, which follows the tree rather than
            // strict position on screen.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the window's decor view into a bitmap and saves it as a PNG. */
    static void saveScreen(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With this class's qualifiers, 360 by
        // 720 dp at xhdpi's factor of 2 is a 720 by 1440 pixel screen, and NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // mkdirs creates target/ and any missing parents. Its result is not checked, so a failure
        // surfaces as the stream's exception.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
