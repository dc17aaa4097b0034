/*
 * Passes the database file name, version 1 and PersonBean, as the only listed model class, to the
 * AbDBHelper base constructor.
 */
package com.dormeza.db;

import android.content.Context;

import com.ab.db.orm.AbDBHelper;
import com.dormeza.beans.PersonBean;

public class DBHelper extends AbDBHelper {

	/**
	 * 数据库名
	 */
	private static final String DBNAME = "gangxin.db";
	/**
	 * 数据库版本号
	 */
	private static final int DBVERSION = 1;
	/**
	 * 需要自动创建表的Model写到这里
	 */
	private static final Class<?>[] clazz = {PersonBean.class};
	
	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
