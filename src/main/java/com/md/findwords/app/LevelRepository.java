/*
 * Builds a LevelItem by combining saved progress from the t_levels table with the level layout
 * read from a raw text resource, and writes progress back. getLevel reads the opened-words string
 * first, then parses the resource, and only then maps each opened word to its coordinates, since
 * that lookup needs the lists the resource fills. A missing row leads to insertLevel with an empty
 * opened-words value, and updateLevel rewrites the comma-joined string. Each method opens and
 * closes its own database connection.
 */
package com.md.findwords.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LevelRepository {
	
	private static final String TAG = "myLog_LvlRepository";
	
	static LevelItem getLevel(Context context, int numCollection, int numLevel) {

		LevelItem levelItem = new LevelItem(numCollection, numLevel);
		
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// query DB. Если ничего не найдено, это значит что уровень открыт впервые.
		Cursor cursor = db.rawQuery("SELECT * FROM t_levels WHERE f_num_collection=" + numCollection, null);
		// Set only when the query returns no row, so a level seen before is not inserted twice.
		boolean needInsert = false;

		try {
			// получаем данные из DB и заносим в LevelItem;
			if (cursor.moveToFirst()) {
				// Only the first matching row is read.
				levelItem.setOpenedWords(cursor.getString(cursor.getColumnIndex("f_opened_words")));
				needInsert = false;
			}
			else
				needInsert = true;
		} catch (Exception e) {
			Log.e(TAG, "getLevel  Exception: " + e);
		} finally {
			cursor.close();
			// Closed before parsing; insertLevel later opens a separate connection.
			db.close();
		}

		// читаем параметры уровня из raw-file (размер поля, список слов и т.д.)
		readRawTextFile(context, levelItem);


		// заполняем открытые слова в списке .coordinates
		if (levelItem.getOpenedWords() != null && !levelItem.getOpenedWords().equals("")) {
			// "CAT,DOG" yields CAT and DOG; each stored word must appear in the resource's word
			// list, since its index picks the coordinate string.
			String arr[] = levelItem.getOpenedWords().split(",");
			for (String word : arr) {
				levelItem.addOpenedWord(word);
				int position = levelItem.getWords().indexOf(word);
				String coord = levelItem.getCoordinates().get(position);
				// A coordinate string such as "3 4 5" adds three separate tokens.
				levelItem.addOpenedCoordinates(coord.split(" "));
			}
		}

		
		// Inserted after the resource is parsed, so the new row starts with no opened words.
		if (needInsert) {
			// insert record in database
			insertLevel(context, numCollection);
			
		}
		
		return levelItem;
	}
	
	
	/**
	 * Reads resource "lvl<collection>_<level>" (collection 2, level 7 gives lvl2_7) as cp1251
	 * text. Blocks are separated by empty lines: block 1 is the size, block 2 the theme, and each
	 * later block starts with "WORD coordinates" followed by description lines.
	 */
	private static void readRawTextFile(Context context, LevelItem levelItem) {
		
		int id = context.getResources().getIdentifier(String.format("lvl%s_%s", levelItem.getNumCollection(), levelItem.getNumLevel()),
				"raw", context.getPackageName());

		try (InputStream inputStream = context.getResources().openRawResource(id)) {

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "cp1251");
			BufferedReader reader = new BufferedReader(inputStreamReader);

			int textBlockNum = 1;

			StringBuilder sbuf = new StringBuilder();
			String line;
			while (true) {
				int lineNum = 0;
				// Collects one block: stops at an empty line or at end of file.
				while (true) {
					line = reader.readLine();
					if (line == null)
						break;
					if (line.isEmpty())
						break;

					lineNum++;
					boolean saveString = true;

					// The word line of each block after the second is split at its first space and
					// kept out of the description; it must contain a space.
					if (textBlockNum > 2 && lineNum == 1) {
						saveString = false;
						int spaceIndex = line.indexOf(" ");
						String word = line.substring(0, spaceIndex);
						levelItem.addWord(word);
						String coord = line.substring(spaceIndex + 1, line.length());
						levelItem.addCoordinate(coord);
					}

					if (saveString) {
						sbuf.append(line);
						sbuf.append('\n');
					}
				}

				// A block ended by end of file is not stored, so the file needs an empty line
				// after its last block.
				if (line == null)
					break;
				
				if (textBlockNum == 1) {
					// "7x9" gives sizeX 7 and sizeY 9.
					String arr[] = sbuf.toString().trim().split("x");
					levelItem.setSizeX(Integer.parseInt(arr[0]));
					levelItem.setSizeY(Integer.parseInt(arr[1]));
				}
				if (textBlockNum == 2) {
					levelItem.setTheme(sbuf.toString().trim());
				}
				if (textBlockNum > 2) {
					// Stored untrimmed with trailing newlines; a block with only its word line
					// adds "" so descriptions stay aligned with words.
					levelItem.addDescription(sbuf.toString());
				}
				
				//next text block
				sbuf = new StringBuilder();
				textBlockNum++;
			}
		} catch (IOException e) {
			Log.e(TAG, "readRawTextFile Exception: " + e);
		}
    }
	
	
	/**
	 * Creates the progress row for a collection with an empty opened-words string.
	 */
	static void insertLevel(Context context, int numCollection) {
		Log.d(TAG, "insertLevel");
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try {
			cv.put("f_num_collection", numCollection);
			cv.put("f_opened_words", "");
			db.insert("t_levels", null, cv);
		} catch (Exception e) {
			Log.e(TAG, "insertLevel  Exception: " + e);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Stores the opened list joined by commas, e.g. [CAT, DOG] becomes "CAT,DOG". With
	 * clearOpenedWords true an empty string is written instead. When false, the list must be
	 * non-empty, or get(0) throws.
	 */
	static void updateLevel(Context context, LevelItem levelItem, boolean clearOpenedWords) {
		
		StringBuilder openedWords = new StringBuilder();
		if (!clearOpenedWords) {
			openedWords.append(levelItem.getOpenedWordsList().get(0));
			for (int i = 1; i < levelItem.getOpenedWordsList().size(); i++) {
				openedWords.append(",");
				openedWords.append(levelItem.getOpenedWordsList().get(i));				
			}
		}

		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try {
			cv.put("f_opened_words", openedWords.toString());
			// Matches rows by collection number, the same key getLevel queries by.
			db.update("t_levels", cv, "f_num_collection=" + levelItem.getNumCollection(), null);
		} catch (Exception e) {
			Log.e(TAG, "updateLevel  Exception: " + e);
		} finally {
			db.close();
		}
	}
	
}
