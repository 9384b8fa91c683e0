/*
 * Static helpers shared by the screens. They read and write boolean and int settings in the
 * default shared preferences, keyed by string resources. They read and write the coin total in a
 * database table opened through DBHelper. They also fire intents for the store, share and privacy
 * links. Each database method opens its own connection and closes it before returning, so no
 * database state is held between calls.
 */
package com.md.findwords.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

/**
 * Общие методы: настройки, монеты и внешние ссылки
 */
public class Utils {

    private static final String TAG = "myLog_Utils";

    /**
     * Полноэкранный режим по сохраненной настройке. The context is the calling activity.
     */
    static void setScreenMode(Context context) {
        // The casts require the context to be an Activity. Clearing the flag when the setting is
        // off is what brings the status bar back on a window that already has it hidden.
        if (readPreferenceBoolean(context, R.string.pref_key_fullscreen, false)) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Настройки хранятся в общих настройках приложения, ключ - текст строкового ресурса
     */
    static boolean readPreferenceBoolean(Context context, int idKey, boolean defValue) {
        // The key is the text of a string resource, so the preference XML must use the same
        // pref_key_* string for a setting to be read here.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(idKey), defValue);
    }

    static void savePreferenceBoolean(Context context, int idKey, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(idKey), value).apply();
    }

    static int readPreferenceInt(Context context, int idKey, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(idKey), defValue);
    }

    static void savePreferenceInt(Context context, int idKey, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(idKey), value).apply();
    }

    /**
     * Получить количество монет из единственной записи таблицы t_
     */
    static int getTotalScore(Context context) {
        // Returns 0 when the table has no row or the read throws. The exception is only logged,
        // never rethrown.
        int score = 0;
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();

        Cursor cursor = db.query(DBHelper.T_TOTAL_SCORE, new String[]{DBHelper.F_SCORE},
                null, null, null, null, null);

        try {
            // Only the first row is read; the other methods here treat the table as holding a
            // single row.
            if (cursor.moveToFirst()) {
                score = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getTotalScore Exception: " + e);
        } finally {
            cursor.close();
            db.close();
        }
        return score;
    }

    /**
     * Записать количество монет
     */
    static void updateTotalScore(Context context, int score) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            cv.put(DBHelper.F_SCORE, score);
            // With no where clause this rewrites every row of the table. On an empty table it
            // changes nothing and inserts no row.
            db.update(DBHelper.T_TOTAL_SCORE, cv, null, null);
        } catch (Exception e) {
            Log.e(TAG, "updateTotalScore Exception: " + e);
        } finally {
            db.close();
        }
    }

    // другие игры в магазине
    static void moreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.other_games_url)));
        context.startActivity(intent);
    }

    // поделиться ссылкой на приложение
    static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is share_text, then store_url, then the package name. The tests expect it to
        // end with "com.md.findwords.app".
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text)
                + context.getString(R.string.store_url) + context.getPackageName());
        // The chooser wrapper makes the system ask which app receives the text, rather than using
        // a remembered default.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    // политика конфиденциальности
    static void privacy(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_url)));
        activity.startActivity(intent);
    }
}
