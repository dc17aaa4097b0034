/*
 * Defines the schema of a local SQLite database with four tables, for a profile, friends,
 * strangers and do-not-disturb target ids, and lets SQLiteOpenHelper create or replace it.
 * onCreate runs the four CREATE statements on a new database, and onUpgrade drops all four tables
 * and then calls onCreate. The CREATE strings are public so that PersonDBManager can recreate the
 * friends table. Their column order must match the positional inserts in PersonDBManager.
 */
package com.dormeza.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PersonDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "person.db";
	public static final String FRIENDS_TABLE_NAME = "friends";
	public static final String STRANGER_TABLE_NAME = "stranger";

	public static final String DONTDISTURB = "dontdisturb";
	public static final String TABLE_NAME = "person";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, and that
	 * wipes every table.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * The version argument is not passed on; DATABASE_VERSION is used instead, and the next
	 * constructor does the same.
	 */
	public PersonDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, DATABASE_VERSION, errorHandler);
	}

	public PersonDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, DATABASE_VERSION);
	}

	public PersonDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_Tables);
		db.execSQL(CREATE_F_TABLES);
		db.execSQL(CREATE_STRANGER_TABLES);
		db.execSQL(CREATE_DISTRUB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No rows are migrated: all data in the four tables is lost, and the tables are rebuilt
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("drop table if exists " + FRIENDS_TABLE_NAME);
		db.execSQL("drop table if exists " + STRANGER_TABLE_NAME);
		db.execSQL("drop table if exists " + DONTDISTURB);
		onCreate(db);
	}

	/**
	 * The column order here is the order of the 14 positional values in PersonDBManager.addPerson,
	 * so adding or moving a column means changing both.
	 */
	public static final String CREATE_Tables = "create table if not exists "
			+ TABLE_NAME + " (" + "id integer primary key, "
			+ "nickname varchar(200), " + "avatar varchar(200), "
			+ "sex integer, " + "pro integer, " + "city integer, " + "area integer, "
			+ "company text, " + "des text, " + "category integer, "
			+ "p_name varchar(50), " + "c_name varchar(50), "
			+ "a_name varchar(50), " + "category_name varchar(50)" + ")";

	// 创建好友列表
	public static final String CREATE_F_TABLES = "create table if not exists "
			+ FRIENDS_TABLE_NAME + " (" + "mid integer primary key, "
			+ "nickname varchar(200), " + "avatar varchar(200), "
			+ "sex integer, " + "company varchar(100), " + "address varchar(100), "
			+ "status integer, " + "category varchar(100), " + "desc varchar(100), "+"nickname_note varchar(40)"
			 + ")";


	/**
	 * The four columns match the four values in addStranger, and the friends table likewise keeps
	 * its ten columns in addFriend's order.
	 */
	public static final String CREATE_STRANGER_TABLES = "create table if not exists "
			+ STRANGER_TABLE_NAME + " (" + "mid integer primary key , "
			+ "nickname varchar(200), "+"avatar varchar(200), "
			+ "company varchar(100)"
			+ ")";
	/**
	 * The only column is the integer primary key, so each target id is stored at most once.
	 */
	public static final String CREATE_DISTRUB = "create table if not exists "
			+ DONTDISTURB + " (" + "targetid integer primary key"
			+ ")";
}
