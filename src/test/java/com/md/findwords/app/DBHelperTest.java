/*
 * Checks that an older database file is upgraded. The test builds a version 5 database named
 * "data" by hand, with 11 collections and a coin row holding 5. It then reads it back through
 * CollectionRepository and Utils. Afterwards it expects collections 1 to 13 in order and the coin
 * total unchanged.
 */
package com.md.findwords.app;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void olderDatabaseIsUpgradedToThirteenCollections() {
        // A version 5 database: its collections end at 11.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                Screens.context().getDatabasePath("data"), null);
        old.execSQL("create table t_collections (id integer primary key autoincrement, f_num integer, "
                + "f_name text, f_count_all_levels integer, f_count_completed_levels integer, f_score integer);");
        old.execSQL("create table t_levels (id integer primary key autoincrement, f_num_collection integer, f_opened_words text);");
        old.execSQL("create table t_ (id integer primary key autoincrement, f_score integer);");
        old.execSQL("insert into t_ (f_score) values (5)");
        for (int num = 1; num <= 11; num++) {
            old.execSQL("insert into t_collections (f_num, f_name, f_count_all_levels, f_count_completed_levels, f_score)"
                    + " values (?, 'Сборник', 10, 0, 0)", new Object[]{num});
        }
        // Stores 5 as the file's version number; the upgrade starts from this version.
        old.setVersion(5);
        old.close();

        List<Integer> nums = new ArrayList<>();
        // This first read through the app's own code is what triggers the upgrade of the hand-made
        // file.
        for (CollectionItem item : CollectionRepository.getCollections(Screens.context())) {
            nums.add(item.getNum());
        }
        List<Integer> expected = new ArrayList<>();
        for (int num = 1; num <= 13; num++) expected.add(num);
        assertEquals(expected, nums);
        // The single coin row must come through the upgrade with its value of 5.
        assertEquals(5, Utils.getTotalScore(Screens.context()));
    }
}
