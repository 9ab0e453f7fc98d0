/*
 * Keeps a local SQLite table of schools, keyed by sid and indexed on name, behind a lazily opened
 * connection. Every query goes through getDatabase, which opens the database if it was never
 * opened or has been closed. Callers may therefore call closeDatebase between uses. updateSchool
 * upserts a batch in one transaction, getSchoolList does the substring search for typed text, and
 * getBean the exact-name lookup.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.app.bean.SchoolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校数据库 (SQLite): the schools get_n_school hands out, searched by name while the user types.
 */
public class DbManager {

	private static final String DB_NAME = "school.db";
	/**
	 * onUpgrade is empty, so raising this number runs no schema change on existing installs.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "school";
	/** 输入时最多列出的学校数 */
	private static final int LIST_SIZE = 50;

	private SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	public DbManager(Context context) {
		// Application context, so the helper does not keep an Activity alive.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// sid as PRIMARY KEY is what lets CONFLICT_REPLACE in updateSchool replace an
				// existing row instead of adding a second one.
				db.execSQL("CREATE TABLE " + TABLE + " (sid TEXT PRIMARY KEY, name TEXT NOT NULL)");
				// Serves the exact match in getBean; a LIKE pattern that starts with % cannot use
				// it.
				db.execSQL("CREATE INDEX school_name ON " + TABLE + " (name)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 打开数据库 (creates it the first time)
	 */
	public void openDatabase() {
		if (database == null || !database.isOpen()) {
			// getWritableDatabase creates the file and runs onCreate the first time.
			database = helper.getWritableDatabase();
		}
	}

	public void closeDatebase() {
		// Closing the helper closes its database; clearing the field makes the next openDatabase
		// fetch a fresh connection.
		helper.close();
		database = null;
	}

	private SQLiteDatabase getDatabase() {
		openDatabase();
		return database;
	}

	/**
	 * Adds the schools, or renames those whose sid is already there. False if nothing could be
	 * written.
	 */
	public boolean updateSchool(List<SchoolBean> schools) {
		if (schools == null) {
			return false;
		}
		SQLiteDatabase db = getDatabase();
		// One transaction for the whole list lands all rows or none, and it is much faster than
		// one commit per row.
		db.beginTransaction();
		try {
			for (SchoolBean school : schools) {
				// Rows with an empty sid or name are skipped without failing the batch; a list
				// made only of such rows still returns true.
				if (TextUtils.isEmpty(school.getSid()) || TextUtils.isEmpty(school.getSchoolName())) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("sid", school.getSid());
				values.put("name", school.getSchoolName());
				// Example: sid "1" stored with name "A" and then sent with name "B" ends up as one
				// row named "B".
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		} finally {
			// endTransaction rolls back unless setTransactionSuccessful ran, so an exception in
			// the loop leaves the table as it was.
			db.endTransaction();
		}
	}

	/**
	 * Schools whose name contains the text; none for an empty text. The list may be added to.
	 */
	public List<SchoolBean> getSchoolList(String where) {
		List<SchoolBean> schools = new ArrayList<SchoolBean>();
		if (TextUtils.isEmpty(where)) {
			return schools;
		}
		// The text is bound as a parameter, so quotes in it cannot break the SQL, but % and _
		// still act as LIKE wildcards. Results are sorted by name and capped at LIST_SIZE.
		Cursor cursor = getDatabase().rawQuery("SELECT sid, name FROM " + TABLE
				+ " WHERE name LIKE ? ORDER BY name LIMIT " + LIST_SIZE, new String[] { "%" + where + "%" });
		try {
			while (cursor.moveToNext()) {
				schools.add(toBean(cursor));
			}
		} finally {
			cursor.close();
		}
		return schools;
	}

	/**
	 * The school of exactly this name, or null.
	 */
	public SchoolBean getBean(String name) {
		// If several sids share this name, the first row the query returns is used.
		Cursor cursor = getDatabase().rawQuery("SELECT sid, name FROM " + TABLE + " WHERE name = ?",
				new String[] { name });
		try {
			return cursor.moveToFirst() ? toBean(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	private SchoolBean toBean(Cursor cursor) {
		SchoolBean bean = new SchoolBean();
		// Column order follows the SELECT: 0 is sid, 1 is name.
		bean.setSid(cursor.getString(0));
		bean.setSchoolName(cursor.getString(1));
		return bean;
	}
}
