/*
 * Robolectric tests of the game screen, driven as a player would drive it. openGame launches the
 * main screen and taps every row, so the one enabled collection starts ActivityGame. trace turns
 * "row.col" paths into touch events on the touch panel. Results are checked through cell
 * background colours (grey means not found), the coin counter, dialogs found by tag, saved
 * collection progress and the ad counter preference. backToMain needs openGame to have run first,
 * because it uses the main and started fields openGame sets.
 */
package com.md.findwords.app;

import static com.md.findwords.app.Screens.click;
import static com.md.findwords.app.Screens.coins;
import static com.md.findwords.app.Screens.context;
import static com.md.findwords.app.Screens.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Both fields are set by openGame and read by backToMain, and they always refer to the most
     * recent openGame call.
     */
    private ActivityMain main;
    private ShadowActivity.IntentForResult started;

    @After
    public void tearDown() {
        Screens.closeAll();
        BillingProcessor.setTestPurchase("coins_300", false);
    }

    /** Sets a collection's progress as the game saves it. */
    private static void setCompleted(int numCollection, int countCompleted) {
        CollectionItem item = CollectionRepository.getCollection(context(), numCollection);
        item.setCountCompletedLevels(countCompleted);
        CollectionRepository.updateCollection(context(), item);
    }

    /** Opens the enabled collection from the main screen, as a player taps it. */
    private ActivityGame openGame() {
        main = launchMain();
        ListView listView = main.findViewById(R.id.list_view);
        for (int i = 0; i < listView.getCount(); i++) {
            // Taps on completed and locked rows start nothing, so only the enabled row queues a
            // game.
            listView.performItemClick(null, i, i);
        }
        // Peeking keeps the intent queued for Screens.startNext, and the saved copy lets tests
        // read the numCollection and numLevel extras.
        started = shadowOf(main).peekNextStartedActivityForResult();
        return Screens.startNext(main, ActivityGame.class);
    }

    private void backToMain(ActivityGame game) {
        assertTrue(game.isFinishing());
        // Delivers the game's result code to the main activity the way a real return would. Idling
        // then runs the work this posts.
        shadowOf(main).receiveResult(started.intent, shadowOf(game).getResultCode(), null);
        Screens.idle(0);
    }

    private static void touch(View panel, int action, int row, int col) {
        // The cell size is the panel width divided by the grid's column count. The grid is taken
        // as square and vertically centred in the panel, hence the (height - width) / 2 offset.
        float cell = panel.getWidth() / (float) ((android.widget.GridLayout)
                ((Activity) panel.getContext()).findViewById(R.id.gl_matrix)).getColumnCount();
        // Coordinates are 1-based, so (n - 0.5) * cell hits the cell centre. For example, with 3
        // columns on a 300-pixel width, a cell is 100, and cell 1.2 gives x = 150 and y = offset +
        // 50.
        float y = (panel.getHeight() - panel.getWidth()) / 2f + (row - 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, (col - 0.5f) * cell, y, 0);
        panel.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a finger over the cells, "1.1 1.2 1.3". */
    private static void trace(ActivityGame game, String cells) {
        View panel = game.findViewById(R.id.view_touch_panel);
        String[] path = cells.split(" ");
        int row = 0;
        int col = 0;
        for (int i = 0; i < path.length; i++) {
            row = Integer.parseInt(path[i].split("\\.")[0]);
            col = Integer.parseInt(path[i].split("\\.")[1]);
            // The first cell gets ACTION_DOWN and then ACTION_MOVE, like every later cell.
            // ACTION_UP is sent at the last cell.
            if (i == 0) touch(panel, MotionEvent.ACTION_DOWN, row, col);
            touch(panel, MotionEvent.ACTION_MOVE, row, col);
        }
        touch(panel, MotionEvent.ACTION_UP, row, col);
        Screens.idle(0);
    }

    private static int cellColor(ActivityGame game, int row, int col) {
        // Cell views use ids made of the row digit followed by the column digit, so row 1, column
        // 2 has id 12. This works because grids are at most 9 wide, as the last test checks.
        return ((ColorDrawable) game.findViewById(Integer.parseInt("" + row + col)).getBackground()).getColor();
    }

    private static int grey() {
        return context().getColor(R.color.mGrey);
    }

    private static void solve(ActivityGame game, int numCollection, int numLevel) {
        LevelItem level = LevelRepository.getLevel(context(), numCollection, numLevel);
        // Only words not already opened are traced, each along its stored path, so after this call
        // every word of the level is open.
        for (int i = 0; i < level.getWords().size(); i++) {
            if (!level.getOpenedWordsList().contains(level.getWords().get(i))) {
                trace(game, level.getCoordinates().get(i));
            }
        }
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tracedWordOpensEarnsCoinsAndIsKept() {
        ActivityGame game = openGame();
        assertEquals("Живые существа", text(game, R.id.tv_theme));
        // The view with id 11 is the top-left cell.
        assertEquals("К", text(game, 11));

        // Tracing the top row opens a three-cell word. Its cells lose the grey background, other
        // cells stay grey, and the counter shows 3.
        trace(game, "1.1 1.2 1.3");
        assertTrue(cellColor(game, 1, 2) != grey());
        assertEquals(grey(), cellColor(game, 2, 2));
        assertEquals("3", coins(game));

        // After returning to the menu and reopening, the coins and the found cells are still
        // there, so both are saved.
        game.finish();
        backToMain(game);
        assertEquals("3", coins(main));
        ActivityGame again = openGame();
        assertTrue(cellColor(again, 1, 3) != grey());
        assertEquals(grey(), cellColor(again, 3, 1));
    }

    @Test
    public void rightLettersAlongAnotherPathShowDialogTry() {
        ActivityGame game = openGame();
        // The right letters along another path show dlgTry, colour no cells and earn no coins.
        trace(game, "1.1 2.1 3.1");

        assertNotNull(Screens.dialog(game, "dlgTry"));
        assertEquals(grey(), cellColor(game, 2, 1));
        assertEquals(grey(), cellColor(game, 1, 1));
        assertEquals("0", coins(game));
    }

    @Test
    public void longerWordStartingWithAShorterWordsLettersCanBeTraced() {
        // With one level completed the game opens level 2. Tracing four cells must not stop at the
        // word the first three form: there is no dlgTry, and the count reaches 4.
        setCompleted(1, 1);
        ActivityGame game = openGame();
        trace(game, "1.1 1.2 1.3 2.3");

        assertNull(Screens.dialog(game, "dlgTry"));
        assertTrue(cellColor(game, 2, 3) != grey());
        assertEquals("4", coins(game));
    }

    @Test
    public void diagonalStepsAreSkippedAndFoundCellsAreNotReused() {
        ActivityGame game = openGame();
        // The diagonal step from 1.2 to 2.3 is ignored, so the path reads 1.1 1.2 1.3 and earns 3.
        // A second path that starts on the already found cell 1.1 opens nothing and shows no
        // dlgTry.
        trace(game, "1.1 1.2 2.3 1.3");
        assertEquals("3", coins(game));
        trace(game, "1.1 2.1 3.1");
        assertNull(Screens.dialog(game, "dlgTry"));
        assertEquals(grey(), cellColor(game, 2, 1));
    }

    @Test
    public void lastWordSavesProgressAndOpensNextLevel() {
        ActivityGame game = openGame();
        // Solving level 1 brings the total to 9 and saves 1 completed level at once. After 400 ms
        // the next level's theme is shown and the cells are grey again.
        solve(game, 1, 1);
        assertEquals("9", coins(game));
        assertEquals(1, CollectionRepository.getCollection(context(), 1).getCountCompletedLevels());

        Screens.idle(400);
        LevelItem next = LevelRepository.getLevel(context(), 1, 2);
        assertEquals(next.getTheme(), text(game, R.id.tv_theme));
        assertEquals(grey(), cellColor(game, 1, 1));
        game.finish();
        backToMain(game);
        assertEquals("1/10", text(((ListView) main.findViewById(R.id.list_view)).getAdapter()
                .getView(0, null, null), R.id.tv_counts));
    }

    @Test
    public void lastLevelShowsCollectionDoneThenPlayGoesOnAndMenuReturns() {
        // With 9 levels done the game opens level 10, the last of collection 1. Finishing it shows
        // dlgDone, and Play moves straight to collection 2, level 1.
        setCompleted(1, 9);
        ActivityGame game = openGame();
        solve(game, 1, 10);
        DialogFragment done = Screens.dialog(game, "dlgDone");
        click(done, R.id.btn_play);
        assertEquals(LevelRepository.getLevel(context(), 2, 1).getTheme(), text(game, R.id.tv_theme));
        assertTrue(CollectionRepository.getCollection(context(), 1).isCompleted());

        // These counts leave only the last level of collection 13 unsolved, so openGame starts
        // collection 13, level 30. Its done dialog hides Play, and Menu returns to a list showing
        // 30/30 in the completed colour.
        setCompleted(13, 29);
        for (int c = 2; c <= 12; c++) setCompleted(c, CollectionRepository.getCollection(context(), c).getCountAllLevels());
        game.finish();
        backToMain(game);
        game = openGame();
        assertEquals(13, started.intent.getIntExtra("numCollection", 0));
        assertEquals(30, started.intent.getIntExtra("numLevel", 0));
        solve(game, 13, 30);
        done = Screens.dialog(game, "dlgDone");
        assertEquals(View.GONE, done.getView().findViewById(R.id.btn_play).getVisibility());
        click(done, R.id.btn_menu);
        backToMain(game);
        View row = ((ListView) main.findViewById(R.id.list_view)).getAdapter().getView(12, null, null);
        assertEquals("30/30", text(row, R.id.tv_counts));
        assertEquals(0xFF689F38, ((TextView) row.findViewById(R.id.tv_word)).getCurrentTextColor());
    }

    @Test
    public void helpMasksWordsAndSellsOneWhenCoinsSuffice() {
        ActivityGame game = openGame();
        // The bottom-row word is found first. In help, unfound words show as "???" with the
        // not_guessed2 text, the found word is shown, and rows past the level's word count are
        // hidden.
        trace(game, "3.1 3.2 3.3");
        game.findViewById(R.id.ib_help).performClick();
        DialogFragment help = Screens.dialog(game, "dlgHelp");
        View root = help.getView();
        assertEquals("???", text(root, R.id.tv_word_1));
        assertEquals(context().getString(R.string.not_guessed2) + "\n", text(root, R.id.tv_descr_1));
        assertEquals("тля", text(root, R.id.tv_word_3));
        assertEquals(View.GONE, root.findViewById(R.id.ll_4).getVisibility());
        click(help, R.id.btn_ok);

        // With 35 coins, the button offers word 1 for 30. Buying it reveals the word and colours
        // its cells, leaving 35 - 30 = 5 coins, and btn_2 is then hidden.
        Utils.updateTotalScore(context(), 35);
        game.findViewById(R.id.ib_help).performClick();
        help = Screens.dialog(game, "dlgHelp");
        root = help.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_1).getVisibility());
        assertEquals("Открыть за 30", text(root, R.id.btn_1));
        click(help, R.id.btn_1);
        assertEquals("кот", text(root, R.id.tv_word_1));
        assertEquals(View.GONE, root.findViewById(R.id.btn_2).getVisibility());
        assertEquals("5", coins(game));
        assertTrue(cellColor(game, 1, 1) != grey());

        // The coins button in help opens the coin dialog tagged "Game".
        click(help, R.id.btn_coins);
        assertNotNull(Screens.dialog(game, "Game"));
    }

    @Test
    public void hiddenThemeAndAllWordsAfterLevelThenCollectionDone() {
        // Hide-theme removes the theme line. Show-all-words makes the last level open the help
        // dialog with every word after 300 ms, and dlgDone appears only after that dialog's OK is
        // tapped.
        Utils.savePreferenceBoolean(context(), R.string.pref_key_hide_theme, true);
        Utils.savePreferenceBoolean(context(), R.string.pref_key_show_all_words, true);
        setCompleted(1, 9);
        ActivityGame game = openGame();
        assertEquals(View.GONE, game.findViewById(R.id.tv_theme).getVisibility());

        solve(game, 1, 10);
        assertNull(Screens.dialog(game, "dlgDone"));
        Screens.idle(300);
        DialogFragment help = Screens.dialog(game, "dlgHelp");
        LevelItem level = LevelRepository.getLevel(context(), 1, 10);
        assertEquals(level.getWords().get(0), text(help.getView(), R.id.tv_word_1));
        assertEquals(level.getWords().get(2), text(help.getView(), R.id.tv_word_3));
        click(help, R.id.btn_ok);
        assertNotNull(Screens.dialog(game, "dlgDone"));
    }

    @Test
    public void coinPackBoughtInGameUpdatesItsCount() {
        ActivityGame game = openGame();
        game.findViewById(R.id.tv_total_score).performClick();
        BillingProcessor.setTestPurchase("coins_300", true);
        click(Screens.dialog(game, "Game"), R.id.ll_buy_300);
        assertEquals("300", coins(game));
    }

    @Test
    public void interstitialEverySixthLevelLoadOrReturnAndNoneWhenAdsOff() {
        // Opening the game raises the counter from 4 to 5. The next level load resets it to 0, and
        // so does returning to the menu with the counter at 6.
        Utils.savePreferenceInt(context(), R.string.pref_key_ad_count, 4);
        ActivityGame game = openGame();
        assertEquals(View.VISIBLE, game.findViewById(R.id.adView).getVisibility());
        assertEquals(5, Utils.readPreferenceInt(context(), R.string.pref_key_ad_count, 0));
        solve(game, 1, 1);
        Screens.idle(400);
        assertEquals(0, Utils.readPreferenceInt(context(), R.string.pref_key_ad_count, -1));

        Utils.savePreferenceInt(context(), R.string.pref_key_ad_count, 6);
        game.finish();
        backToMain(game);
        assertEquals(0, Utils.readPreferenceInt(context(), R.string.pref_key_ad_count, -1));

        // With ads hidden, the banner is gone and opening the game leaves the counter at 0.
        Utils.savePreferenceBoolean(context(), R.string.pref_key_ad_hide, true);
        game = openGame();
        assertEquals(View.GONE, game.findViewById(R.id.adView).getVisibility());
        assertEquals(0, Utils.readPreferenceInt(context(), R.string.pref_key_ad_count, -1));
    }

    @Test
    public void everyLevelFileParsesIntoAGridItsWordsFill() {
        for (CollectionItem collection : CollectionRepository.getCollections(context())) {
            for (int numLevel = 1; numLevel <= collection.getCountAllLevels(); numLevel++) {
                LevelItem level = LevelRepository.getLevel(context(), collection.getNum(), numLevel);
                String name = "lvl" + collection.getNum() + "_" + numLevel;
                int size = level.getSizeX();
                assertEquals(name, size, level.getSizeY());
                assertTrue(name, size >= 2 && size <= 9 && level.getWords().size() <= 17);
                assertFalse(name, level.getTheme().isEmpty());
                assertEquals(name, level.getWords().size(), level.getDescriptions().size());
                // The array is sized size + 1 because coordinates are 1-based, so index 0 is
                // unused.
                boolean[][] used = new boolean[size + 1][size + 1];
                int cells = 0;
                for (int i = 0; i < level.getWords().size(); i++) {
                    String word = level.getWords().get(i);
                    assertEquals(name, word.toLowerCase(), word);
                    String[] path = level.getCoordinates().get(i).split(" ");
                    assertEquals(name + " " + word, word.length(), path.length);
                    int prevRow = 0;
                    int prevCol = 0;
                    for (String cell : path) {
                        int row = Integer.parseInt(cell.split("\\.")[0]);
                        int col = Integer.parseInt(cell.split("\\.")[1]);
                        assertFalse(name + " " + cell, used[row][col]);
                        used[row][col] = true;
                        cells++;
                        // A prevRow of 0 marks a word's first cell. Every later step must have a
                        // Manhattan distance of 1; for example, 1.2 to 2.3 has distance 2 and
                        // fails.
                        assertTrue(name + " " + word, prevRow == 0 || Math.abs(row - prevRow) + Math.abs(col - prevCol) == 1);
                        prevRow = row;
                        prevCol = col;
                    }
                }
                // Since no cell is reused, a count of size * size means every cell belongs to
                // exactly one word; a 3 by 3 grid needs 9 path cells.
                assertEquals(name, size * size, cells);
            }
        }
    }
}
