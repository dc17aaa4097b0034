// Stand-in for AndBase's AbDBHelper: an SQLiteOpenHelper that makes one table per model class from its fields.
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AbDBHelper extends SQLiteOpenHelper {
    private final Class<?>[] modelClasses;

    public AbDBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] modelClasses) {
        super(context, name, factory, version);
        this.modelClasses = modelClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> clazz : modelClasses) {
            // The table and its columns come from the class's simple name and every non-static
            // field, whereas AndBase reads its table and column annotations.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(clazz.getSimpleName()).append(" (");
            String sep = "";
            for (Field f : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                Class<?> t = f.getType();
                String type = t == int.class || t == long.class || t == boolean.class ? "INTEGER"
                        : t == float.class || t == double.class ? "REAL" : "TEXT";
                sql.append(sep).append(f.getName()).append(' ').append(type);
                sep = ", ";
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> clazz : modelClasses) db.execSQL("DROP TABLE IF EXISTS " + clazz.getSimpleName());
        onCreate(db);
    }
}
