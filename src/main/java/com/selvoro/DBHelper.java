/*
 * Stores each chosen city in the one recent_city table of the kauf.db database, at schema version
 * 1, with its mode, its codes and its English and Chinese names. A city is removed before it is
 * inserted again, so the AUTOINCREMENT _id grows with each pick and sorting by it gives recency.
 */
package com.selvoro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the cities picked before, per mode (1 deals, 2 favourites and first place), newest first.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "recent_city";

	public DBHelper(Context context) {
		super(context, "kauf.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, country_code TEXT,"
				+ " city_code TEXT, country_name TEXT, city_name TEXT, ch_country_name TEXT, ch_city_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores a picked city; a city picked again moves to the top. */
	public void insert_counry_city(int type, String country_code, String city_code, String country_name,
			String city_name, String ch_country_name, String ch_city_name) {
		SQLiteDatabase db = getWritableDatabase();
		// Duplicates are matched by mode and city code only, not by country code, so each mode
		// keeps one row per city code.
		db.delete(TABLE, "type = ? AND city_code = ?", new String[] { String.valueOf(type), city_code });
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("country_code", country_code);
		values.put("city_code", city_code);
		values.put("country_name", country_name);
		values.put("city_name", city_name);
		values.put("ch_country_name", ch_country_name);
		values.put("ch_city_name", ch_city_name);
		db.insert(TABLE, null, values);
	}

	/** The cities of a country picked before in a mode, newest first. */
	public Cursor getCountryWithCity(String country_code, int type) {
		// Returns at most three rows, highest _id first; the caller owns the cursor and must close
		// it.
		return getReadableDatabase().query(TABLE, null, "country_code = ? AND type = ?",
				new String[] { country_code, String.valueOf(type) }, null, null, "_id DESC", "3");
	}
}
