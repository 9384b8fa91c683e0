/*
 * Reads and updates rows of the t_collections table as CollectionItem objects. Each method opens
 * its own database through a new DBHelper and closes the cursor and database in finally, so
 * nothing stays open between calls. Errors raised inside each try block are logged and swallowed,
 * and the method then returns its fallback: a possibly partial list, null, 1, or nothing written.
 */
package com.md.findwords.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Репозиторий для получения списка коллекций из базы
 */
public class CollectionRepository {
    private static final String TAG = "myLog_CollectRepo";

    /**
     * Получить весь список из базы
     *
     * @param context context
     * @return список
     */
    static List<CollectionItem> getCollections(Context context) {
        // An empty table yields an empty list, never null.
        List<CollectionItem> list = new ArrayList<>();
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();

        // rawQuery runs before the try, so an exception from it propagates to the caller instead
        // of being logged.
        Cursor cursor = db.rawQuery("SELECT * FROM t_collections", null);

        try {
            if (cursor.moveToFirst()) {
                int columnIndex;
                do {
                    int num;
                    String name;
                    int countAllLevels;
                    int countCompletedLevels;
                    int score;

                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter.
                    columnIndex = cursor.getColumnIndex("f_num");
                    num = cursor.getInt(columnIndex);
                    columnIndex = cursor.getColumnIndex("f_name");
                    name = cursor.getString(columnIndex);
                    columnIndex = cursor.getColumnIndex("f_count_all_levels");
                    countAllLevels = cursor.getInt(columnIndex);
                    columnIndex = cursor.getColumnIndex("f_count_completed_levels");
                    countCompletedLevels = cursor.getInt(columnIndex);
                    columnIndex = cursor.getColumnIndex("f_score");
                    score = cursor.getInt(columnIndex);

                    // If a later row throws, the items added before it are still returned.
                    list.add(new CollectionItem(num, name, countAllLevels, countCompletedLevels,
                            score));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getCollections Exception: " + e);
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Получить запись из базы
     *
     * @param context context
     * @param num     номер записи
     * @return запись или null
     */
    static CollectionItem getCollection(Context context, int num) {
        CollectionItem collectionItem = null;
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();

        // Only the first matching row is read.
        Cursor cursor = db.rawQuery("SELECT * FROM t_collections WHERE f_num = " + num, null);

        try {
            if (cursor.moveToFirst()) {
                int columnIndex;
                String name;
                int countAllLevels;
                int countCompletedLevels;
                int score;

                columnIndex = cursor.getColumnIndex("f_name");
                name = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex("f_count_all_levels");
                countAllLevels = cursor.getInt(columnIndex);
                columnIndex = cursor.getColumnIndex("f_count_completed_levels");
                countCompletedLevels = cursor.getInt(columnIndex);
                columnIndex = cursor.getColumnIndex("f_score");
                score = cursor.getInt(columnIndex);

                // The number comes from the parameter, not from the row's f_num column.
                collectionItem = new CollectionItem(num, name, countAllLevels,
                        countCompletedLevels, score);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCollection Exception: " + e);
        } finally {
            cursor.close();
            db.close();
        }
        return collectionItem;
    }

    /**
     * Получить количество записей в таблице
     *
     * @param context context
     * @return количество записей
     */
    static int getCount(Context context) {
        // Starts at 1, so 1 is returned when the query yields no row or throws inside the try.
        int count = 1;
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM t_collections", null);

        try {
            if (cursor.moveToFirst()) {

                 // COUNT(*) returns a single column, read at index 0.
                 count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCount Exception: " + e);
        } finally {
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Обновить количество пройденных уровней коллекции
     *
     * @param context        context
     * @param collectionItem объект для записи в базу
     */
    static void updateCollection(Context context, CollectionItem collectionItem) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            // Only f_count_completed_levels is written; name, score and level total stay as
            // stored.
            cv.put("f_count_completed_levels", collectionItem.getCountCompletedLevels());

            // обновляем по номеру коллекции
            db.update("t_collections", cv, "f_num=" +
                    collectionItem.getNum(), null);

        } catch (Exception e) {
            Log.e(TAG, "updateScore  Exception: " + e);
        } finally {
            db.close();
        }
    }
}
