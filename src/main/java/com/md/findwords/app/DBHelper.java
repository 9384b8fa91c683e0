/*
 * Creates and versions the app's SQLite database "data" with three tables: collections, levels,
 * and a one-row score table named by T_TOTAL_SCORE. On first creation, onCreate builds all three
 * tables, seeds the score row with 0 and inserts thirteen collection rows through
 * insertCollection. onUpgrade only adds the collection rows that a database at an older version
 * lacks. The table and column name constants are package-visible, so code in the same package can
 * use the same names.
 */
package com.md.findwords.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "data";
    /**
     * Raising this number makes Android call onUpgrade with the stored version as oldVersion, and
     * onUpgrade handles only newVersion 7.
     */
    private static final int DB_VERSION = 7;

    static final String T_COLLECTIONS = "t_collections";
    static final String F_NUM = "f_num";
    static final String F_NAME = "f_name";
    static final String F_COUNT_ALL_LEVELS = "f_count_all_levels";
    static final String F_COUNT_COMPLETED_LEVELS = "f_count_completed_levels";
    static final String F_SCORE = "f_score";

    static final String T_LEVELS = "t_levels";
    static final String F_NUM_COLLECTION = "f_num_collection";
    static final String F_OPENED_WORDS = "f_opened_words";

    /**
     * onCreate inserts this table's single row with score 0, and nothing in this class adds
     * another.
     */
    static final String T_TOTAL_SCORE = "t_"; // 1 row

    /**
     * F_NUM is the collection number passed to insertCollection, and it is separate from the
     * autoincrement id.
     */
    private final String T_COLLECTIONS_CREATE = "create table " + T_COLLECTIONS + " (" +
            "id integer primary key autoincrement, " +
            F_NUM + " integer, " +
            F_NAME + " text, " +
            F_COUNT_ALL_LEVELS + " integer, " +
            F_COUNT_COMPLETED_LEVELS + " integer, " +
            F_SCORE + " integer);";

    /**
     * Each level row keeps its opened words as one text value. No code here creates level rows.
     */
    private final String T_LEVELS_CREATE = "create table " + T_LEVELS + " (" +
            "id integer primary key autoincrement, " +
            F_NUM_COLLECTION + " integer, " +
            F_OPENED_WORDS + " text);";

    private final String T_TOTAL_SCORE_CREATE = "create table " + T_TOTAL_SCORE + " (" +
            "id integer primary key autoincrement, " +
            F_SCORE + " integer);";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables must exist before the inserts below run against them.
        db.execSQL(T_COLLECTIONS_CREATE);
        db.execSQL(T_LEVELS_CREATE);
        db.execSQL(T_TOTAL_SCORE_CREATE);

        ContentValues cv = new ContentValues();

        cv.put(F_SCORE, 0);
        db.insert(T_TOTAL_SCORE, null, cv);

        // Level counts rise with the collection number: 10 for 1–3, 15 for 4–6, 20 for 7–9, 25 for
        // 10–12 and 30 for 13.
        insertCollection(db, 1, "Сборник 10", 10);
        insertCollection(db, 2, "Сборник 10", 10);
        insertCollection(db, 3, "Сборник 10", 10);
        insertCollection(db, 4, "Сборник 15", 15);
        insertCollection(db, 5, "Сборник 15", 15);
        insertCollection(db, 6, "Сборник 15", 15);
        insertCollection(db, 7, "Сборник 20", 20);
        insertCollection(db, 8, "Сборник 20", 20);
        insertCollection(db, 9, "Сборник 20", 20);
        insertCollection(db, 10, "Сборник 25", 25);
        insertCollection(db, 11, "Сборник 25", 25);
        insertCollection(db, 12, "Сборник 25", 25);
        insertCollection(db, 13, "Сборник 30", 30);

    }

    /**
     * Each branch inserts the collections numbered from oldVersion + 7 up to 13. From 6 only 13 is
     * added; from 1, rows 8 through 13 are added. No table is dropped and existing rows are
     * untouched. Any other version pair changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 7 && oldVersion == 6) {
            insertCollection(db, 13, "Сборник 30", 30);
            return;
        }
        if (newVersion == 7 && oldVersion == 5) {
            insertCollection(db, 12, "Сборник 25", 25);
            insertCollection(db, 13, "Сборник 30", 30);
            return;
        }
        if (newVersion == 7 && oldVersion == 4) {
            insertCollection(db, 11, "Сборник 25", 25);
            insertCollection(db, 12, "Сборник 25", 25);
            insertCollection(db, 13, "Сборник 30", 30);
            return;
        }
        if (newVersion == 7 && oldVersion == 3) {
            insertCollection(db, 10, "Сборник 25", 25);
            insertCollection(db, 11, "Сборник 25", 25);
            insertCollection(db, 12, "Сборник 25", 25);
            insertCollection(db, 13, "Сборник 30", 30);
            return;
        }
        if (newVersion == 7 && oldVersion == 2) {
            insertCollection(db, 9, "Сборник 20", 20);
            insertCollection(db, 10, "Сборник 25", 25);
            insertCollection(db, 11, "Сборник 25", 25);
            insertCollection(db, 12, "Сборник 25", 25);
            insertCollection(db, 13, "Сборник 30", 30);
            return;
        }

        if (newVersion == 7 && oldVersion == 1) {
            insertCollection(db, 8, "Сборник 20", 20);
            insertCollection(db, 9, "Сборник 20", 20);
            insertCollection(db, 10, "Сборник 25", 25);
            insertCollection(db, 11, "Сборник 25", 25);
            insertCollection(db, 12, "Сборник 25", 25);
            insertCollection(db, 13, "Сборник 30", 30);
        }

    }

    /**
     * A new collection starts with zero completed levels and zero score. The caller supplies only
     * its number, name and total level count, and the insert result is ignored.
     */
    private void insertCollection(SQLiteDatabase db, int pNum, String pName, int pAllLevels) {

        ContentValues cv = new ContentValues();

        cv.put(F_NUM, pNum);
        cv.put(F_NAME, pName);
        cv.put(F_COUNT_ALL_LEVELS, pAllLevels);
        cv.put(F_COUNT_COMPLETED_LEVELS, 0);
        cv.put(F_SCORE, 0);

        db.insert(T_COLLECTIONS, null, cv);

    }

}
