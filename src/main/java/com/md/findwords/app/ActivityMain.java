/*
 * Shows the main screen: a drawer menu, a coin counter and a list of word collections loaded from
 * the database, from which the player opens the next level of the first unfinished collection.
 * MyLoadTask reads the collections off the UI thread, enables the first incomplete one and stores
 * its index in scrollTo, then binds the adapter and calls restoreListPlPos. Drawer choices are
 * deferred through MyHandler, and game and settings results return through onActivityResult under
 * request codes 111 and 222. The coin and ad dialogs report dismissal through a local broadcast
 * that clears their isDialog flags. Theme, fullscreen and hidden-ad preferences are read in
 * onCreate, so a theme change takes effect only through restartActivity.
 */
package com.md.findwords.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "myLog_ActivityMain";

    /**
     * Intent action that mMessageReceiver listens for; the command itself travels in the "DO"
     * extra as one of the three ACTION_ values below.
     */
    public static final String BROADCAST_ACTION = "md.findwords.action.activitymain";
    public static final String ACTION_DISPLAY_COINS = "md_findwords_main_display_coins";
    public static final String ACTION_DISMISS_DIALOG_COINS = "md_findwords_main_dismiss_dialog_coins";
    public static final String ACTION_DISMISS_DIALOG_ADS = "md_findwords_main_dismiss_dialog_ads";

    /**
     * Set to this activity in onCreate; MyHandler and MyLoadTask reach it through their weak
     * references to the activity.
     */
    private Context context;
    /**
     * Read once in onCreate; when true mInterstitialAd is never created, so every use of the ad
     * below is guarded by this flag.
     */
    private boolean isAdHide;
    private boolean isFullscreen;
    private boolean isBlackTheme;
    /**
     * True from openDialogGetCoins until the dismiss broadcast arrives; while it is set and
     * dialogCoins is non-null, onActivityResult hands every result to that dialog.
     */
    private boolean isDialogCoins;
    private boolean isDialogAds;
    /**
     * Filled by MyLoadTask on a background thread and indexed by list position in
     * onItemClickListener.
     */
    private List<CollectionItem> collectionItems;
    private MyListViewAdapter adapter;
    private NavigationView navigationView;
    private InterstitialAd mInterstitialAd;
    private ListView listView;
    private TextView tvTotalScore;
    private ProgressBar progressBar;
    private DialogGetCoins dialogCoins;
    private DialogAds dialogAds;

    View.OnClickListener coinsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openDialogGetCoins();
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is built from this same list, so the clicked position is the index into
            // collectionItems.
            CollectionItem collectionItem = collectionItems.get(position);
            // Taps on completed collections, or on ones MyLoadTask did not enable, are ignored;
            // only the first unfinished collection is enabled.
            if (!collectionItem.isCompleted() && collectionItem.isEnabled()) {
                // The scroll position is saved and flagged here so that the reload after the game
                // returns to the same spot instead of jumping to scrollTo.
                saveListPlPos();
                needRestorePlPos = true;
                Intent intent = new Intent(context, ActivityGame.class);
                intent.putExtra("numCollection", collectionItem.getNum());
                // The game starts at the level after those already finished: with 3 of 10 levels
                // completed, numLevel is 4.
                intent.putExtra("numLevel", collectionItem.getCountCompletedLevels() + 1);
                // Request code 111 is matched in onActivityResult to possibly show an ad and
                // reload the list.
                startActivityForResult(intent, 111);
            }
        }
    };

    /**
     * Index of the first incomplete collection, set by MyLoadTask; it keeps its previous value, 0
     * at first, when every collection is completed.
     */
    private int scrollTo = 0;
    /**
     * pl_fp is the adapter index of the first visible row and pl_fpf its pixel offset from the
     * top, both written by saveListPlPos.
     */
    int pl_fp = 0;
    int pl_fpf = 0;
    /**
     * Set when a game starts and cleared by restoreListPlPos after one use.
     */
    boolean needRestorePlPos = false;

    /**
     * Message codes that onNavigationItemSelected posts to mHandler and MyHandler dispatches.
     */
    static final int HDL_OTHER_GAMES = 2;
    static final int HDL_START_SETTINGS = 3;
    static final int HDL_RESTART = 4;
    static final int HDL_SHARE = 5;
    static final int HDL_MORE_COINS = 7;
    static final int HDL_DIALOG_ADS = 8;
    static final int HDL_PRIVACY = 9;

    private MyHandler mHandler = new MyHandler(this);
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getExtras() != null) {
                    // The command name comes from the "DO" extra; a missing or unknown name does
                    // nothing.
                    String action = (String) intent.getExtras().get("DO");
                    if (action != null) {
                        switch (action) {
                            case ACTION_DISPLAY_COINS:
                                displayCoins();
                                break;

                            case ACTION_DISMISS_DIALOG_COINS:
                                // Clearing the flag and the reference stops onActivityResult from
                                // forwarding results to a dialog that is already closed.
                                isDialogCoins = false;
                                dialogCoins = null;
                                break;

                            case ACTION_DISMISS_DIALOG_ADS:
                                isDialogAds = false;
                                dialogAds = null;
                                // The ads dialog can ask for a restart through the "needRestart"
                                // extra, which reads as false when absent.
                                if (intent.getExtras().getBoolean("needRestart")) {
                                    restartActivity();
                                }
                                break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Настройка полноэкранного режима
        Utils.setScreenMode(this);

        // Выбор темы
        isBlackTheme = Utils.readPreferenceBoolean(this,  R.string.pref_key_black_theme, false);
        // setTheme must run before setContentView, since it only affects views inflated afterward;
        // a later theme change therefore needs restartActivity.
        if (isBlackTheme) {
            setTheme(R.style.AppThemeBlack_NoActionBar);
        }

        setContentView(R.layout.activity_main);

        context = this;

        // Удаление рекламы
        isAdHide = Utils.readPreferenceBoolean(context, R.string.pref_key_ad_hide, false);

        if (!isAdHide) {
            // Инициализация рекламы на экране
            MobileAds.initialize(this, getString(R.string.ads_app_id));

            // Настройка показа рекламы в середине игры
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // Reloading on close means a fresh ad can be ready the next time isLoaded is checked
            // in onActivityResult.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Установка цвета пунктов меню
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},  //disabled
                new int[]{android.R.attr.state_enabled}    //enabled
        };
        int[] colors = new int[]{
                context.getResources().getColor(R.color.colorAccent)  //disabled
                , isBlackTheme ?
                context.getResources().getColor(R.color.colorLightTextHigh) :
                context.getResources().getColor(R.color.colorDarkTextHigh)    //enabled
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        navigationView.setItemTextColor(colorStateList);

        isFullscreen = Utils.readPreferenceBoolean(context, R.string.pref_key_fullscreen, false);
        setNavUIStatusBar();

        setNavUITheme();

        listView = findViewById(R.id.list_view);
        progressBar = findViewById(R.id.progress_bar);
        tvTotalScore = findViewById(R.id.tv_total_score);
        tvTotalScore.setOnClickListener(coinsOnClickListener);
        // заполняем список
        MyLoadTask task = new MyLoadTask(this);
        task.execute();

        // Регистрация BroadcastReceiver.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mMessageReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    // Получение результата из активити настроек или игры
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // While a dialog is open, results go to it and none of the game or settings handling below
        // runs.
        if (isDialogCoins && (dialogCoins != null)) {
            dialogCoins.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        if (isDialogAds && (dialogAds != null)) {
            dialogAds.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // Any other result code, such as a cancelled game, leaves the list and the ad counter
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111: // результат из активити игры
                    if (!isAdHide) {
                        // показ рекламы в середине игры
                        int countGames = Utils.readPreferenceInt(context, R.string.pref_key_ad_count, 0);
                        if (countGames >= 6) { // каждые 6 игр
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                // сброс счетчика
                                Utils.savePreferenceInt(context, R.string.pref_key_ad_count, 0);
                            } else {
                                Log.d(TAG, "The interstitial wasn't loaded yet.");
                            }
                        }
                    }

                     // заполняем список после возврата из игры
                    MyLoadTask task = new MyLoadTask(this);
                    task.execute();
                    break;

                case 222: // результат из активити настроек
                    // Настройка полноэкранного режима
                    Utils.setScreenMode(context);
                    isFullscreen = Utils.readPreferenceBoolean(context, R.string.pref_key_fullscreen, false);
                    setNavUIStatusBar();

                    // The theme is applied only in onCreate, so a different stored value forces a
                    // restart.
                    boolean oldTheme = isBlackTheme;
                    boolean newTheme = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
                    if (oldTheme != newTheme) {
                        restartActivity();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Отменяем регистрацию BroadcastReceiver.
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(mMessageReceiver);
    }

    /**
     * Сохранение позиции скролла списка
     */
    void saveListPlPos() {
        // save index and top position
        pl_fp = listView.getFirstVisiblePosition();

        // getTop is the row's pixel offset and is negative when the row is partly scrolled off;
        // with no child rows, pl_fpf keeps its old value.
        View v = listView.getChildAt(0);
        if (v != null) {
            pl_fpf = v.getTop();
        }
    }

    /**
     * Восстановление позиции скролла списка
     */
    void restoreListPlPos() {
        if (needRestorePlPos) {
            // set saved index and top position
            listView.setSelectionFromTop(pl_fp, pl_fpf);
            // Reset so that only the reload right after a game restores the exact position; later
            // loads scroll to scrollTo instead.
            needRestorePlPos = false;
        } else {
            // Posted so it runs after the list has laid out the new adapter's rows, when the first
            // and last visible positions are current.
            listView.post(new Runnable() {
                public void run() {
                    // Scrolls only when scrollTo lies above the first visible row or at or below
                    // the last one. For example, with rows 0 to 7 visible, scrollTo 9 selects row
                    // 8, so the collection before it stays visible above.
                    if ((scrollTo < listView.getFirstVisiblePosition())
                            || (scrollTo > listView.getLastVisiblePosition() - 1)) {
                        // Row 0 has no row before it, so it is selected directly.
                        if (scrollTo != 0) {
                            listView.setSelection(scrollTo - 1);
                        } else {
                            listView.setSelection(scrollTo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Меняем пункт меню и иконку для внутреннего меню (Fullscreen или Stretch)
     * в зависимости от сохраненной настройки
     */
    private void setNavUIStatusBar() {
        // The title and icon name the action a tap will perform: showing the bar when fullscreen
        // is on, hiding it when off.
        if (isFullscreen) {
            navigationView.getMenu().findItem(R.id.nav_status_bar).setTitle(getString(R.string.show_bar));
            navigationView.getMenu().findItem(R.id.nav_status_bar)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen_exit));
        } else {
            navigationView.getMenu().findItem(R.id.nav_status_bar).setTitle(getString(R.string.hide_bar));
            navigationView.getMenu().findItem(R.id.nav_status_bar)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen));
        }
    }

    /**
     * Меняем пункт меню "Темная тема" или "Светлая тема"
     * в зависимости от сохраненной настройки
     */
    private void setNavUITheme() {
        if (isBlackTheme) {
            navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getString(R.string.light_theme));
        } else {
            navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getString(R.string.dark_theme));
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Stays true for every item except exit, which finishes the activity without closing the
        // drawer.
        boolean needCloseDrawer = true;
        switch (id) {
            case R.id.nav_status_bar:
                // The toggle is saved first because Utils.setScreenMode takes only a context here.
                isFullscreen = !isFullscreen;
                Utils.savePreferenceBoolean(context, R.string.pref_key_fullscreen, isFullscreen);
                Utils.setScreenMode(context);
                setNavUIStatusBar();
                needCloseDrawer = true;
                break;

            case R.id.nav_theme:
                // Stores the opposite of the current theme; the restart 300 ms later rebuilds the
                // screen, and onCreate reads the new value.
                Utils.savePreferenceBoolean(context, R.string.pref_key_black_theme, !isBlackTheme);
                // Actions run 300 ms later through mHandler, after closeDrawer below has been
                // called.
                mHandler.sendEmptyMessageDelayed(HDL_RESTART, 300);
                needCloseDrawer = true;
                break;

            case R.id.nav_more_coins:
                mHandler.sendEmptyMessageDelayed(HDL_MORE_COINS, 300);
                needCloseDrawer = true;
                break;

            case R.id.nav_ads:
                mHandler.sendEmptyMessageDelayed(HDL_DIALOG_ADS, 300);
                needCloseDrawer = true;
                break;

            case R.id.nav_settings:
                mHandler.sendEmptyMessageDelayed(HDL_START_SETTINGS, 300);
                needCloseDrawer = true;
                break;

            case R.id.nav_share:
                mHandler.sendEmptyMessageDelayed(HDL_SHARE, 300);
                needCloseDrawer = true;
                break;

            case R.id.nav_other_games:
                mHandler.sendEmptyMessageDelayed(HDL_OTHER_GAMES, 300);
                needCloseDrawer = true;
                break;

            case R.id.nav_privacy:
                mHandler.sendEmptyMessageDelayed(HDL_PRIVACY, 300);
                needCloseDrawer = true;
                break;

            case R.id.nav_exit:
                needCloseDrawer = false;
                finish();
                break;

            default:
                needCloseDrawer = true;
                break;
        }

        if (needCloseDrawer) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        // Returning true tells the navigation view the item was handled, so it is shown as
        // selected.
        return true;
    }

    /**
     * Обработчик кликов для handler
     */
    private static class MyHandler extends Handler {
        /**
         * The weak reference lets a finished activity be collected while delayed messages are
         * still queued; once it is cleared, the message is dropped.
         */
        private final WeakReference<ActivityMain> activityReference;

        MyHandler(ActivityMain activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityMain activity = activityReference.get();
            if (activity != null) {
                switch (msg.what) {

                    case HDL_OTHER_GAMES:
                        Utils.moreApps(activity.context);
                        break;

                    case HDL_START_SETTINGS:
                        // Request code 222 routes the settings result to the fullscreen and theme
                        // branch of onActivityResult.
                        activity.startActivityForResult(new Intent(activity.context, ActivityPreferences.class), 222);
                        break;

                    case HDL_RESTART:
                        activity.restartActivity();
                        break;

                    case HDL_SHARE:
                        Utils.shareApp(activity.context);
                        break;

                    case HDL_MORE_COINS:
                        activity.openDialogGetCoins();
                        break;

                    case HDL_DIALOG_ADS:
                        activity.openDialogAds();
                        break;

                    case HDL_PRIVACY:
                        Utils.privacy(activity);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // метод открытия окна покупки монет
    private void openDialogGetCoins() {
        // The flag and reference are set before show so that results arriving while the dialog is
        // open are forwarded to it.
        isDialogCoins = true;
        dialogCoins = DialogGetCoins.newInstance();
        dialogCoins.show(getSupportFragmentManager(), "Main");
    }

    // метод открытия окна рекламы
    private void openDialogAds() {
        isDialogAds = true;
        dialogAds = DialogAds.newInstance();
        dialogAds.show(getSupportFragmentManager(), "Main");
    }

    // заполнение монет
    private void displayCoins() {
        // Utils.getTotalScore supplies the coin total shown in the toolbar counter.
        int totalScore = Utils.getTotalScore(context);
        tvTotalScore.setText(String.valueOf(totalScore));
    }

    // перезапуск активити
    private void restartActivity() {
        // The new instance starts from the same launching intent and rereads theme, fullscreen and
        // ad preferences in onCreate.
        Intent intent = getIntent();
        finish();
        startActivity(intent);

    }

    /**
     * Асинхронная загрузка списка из БД
     */
    private static class MyLoadTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<ActivityMain> activityReference;

        MyLoadTask(ActivityMain activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            ActivityMain activity = activityReference.get();
            if (activity != null) {
                activity.displayCoins();
                // The progress bar stays visible until onPostExecute hides it.
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This runs off the UI thread and assigns activity fields that onPostExecute then
            // reads on the UI thread.
            ActivityMain activity = activityReference.get();
            if (activity != null) {
                // Включаем первый не Complete пункт после заполнения списка
                activity.collectionItems = CollectionRepository.getCollections(activity.context);
                // Only the first incomplete item is enabled, and break stops after it; if all are
                // completed, none is enabled and scrollTo keeps its old value.
                for (CollectionItem collectionItem : activity.collectionItems) {
                    if (!collectionItem.isCompleted()) {
                        collectionItem.setEnabled(true);
                        // CollectionItem does not override equals, so indexOf matches this same
                        // object and gives its list position.
                        activity.scrollTo = activity.collectionItems.indexOf(collectionItem);
                        break;
                    }
                }
            }
            // The result is always true, whether or not the activity was still reachable.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ActivityMain activity = activityReference.get();
            if (activity != null) {

                activity.progressBar.setVisibility(View.GONE);
                // A new adapter is built on each load so the list shows the reloaded items; the
                // click listener is attached only once collectionItems is set.
                activity.adapter = new MyListViewAdapter(
                        activity.context, activity.collectionItems, activity.isBlackTheme);
                activity.listView.setAdapter(activity.adapter);
                activity.listView.setOnItemClickListener(activity.onItemClickListener);
                // This runs after setAdapter, so the saved position or scrollTo applies to the new
                // rows.
                activity.restoreListPlPos();
            }
        }
    }
}
