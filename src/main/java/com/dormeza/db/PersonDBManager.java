/*
 * Reads and writes the profile, friend, stranger and do-not-disturb tables through one writable
 * SQLiteDatabase, which the constructor opens and every method shares. Inserts bind values by
 * position in PersonDBHelper's column order, while lookups copy cursor columns into PersonBean or
 * SortModel by name. findPerson returns null on an empty table, but the friend and stranger
 * lookups return an unfilled SortModel when no row matches. A table dropped by deleteFriends or
 * deletePerson must be created again before it is used.
 */
package com.dormeza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormeza.beans.PersonBean;
import com.dormeza.beans.SortModel;

import java.util.ArrayList;
import java.util.List;

public class PersonDBManager {
	private PersonDBHelper helper;
	private SQLiteDatabase db;

	/**
	 * On first use or after a version change, getWritableDatabase runs PersonDBHelper.onCreate or
	 * onUpgrade before it returns.
	 */
	public PersonDBManager(Context context) {
		helper = new PersonDBHelper(context);
		db = helper.getWritableDatabase();
	}

	// 添加个人信息
	public void addPerson(PersonBean bean) {
		// Keeps the profile table to one row. If any row exists, where 1=1 matches all of them and
		// they are deleted, so storing id 7 over a saved id 5 leaves only id 7.
		if (findPerson() != null) {
			db.execSQL("delete from " + PersonDBHelper.TABLE_NAME
					+ " where 1=1");
		}
		// The 14 values are bound in CREATE_Tables column order, from id to category_name.
		db.execSQL("insert into " + PersonDBHelper.TABLE_NAME
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { bean.getId(), bean.getNickname(),
						bean.getAvatar(), bean.getSex(), bean.getPro(),
						bean.getCity(), bean.getArea(), bean.getCompany(),
						bean.getDes(), bean.getCategory(), bean.getP_name(),
						bean.getC_name(), bean.getA_name(),
						bean.getCategory_name() });
	}

	// 添加好友列表和黑名单
	public void addFriend(SortModel bean) {
		// No row is deleted first, so a mid already in the table breaks the primary key and
		// execSQL throws SQLException.
		db.execSQL("insert into " + PersonDBHelper.FRIENDS_TABLE_NAME
				+ " values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { bean.getMid(), bean.getNickname(),
						bean.getAvatar(), bean.getSex(), bean.getCompany(),
						bean.getAddress(), bean.getStatus(),
						bean.getCategory(), bean.getDesc(),
						bean.getNickname_note() });

	}

	//添加一个陌生人
	public void addStranger(SortModel bean) {
		// Follows the same duplicate rule as addFriend; the values fill mid, nickname, avatar and
		// company.
		db.execSQL("insert into " + PersonDBHelper.STRANGER_TABLE_NAME
				+ " values(?,?,?,?)", new Object[] { bean.getMid(),
				bean.getNickname(), bean.getAvatar(),bean.getCompany() });
	}

	/**
	 * Always returns a new SortModel. When no mid matches, its fields keep their defaults, so
	 * callers cannot test for null.
	 */
	public SortModel findStrangerById(int id) {

		Cursor cursor = db.rawQuery("select * from "
				+ PersonDBHelper.STRANGER_TABLE_NAME + " where mid=" + id, null);
		// moveToFirst is needed before columns can be read. It returns false on an empty cursor,
		// which is why the reads are guarded by the count.
		cursor.moveToFirst();
		System.out.println("cursor:" + cursor.getCount());
		SortModel model = new SortModel();
		int count = cursor.getCount();
		if (count > 0) {

			model.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
			model.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			model.setAvatar(cursor.getString(cursor
					.getColumnIndex("avatar")));
			model.setCompany(cursor.getString(cursor
					.getColumnIndex("company")));
		}
		cursor.close();
		return model;
	}

	// 修改个人信息
	public void updatePerson(PersonBean bean) {
		// Overwrites every profile column except id. If no row has this id, nothing changes and no
		// row is added.
		ContentValues values = new ContentValues();
		values.put("des", bean.getDes());
		values.put("a_name", bean.getA_name());
		values.put("area", bean.getArea());
		values.put("avatar", bean.getAvatar());
		values.put("c_name", bean.getC_name());
		values.put("category", bean.getCategory());
		values.put("category_name", bean.getCategory_name());
		values.put("company", bean.getCompany());
		values.put("city", bean.getCity());
		values.put("pro", bean.getPro());
		values.put("p_name", bean.getP_name());
		values.put("sex", bean.getSex());
		values.put("nickname", bean.getNickname());
		db.update(PersonDBHelper.TABLE_NAME, values, "id=" + bean.getId(), null);
	}

	/**
	 * Reads only the first row, which is the single row addPerson leaves, and gives null on an
	 * empty table.
	 */
	public PersonBean findPerson() {
		Cursor cursor = db.rawQuery("select * from " + PersonDBHelper.TABLE_NAME,
				null);
		PersonBean bean = new PersonBean();
		cursor.moveToFirst();

		if (cursor.getCount() > 0) {
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setDes(cursor.getString(cursor.getColumnIndex("des")));
			bean.setCompany(cursor.getString(cursor.getColumnIndex("company")));
			bean.setA_name(cursor.getString(cursor.getColumnIndex("a_name")));
			bean.setArea(cursor.getInt(cursor.getColumnIndex("area")));
			bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			bean.setC_name(cursor.getString(cursor.getColumnIndex("c_name")));
			bean.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
			bean.setCategory_name(cursor.getString(cursor
					.getColumnIndex("category_name")));
			bean.setCity(cursor.getInt(cursor.getColumnIndex("city")));
			bean.setPro(cursor.getInt(cursor.getColumnIndex("pro")));
			bean.setP_name(cursor.getString(cursor.getColumnIndex("p_name")));
			bean.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
			bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
		 } else {
			 bean=null;
		  }
		cursor.close();
		return bean;
	}

	/**
	 * Steps through the cursor count times with moveToNext, in SQLite's unsorted order. An empty
	 * table gives an empty list.
	 */
	public List<SortModel> findFriends() {

		Cursor cursor = db.rawQuery("select * from "
				+ PersonDBHelper.FRIENDS_TABLE_NAME, null);
		cursor.moveToFirst();
		System.out.println("cursor:" + cursor.getCount());
		List<SortModel> peopleBeans = new ArrayList<SortModel>();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			SortModel bean = new SortModel();
			bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
			bean.setCompany(cursor.getString(cursor.getColumnIndex("company")));
			bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			bean.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
			bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			bean.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			bean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
			bean.setNickname_note(cursor.getString(cursor.getColumnIndex("nickname_note")));
			peopleBeans.add(bean);
			cursor.moveToNext();
		}
		cursor.close();
		return peopleBeans;
	}

	//通过id找好友信息
	public SortModel findFriendById(int id) {

		// Fills only mid, avatar, nickname, nickname_note and company, so sex, status, category,
		// address and desc stay at their defaults.
		Cursor cursor = db.rawQuery("select * from "
				+ PersonDBHelper.FRIENDS_TABLE_NAME + " where mid=" + id, null);
		cursor.moveToFirst();
		SortModel model = new SortModel();
		int count = cursor.getCount();
		if (count > 0) {
			model.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
			model.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			model.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			model.setNickname_note(cursor.getString(cursor.getColumnIndex("nickname_note")));
			model.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		}
		cursor.close();
		return model;
	}
	//通过Id找好友的所有信息
	public SortModel findFriemdsAllInforById(String id){
		// The id is bound as an argument. A null id becomes the text null through String.valueOf
		// and matches no row.
		Cursor cursor = db.rawQuery(
				"select * from " + PersonDBHelper.FRIENDS_TABLE_NAME
						+ " where mid=?", new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		SortModel bean = new SortModel();
		if (cursor.getCount() > 0) {
			bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
			bean.setCompany(cursor.getString(cursor
					.getColumnIndex("company")));
			bean.setAvatar(cursor.getString(cursor
					.getColumnIndex("avatar")));
			bean.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
			bean.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			bean.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			bean.setAddress(cursor.getString(cursor
					.getColumnIndex("address")));
			bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			bean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
			bean.setNickname_note(cursor.getString(cursor.getColumnIndex("nickname_note")));
		}
		cursor.close();
		return bean;
	}

	/**
	 * Counts the rows of the profile table. Because addPerson is the only insert here, the result
	 * is 0 or 1.
	 */
	public int query() {
		Cursor cursor = db.rawQuery("select * from " + PersonDBHelper.TABLE_NAME,
				null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public int queryFriends() {
		Cursor cursor = db.rawQuery("select * from "
				+ PersonDBHelper.FRIENDS_TABLE_NAME, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	//更新备注名字
	public void updateFriendsNameNote(int id,String nickname_note){
		// Only the note is bound; the id goes into the WHERE clause, and an id with no row updates
		// nothing.
		db.execSQL("update " + PersonDBHelper.FRIENDS_TABLE_NAME + " set nickname_note=? where mid="+id,
				new Object[] { nickname_note });
	}

	//删除好友
	public void deleteFriend(int id) {
		db.execSQL("delete from " + PersonDBHelper.FRIENDS_TABLE_NAME + " where mid="
				+ id);
	}


	public boolean findPeopleById(int id) {
		Cursor cursor = db.rawQuery(
				"select * from " + PersonDBHelper.FRIENDS_TABLE_NAME
						+ " where mid=" + id, null);
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Because the statement uses if not exists, calling this while the table exists does nothing.
	 * Call it after deleteFriends and before friends are used again.
	 */
	public void createFriTable() {
		db.execSQL(PersonDBHelper.CREATE_F_TABLES);
	}
	//删除好友表
	public void deleteFriends() {
		// Drops the table itself, not just its rows, so friend reads and writes throw until
		// createFriTable runs.
		db.execSQL("drop table " + PersonDBHelper.FRIENDS_TABLE_NAME);
	}

	// 删除个人表
	public void deletePerson() {
		// After the drop, addPerson, findPerson and query throw until the table exists again.
		// PersonDBHelper creates it only in onCreate.
		db.execSQL("drop table " + PersonDBHelper.TABLE_NAME);
	}

	/**
	 * The text id goes into an integer primary key column, so numeric text is stored as an
	 * integer. Inserting an id that is already stored throws SQLException.
	 */
	public void insertDontDistrub(String dontDistrub) {
		db.execSQL("insert into " + PersonDBHelper.DONTDISTURB
				+ " values(?)",
				new Object[] { dontDistrub });
	}

	/**
	 * Removing an id that is not stored deletes nothing.
	 */
	public void deleteDontDistrub(String dontDistrub) {
		db.execSQL("delete from " + PersonDBHelper.DONTDISTURB + " where targetid=?",
				new Object[] { dontDistrub });
		System.out.println("---------------delete+" + dontDistrub);
	}

	public boolean findDontDistrub(String dontDistrub) {
		Cursor cursor = db.rawQuery(
				"select * from " + PersonDBHelper.DONTDISTURB
						+ " where targetid=?", new String[] { String.valueOf(dontDistrub) });
		// 当查询条件的数据不存在时返回的是0，而不是空，返回的那个对象cursor也是存在的。
		// 所以查询到的结果只能作为判断条件来用。
		int count = cursor.getCount();
		// The count is read before close because the cursor cannot be used after it is closed.
		cursor.close();
		System.out.println("-------------------cursor:" + count);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

}
