/*
 * Runs one word-search level: it lays out the letter grid from the level's word coordinates,
 * follows a finger dragged across neighbouring cells, and opens a word when the dragged path
 * matches that word's stored cell sequence. The touch listener passes each cell to checkInput,
 * which adds it to tmpWord and tmpCoordinates and calls checkWord; lifting the finger calls
 * initTouch, which resets that shared drag state. openWord saves progress and the score and, once
 * every word is found, moves numLevel or numCollection forward and schedules initCurrentLevel and
 * the word-list dialog through MyHandler. Dialogs send commands back as local broadcasts carrying
 * a "DO" extra, which mMessageReceiver handles.
 */
package com.md.findwords.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityGame extends AppCompatActivity {

    /**
     * Intent action that mMessageReceiver is registered for; the constants below are the values it
     * accepts in the "DO" extra.
     */
    public final static String BROADCAST_ACTION = "md.findwords.intent.action.activitygame";
    public static final String ACTION_CONTINUE_PLAY = "md_findwords_continue_play";
    public static final String ACTION_OPEN_WORD = "md_findwords_open_word";
    public static final String ACTION_AFTER_DLG_HELP = "md_findwords_after_dlg_help";

    public static final String ACTION_DISPLAY_COINS = "md_words5_game_display_coins";
    public static final String ACTION_DIALOG_COINS = "md_words5_game_dialog_coins";
    public static final String ACTION_DISMISS_COINS = "md_words5_game_dismiss_coins";

    public static final String ACTION_BACK_TO_MENU = "md_findwords_back_to_menu";

    private static final String TAG = "myLog_ActivityGame";
    private GridLayout glMatrix;

    View touchPanel;
    private int screenWidth;
    private int screenHeight;

    private int numCollection;
    private int numLevel;
    private LevelItem currentLevel;
    private CollectionItem currentCollection;
    private Context context;
    private int buttonCharSize;
    /**
     * Colour resources for found words, picked by the word's index in the level's word list and
     * reshuffled on every initCurrentLevel.
     */
    List<Integer> myColors = new ArrayList<>();

    TextView tvTotalScore;
    boolean isDialogCoins;
    DialogGetCoins dialogCoins;

    View.OnClickListener coinsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDialogGetCoins();
        }
    };

    private InterstitialAd mInterstitialAd;
    private boolean isAdHide;
    /**
     * Starts false so the level set up inside onCreate never shows the interstitial;
     * initCurrentLevel sets it true afterwards.
     */
    private boolean canShowAds;
    TextView tvTheme;
    boolean isHideTheme;
    /**
     * Set by openWord when the last level of a collection is done and read when the
     * collection-done dialog is built.
     */
    boolean findedNextCollection;
    boolean isShowAllWords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen mode and theme are applied before setContentView so the layout is inflated with
        // the chosen theme.
        super.onCreate(savedInstanceState);
        Utils.setScreenMode(this);
        boolean isBlackTheme = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
        if (isBlackTheme)
            setTheme(R.style.AppThemeBlack_NoActionBar);

        setContentView(R.layout.activity_game);
        context = this;

        // Баннер
        isAdHide = Utils.readPreferenceBoolean(context, R.string.pref_key_ad_hide, false);
        AdView mAdView = findViewById(R.id.adView);
        if (!isAdHide) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id2));
            AdRequest adRequest2 = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest2);
            // Requests a new interstitial each time one is closed, so one may be ready when the
            // level counter next reaches its limit.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest2);
                }
            });
            canShowAds = false;
        } else mAdView.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Collection and level numbers stay 0 if the activity is started without extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numCollection = extras.getInt("numCollection");
            numLevel = extras.getInt("numLevel");
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        Log.d(TAG, "screenWidth: " + screenWidth);

        touchPanel = findViewById(R.id.view_touch_panel);
        touchPanel.setOnTouchListener(onTouchListener);
        // Height is read in a posted runnable because the panel has no size until layout runs; the
        // touch maths needs it to find the grid's vertical offset.
        touchPanel.post(new Runnable() {
            @Override
            public void run() {
                screenHeight = touchPanel.getHeight();
                Log.d(TAG, "screenHeight: " + screenHeight);
            }
        });
        glMatrix = findViewById(R.id.gl_matrix);

        tvTotalScore = findViewById(R.id.tv_total_score);
        tvTotalScore.setOnClickListener(coinsOnClickListener);
        tvTheme = findViewById(R.id.tv_theme);

        ImageButton ibHelp = findViewById(R.id.ib_help);
        ibHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogHelp(numCollection, numLevel, false);
            }
        });

        myColors.add(R.color.mRed);
        myColors.add(R.color.mPink2);
        myColors.add(R.color.mDeepPurple);
        myColors.add(R.color.mDeepPurple2);
        myColors.add(R.color.mPurple);
        myColors.add(R.color.mIndigo);
        myColors.add(R.color.mIndigo2);
        myColors.add(R.color.mBlue);
        myColors.add(R.color.mCyan);
        myColors.add(R.color.mTeal);
        myColors.add(R.color.mBrown);
        myColors.add(R.color.mGreen);
        myColors.add(R.color.mLightGreen);
        myColors.add(R.color.mLime);
        myColors.add(R.color.mYellow);
        myColors.add(R.color.mOrange);
        myColors.add(R.color.mOrange2);

        isHideTheme = Utils.readPreferenceBoolean(context, R.string.pref_key_hide_theme, false);
        isShowAllWords = Utils.readPreferenceBoolean(context, R.string.pref_key_show_all_words, false);

        // Runs after the colours and preferences are set up, because building the grid reads both.
        initCurrentLevel();

        // Регистрация BC
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter(BROADCAST_ACTION));

        // The caller gets RESULT_OK however this activity later finishes.
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activityGame onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // The coins dialog gets results only while it is open; ACTION_DISMISS_COINS clears this
        // flag.
        if (isDialogCoins && dialogCoins != null) {
            dialogCoins.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending level-switch and word-list messages so they cannot run after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Удаление BC
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the grid for numCollection and numLevel; it is called from onCreate, after a level
     * is finished and on ACTION_CONTINUE_PLAY, so it reloads the level from the repository each
     * time.
     */
    private void initCurrentLevel() {
        currentCollection = CollectionRepository.getCollection(context, numCollection);
        currentLevel = LevelRepository.getLevel(context, numCollection, numLevel);

        displayCoins();
        if (!isHideTheme) tvTheme.setText(currentLevel.getTheme());
        else tvTheme.setVisibility(View.GONE);

        Collections.shuffle(myColors);

        // Each cell gets an equal share of the screen width, e.g. 1080 px across 6 columns gives
        // 180 px; touchPanel gets a minimum height of screenWidth, so the grid area is at least as
        // tall as it is wide.
        buttonCharSize = screenWidth / currentLevel.getSizeX();
        touchPanel.setMinimumHeight(screenWidth);

        glMatrix.removeAllViews();
        glMatrix.setColumnCount(currentLevel.getSizeX());
        glMatrix.setRowCount(currentLevel.getSizeY());

        for(String sWord: currentLevel.getWords()) {
            int i = currentLevel.getWordIndexOf(sWord);
            // Coordinates for a word are space-separated 1-based "row.col" entries, one per letter
            // in word order, so entry j holds letter j.
            String sTmp = currentLevel.getCoordinates().get(i);
            final String[] sCoordinates = sTmp.split(" ");
            int idBg = R.color.mGrey;
            // Words not yet found are drawn grey; found words get the colour at their index in the
            // shuffled list.
            if (currentLevel.getOpenedWordsList().contains(sWord)) {
                idBg = myColors.get(i);
            }
            for (int j = 0; j < sCoordinates.length; j++) {
                String[] sCoordinate = sCoordinates[j].split("\\.");
                int row = Integer.parseInt(sCoordinate[0]);
                int col = Integer.parseInt(sCoordinate[1]);
                TextView b = new TextView(context);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        GridLayout.spec(row - 1, GridLayout.CENTER), GridLayout.spec(col - 1, GridLayout.CENTER));
                // With 180 px cells each view is 170 px and with 4 px margins on each side takes
                // 178 px.
                params.width = buttonCharSize - 10;
                params.height = buttonCharSize - 10;
                params.setMargins(4, 4, 4, 4);
                b.setLayoutParams(params);
                b.setBackgroundResource(idBg);
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / currentLevel.getSizeX() / 2);
                b.setText((sWord.charAt(j) + "").toUpperCase());
                b.setTypeface(null, Typeface.BOLD);
                b.setTextColor(Color.WHITE);
                b.setGravity(Gravity.CENTER);
                // The view id joins the row and column digits, e.g. row 2 column 3 gives id 23;
                // initTouch, checkInput and openWord rebuild the same id to find the cell.
                b.setId(Integer.parseInt("" + row + col));
                glMatrix.addView(b);
            }
        }
        // Обычное рекламное размещение, переключение через 6 уровней
        if (!isAdHide) {
            // A saved counter goes up on every level set up; at 6 or more a loaded interstitial is
            // shown and the counter reset, and if none is loaded the counter keeps growing until
            // one is.
            int i = Utils.readPreferenceInt(context, R.string.pref_key_ad_count, 0);
            i++;
            Utils.savePreferenceInt(context, R.string.pref_key_ad_count, i);
            if (canShowAds && i >= 6) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    Utils.savePreferenceInt(context, R.string.pref_key_ad_count, 0);
                } else {
                    Log.d(TAG, "The interstitial wasn't loaded yet.");
                }
            }
            canShowAds = true;
        }
    }

    /**
     * 0 in both means no cell has been taken yet, since grid rows and columns start at 1.
     */
    private int prevRow = 0;
    private int prevCol = 0;
    private String tmpWord = "";
    /**
     * Cells of the current drag as "row.col" strings in the order they were entered.
     */
    private List<String> tmpCoordinates = new ArrayList<>();
    /**
     * Set by openWord just before it calls initTouch, so the cells of a found word keep their
     * colour instead of being turned grey.
     */
    private boolean isWordOpened = false;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The grid is taken to sit centred in the panel, so half the extra height is
            // subtracted; e.g. height 1400, width 1080 and 180 px cells put y = 500 at (500 - 160)
            // / 180 = 1.89, rounded up to row 2.
            int row = (int) Math.ceil((event.getY() - (screenHeight - screenWidth) / 2) / buttonCharSize);
            int col = (int) Math.ceil((event.getX()) / buttonCharSize);

            switch (event.getAction()) {
                // A press alone selects nothing; cells are taken only from the other events, such
                // as moves.
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    initTouch();
                    break;
                default:
                    checkInput(row, col);
                    break;
            }

            return true;
        }
    };

    /**
     * Ends a drag: clears the word and previous cell, and greys the path unless it has just become
     * a found word.
     */
    private void initTouch() {
        tmpWord = "";
        prevRow = 0;
        prevCol = 0;
        if (!isWordOpened) {
            for (String sC : tmpCoordinates) {
                int idButton = Integer.parseInt(sC.replace(".", ""));
                View bt = findViewById(idButton);
                bt.setBackgroundResource(R.color.mGrey);
            }
        }
        tmpCoordinates = new ArrayList<>();
        isWordOpened = false;
    }

    private void checkInput(int i, int j) {
        // проверки
        if (i <= 0 || i > currentLevel.getSizeY()) return;
        if (j <= 0 || j > currentLevel.getSizeX()) return;
        if (i == prevRow && j == prevCol && !(prevRow == 0 && prevCol == 0)) return;
        if (tmpCoordinates.contains(i + "." + j)) return;
        if (currentLevel.getOpenedCoordinatesList().contains(i + "." + j)) return;
        // Steps must be to a side neighbour, no diagonals: from 2.3, 2.4 is taken but 3.4 is
        // skipped. The first cell of a drag may be anywhere.
        if (! (Math.abs(j - prevCol) + Math.abs(i - prevRow) == 1) && !(prevRow == 0 && prevCol == 0)) return;

        prevRow = i;
        prevCol = j;
        tmpCoordinates.add(i + "." + j);
        TextView b = findViewById(Integer.parseInt("" + i + j));
        // Letters are lowercased because checkWord compares against the level's word list.
        tmpWord+= b.getText().toString().toLowerCase();
        b.setBackgroundResource(R.color.mDarkGrey);
        checkWord();
    }

    private void checkWord() {
        // поиск слова
        if (currentLevel.getWords().contains(tmpWord)) {
            if (!currentLevel.getOpenedWordsList().contains(tmpWord)) {
                String sTmp = "";
                for (String sTc : tmpCoordinates) {
                    sTmp += sTc + " ";
                }
                sTmp = sTmp.trim();
                // Matching letters is not enough. The path must equal the stored coordinate string
                // cell for cell and in the same order, so tracing a word backwards, or through
                // other cells with the same letters, shows DialogTry and clears the path, unless
                // the path is the start of a longer word's path and the trace may go on to it.
                boolean isLongerWordPath = false;
                for (String sC : currentLevel.getCoordinates()) {
                    // The trailing space makes the prefix end on a cell boundary, so a path "1.1
                    // 1.2" matches "1.1 1.2 1.3" but not "1.1 1.23".
                    if (sC.startsWith(sTmp + " ")) isLongerWordPath = true;
                }
                if (currentLevel.getCoordinates().contains(sTmp)) {
                    openWord(tmpWord, false);
                } else if (!isLongerWordPath) { // буквы слова верные, но путь по клеткам другой
                    openDialogTry();
                    initTouch();
                }
            }
        }
    }

    /**
     * Marks a word found, colours its cells, and handles level and collection completion;
     * isAutoOpen is true when the word is opened from a dialog through ACTION_OPEN_WORD, and then
     * no score is added.
     */
    void openWord(String sWord, boolean isAutoOpen) {
        int i = currentLevel.getWords().indexOf(sWord);
        currentLevel.addOpenedWord(sWord);
        LevelRepository.updateLevel(context, currentLevel, false);
        // Cells are coloured from the stored coordinates, not the dragged path, so an auto-opened
        // word is shown in full too.
        String sTmp = currentLevel.getCoordinates().get(i);
        final String[] sCoordinates = sTmp.split(" ");
        for (String sTc : sCoordinates) {
            currentLevel.addOpenedCoordinate(sTc);
            int idButton = Integer.parseInt(sTc.replace(".", ""));
            View bt = findViewById(idButton);
            int idBg = myColors.get(i);
            bt.setBackgroundResource(idBg);
        }
        int totalScore = Utils.getTotalScore(context);
        if (!isAutoOpen) {
            // The score goes up by one per letter, e.g. a five-letter word adds 5.
            totalScore += sWord.length();
            Utils.updateTotalScore(context, totalScore);
        }
        CollectionRepository.updateCollection(context, currentCollection);
        tvTotalScore.setText(String.valueOf(totalScore));

        // The level is complete when every word has been found.
        if (currentLevel.getWords().size() == currentLevel.getOpenedWordsList().size()) {
            currentCollection.setCountCompletedLevels(numLevel);
            CollectionRepository.updateCollection(context, currentCollection);
            if (isShowAllWords) {
                // The level and collection numbers are copied because numLevel or numCollection
                // may be moved forward below before the word-list dialog fires.
                tmpNumCollection = numCollection;
                tmpNumLevel = numLevel;
                mHandler.sendEmptyMessageDelayed(HDL_SHOW_ALL_WORDS, 300);
            }
            if (numLevel + 1 <= currentCollection.getCountAllLevels()) {
                LevelRepository.updateLevel(context, currentLevel, true);
                numLevel++;
                // The level switch waits 1300 ms when the word list is shown at 300 ms, otherwise
                // 400 ms.
                if (isShowAllWords) mHandler.sendEmptyMessageDelayed(HDL_INIT_LEVEL, 1300);
                else mHandler.sendEmptyMessageDelayed(HDL_INIT_LEVEL, 400);
            } else {
                findedNextCollection = false;
                // искать следующую коллекцию и переключать не зависимо от showWords
                CollectionItem nextCollection = CollectionRepository.getCollection(context, numCollection + 1);
                if (nextCollection != null) {
                    numCollection++;
                    numLevel = 1;
                    findedNextCollection = true;
                }
                if (!isShowAllWords) openDialogCollectionDone();
                else needOpenDialogCollectionDone = true;
            }
        }
        isWordOpened = true;
        initTouch();
    }

    private void openDialogCollectionDone() {
        DialogCollectionDone dlgCollectionDone = DialogCollectionDone.newInstance(findedNextCollection);
        dlgCollectionDone.show(getSupportFragmentManager(), "dlgDone");
    }

    private void openDialogHelp(int numCollection, int numLevel, boolean isAfterOpenAllWords) {
        DialogHelp dlgHelp = DialogHelp.newInstance(numCollection, numLevel, isAfterOpenAllWords);
        dlgHelp.show(getSupportFragmentManager(), "dlgHelp");
    }

    private void openDialogTry() {
        DialogTry dlgTry = DialogTry.newInstance();
        dlgTry.show(getSupportFragmentManager(), "dlgTry");
    }

    private void openDialogGetCoins() {
        // Lets onActivityResult forward results to this dialog until ACTION_DISMISS_COINS clears
        // the flag.
        isDialogCoins = true;
        dialogCoins = DialogGetCoins.newInstance();
        dialogCoins.show(getSupportFragmentManager(), "Game");
    }

    private void displayCoins() {
        int totalScore = Utils.getTotalScore(context);
        tvTotalScore.setText(String.valueOf(totalScore));
    }

    /**
     * Message codes sent by openWord and checked in MyHandler.handleMessage.
     */
    final int HDL_INIT_LEVEL = 0x001;
    final int HDL_SHOW_ALL_WORDS = 0x003;
    private MyHandler mHandler = new MyHandler(this);
    private boolean needOpenDialogCollectionDone = false;
    private int tmpNumCollection;
    private int tmpNumLevel;

    // Обработчик отложенного перехода на уровень и показа всех слов
    private static class MyHandler extends Handler {
        /**
         * A weak reference, so delayed messages in the queue do not keep the activity alive.
         */
        private final WeakReference<ActivityGame> activityReference;

        MyHandler(ActivityGame activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityGame activity = activityReference.get();
            // A message that arrives after the activity has been collected is dropped.
            if (activity == null) return;

            if (msg.what == activity.HDL_INIT_LEVEL) {
                activity.initCurrentLevel();
            } else if (msg.what == activity.HDL_SHOW_ALL_WORDS) {
                activity.openDialogHelp(activity.tmpNumCollection, activity.tmpNumLevel, true);
            }
        }
    }

    // Приём команд от диалогов
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras or without a "DO" value are ignored, and unknown "DO"
            // values match no case.
            if ((intent == null) || (intent.getExtras() == null)) return;
            String sDO = (String) intent.getExtras().get("DO");
            if (sDO == null) return;

            switch (sDO) {
                case ACTION_OPEN_WORD:
                    String str_param = intent.getExtras().getString("str_param");
                    openWord(str_param, true);
                    break;
                case ACTION_CONTINUE_PLAY:
                    // Sets up whatever numCollection and numLevel hold now, which openWord may
                    // already have moved to the next collection.
                    initCurrentLevel();
                    break;
                case ACTION_BACK_TO_MENU:
                    finish();
                    break;
                case ACTION_AFTER_DLG_HELP:
                    if (needOpenDialogCollectionDone) {
                        needOpenDialogCollectionDone = false;
                        openDialogCollectionDone();
                    }
                    break;
                case ACTION_DISPLAY_COINS:
                    displayCoins();
                    break;
                case ACTION_DISMISS_COINS:
                    isDialogCoins = false;
                    dialogCoins = null;
                    break;
                case ACTION_DIALOG_COINS:
                    openDialogGetCoins();
                    break;
            }
        }
    };

}
