/*
 * Robolectric tests of the main screen. They cover the collection list and coin counter, which
 * rows start a game, each drawer action, and how a result from the settings screen is applied.
 * Each test writes its starting state through CollectionRepository or Utils before launching the
 * activity with Screens.launchMain. The tearDown method calls Screens.closeAll after every test.
 */
package com.md.findwords.app;

import static com.md.findwords.app.Screens.context;
import static com.md.findwords.app.Screens.drawerItem;
import static com.md.findwords.app.Screens.drawerTitle;
import static com.md.findwords.app.Screens.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.support.design.widget.NavigationView;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    private static boolean isFullscreen(ActivityMain activity) {
        // Reads the FLAG_FULLSCREEN bit of the window attributes, the flag Utils.setScreenMode
        // adds or clears.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static void completeFirstCollection() {
        CollectionItem first = CollectionRepository.getCollection(context(), 1);
        // Ten completed levels mark collection 1 as done. This unlocks collection 2, as the list
        // assertions below show.
        first.setCountCompletedLevels(10);
        CollectionRepository.updateCollection(context(), first);
    }

    @Test
    public void listsCollectionsWithCountsAndCoins() {
        completeFirstCollection();
        Utils.updateTotalScore(context(), 42);

        ActivityMain activity = launchMain();
        ListView listView = activity.findViewById(R.id.list_view);
        // Thirteen rows, one per collection. The coin counter shows the stored total of 42 as
        // text.
        assertEquals(13, listView.getAdapter().getCount());
        assertEquals("42", Screens.coins(activity));

        // Row 1 is collection 2. It is enabled because collection 1 is done, and its count reads 0
        // of its 10 levels.
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("Сборник 10", ((TextView) row.findViewById(R.id.tv_word)).getText().toString());
        assertEquals("0/10", ((TextView) row.findViewById(R.id.tv_counts)).getText().toString());
        assertTrue(row.findViewById(R.id.tv_word).isEnabled());
        View done = listView.getAdapter().getView(0, null, listView);
        // A completed collection's title is drawn in the fixed colour 0xFF689F38.
        assertEquals(0xFF689F38, ((TextView) done.findViewById(R.id.tv_word)).getCurrentTextColor());
        // Row 12, the last collection, has 30 levels and stays disabled because the collection
        // before it is not complete.
        View last = listView.getAdapter().getView(12, null, listView);
        assertEquals("13", ((TextView) last.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("0/30", ((TextView) last.findViewById(R.id.tv_counts)).getText().toString());
        assertFalse(last.findViewById(R.id.tv_word).isEnabled());
    }

    @Test
    public void tapOnEnabledCollectionOpensNextLevelOthersDoNothing() {
        completeFirstCollection();
        ActivityMain activity = launchMain();
        ListView listView = activity.findViewById(R.id.list_view);

        // Tapping a completed row or a locked row starts nothing, so no activity is queued at this
        // point.
        listView.performItemClick(null, 0, 0); // completed
        listView.performItemClick(null, 2, 2); // locked
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Only the enabled row starts ActivityGame for a result, with request code 111.
        listView.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityGame.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(111, started.requestCode);
        // The level passed is one past the completed count: collection 2 has 0 levels done, so
        // numLevel is 1.
        assertEquals(2, started.intent.getIntExtra("numCollection", 0));
        assertEquals(1, started.intent.getIntExtra("numLevel", 0));
    }

    @Test
    public void drawerItemsAct() {
        ActivityMain activity = launchMain();

        assertFalse(isFullscreen(activity));
        // The status-bar item toggles full screen on the live window. It also swaps its title to
        // offer the opposite action, and after hiding it shows the ic_fullscreen_exit icon.
        drawerItem(activity, R.id.nav_status_bar);
        assertTrue(isFullscreen(activity));
        assertEquals(context().getString(R.string.show_bar), drawerTitle(activity, R.id.nav_status_bar));
        assertEquals(R.drawable.ic_fullscreen_exit, shadowOf(((NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_status_bar).getIcon()).getCreatedFromResId());
        drawerItem(activity, R.id.nav_status_bar);
        assertFalse(isFullscreen(activity));
        assertEquals(context().getString(R.string.hide_bar), drawerTitle(activity, R.id.nav_status_bar));

        // Share opens a chooser whose inner ACTION_SEND intent carries the text built by
        // Utils.shareApp.
        drawerItem(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.md.findwords.app"));

        drawerItem(activity, R.id.nav_other_games);
        assertEquals(context().getString(R.string.other_games_url),
                shadowOf(activity).getNextStartedActivity().getDataString());
        drawerItem(activity, R.id.nav_privacy);
        assertEquals(context().getString(R.string.privacy_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The theme item's title names the theme it switches to. Tapping it finishes the activity,
        // and the next ActivityMain starts with AppThemeBlack_NoActionBar and offers the light
        // theme.
        assertEquals(context().getString(R.string.dark_theme), drawerTitle(activity, R.id.nav_theme));
        drawerItem(activity, R.id.nav_theme);
        assertTrue(activity.isFinishing());
        ActivityMain dark = Screens.startNext(activity, ActivityMain.class);
        assertEquals(context().getString(R.string.light_theme), drawerTitle(dark, R.id.nav_theme));
        assertEquals(R.style.AppThemeBlack_NoActionBar, dark.getThemeResId());

        drawerItem(dark, R.id.nav_exit);
        assertTrue(dark.isFinishing());
    }

    /**
     * Opens settings from the drawer, checks one checkbox preference, closes settings, and then
     * hands the settings result back to the main activity. Idling the looper afterwards lets any
     * restart the main screen posts take place before the caller asserts.
     */
    private static ActivityPreferences openSettings(ActivityMain activity, int prefKey) {
        drawerItem(activity, R.id.nav_settings);
        // Peeking leaves the started intent in the shadow queue, unlike
        // getNextStartedActivityForResult. The request code must be 222, the code the main screen
        // expects back.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(222, started.requestCode);
        ActivityPreferences settings = Screens.startNext(activity, ActivityPreferences.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference(context().getString(prefKey))).setChecked(true);
        settings.finish();
        // The result code comes from the settings activity, which set RESULT_OK in onCreate.
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
        Screens.idle(0);
        return settings;
    }

    @Test
    public void settingsDarkThemeRestartsMainScreenInIt() {
        ActivityMain activity = launchMain();
        openSettings(activity, R.string.pref_key_black_theme);
        assertTrue(activity.isFinishing());
        ActivityMain dark = Screens.startNext(activity, ActivityMain.class);
        assertEquals(R.style.AppThemeBlack_NoActionBar, dark.getThemeResId());
    }

    @Test
    public void settingsFullScreenOnlyKeepsMainScreenAndHidesBar() {
        ActivityMain activity = launchMain();
        openSettings(activity, R.string.pref_key_fullscreen);
        assertFalse(activity.isFinishing());
        assertTrue(isFullscreen(activity));
    }
}
