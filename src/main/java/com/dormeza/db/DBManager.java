/*
 * Opens a private SQLite database named region.db and, the first time, fills its province, city
 * and area tables from the raw region resource inside one transaction. The schema version is the
 * marker: 0 means not yet loaded, 1 means loaded. Callers must call openDatabase before
 * getDatabase, which otherwise returns null.
 */
package com.dormeza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dormeza.gangxinapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The region database (province, city, area), built from res/raw/region.txt on first open.
 */
public class DBManager {
	private static final String DB_NAME = "region.db";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// On IOException the transaction ends unsuccessful, the inserts roll back and the version
		// stays 0, so the next open retries; unchecked errors roll back too but propagate.
		if (database.getVersion() == 0) {
			database.beginTransaction();
			try {
				load();
				database.setVersion(1);
				database.setTransactionSuccessful();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	// Lines: "province id name", "city id name pro_id", "area id name city_id", tab-separated.
	private void load() throws IOException {
		database.execSQL("create table if not exists province (_id integer primary key, name text)");
		database.execSQL("create table if not exists city (_id integer primary key, name text, pro_id integer)");
		database.execSQL("create table if not exists area (_id integer primary key, name text, pro_id integer)");
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.region), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// Trimmed, then split on tabs. A blank line gives one empty part that fails every tag
			// test, and unknown tags are skipped. Example: city, 12, Name, 3 separated by tabs
			// puts row 12 with name Name and pro_id 3 into city.
			String[] parts = line.trim().split("\t");
			if (parts[0].equals("province") && parts.length >= 3) {
				database.execSQL("insert into province (_id, name) values (?, ?)",
						new Object[] { Integer.valueOf(parts[1]), parts[2] });
			} else if ((parts[0].equals("city") || parts[0].equals("area")) && parts.length >= 4) {
				database.execSQL("insert into " + parts[0] + " (_id, name, pro_id) values (?, ?, ?)",
						new Object[] { Integer.valueOf(parts[1]), parts[2], Integer.valueOf(parts[3]) });
			}
		}
		reader.close();
	}
}
