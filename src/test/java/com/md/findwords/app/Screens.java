/*
 * Drives the app's screens under Robolectric for tests. launchMain and startNext build activities
 * through start, which records each controller so closeAll can destroy them after a test. The
 * main-looper clock advances only through idle, which start, drawerItem, dialog and click call so
 * that posted work runs before a test reads the screen. The other helpers read the drawer, the
 * coins text and dialogs by view id or fragment tag.
 */
package com.md.findwords.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the screens as the app does and lets time pass on the main thread. */
final class Screens {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** ActivityMain from the manifest's launcher intent, its list loaded. */
    static ActivityMain launchMain() {
        // Running AsyncTask work inline on the calling thread lets background loads finish within
        // setup and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(ActivityMain.class, intent);
    }

    /**
     * The list is static and so shared by every test in the JVM, and only closeAll empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        // Zero millis runs the tasks already due on the main looper without moving its clock
        // forward.
        idle(0);
        return controller.get();
    }

    /** Destroys the screens a test started, so that none of them hears the next test's broadcasts. */
    static void closeAll() {
        for (ActivityController<?> controller : started) controller.close();
        started.clear();
    }

    /** The activity that the screen asked to start, started for real. */
    static <T extends Activity> T startNext(Activity from, Class<T> activityClass) {
        // The shadow hands back the queued intent and takes it off, so a second call sees the next
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(activityClass.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return start(activityClass, intent);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void drawerItem(ActivityMain activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        // The clock moves 300 ms so that work the menu item posted with a delay up to that runs.
        idle(300);
    }

    static CharSequence drawerTitle(ActivityMain activity, int itemId) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(itemId).getTitle();
    }

    static String coins(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_total_score)).getText().toString();
    }

    static DialogFragment dialog(AppCompatActivity activity, String tag) {
        // Running the looper first lets a pending fragment transaction commit, so a dialog that
        // was just shown can be found.
        idle(0);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void click(DialogFragment dialog, int viewId) {
        dialog.getView().findViewById(viewId).performClick();
        idle(0);
    }
}
