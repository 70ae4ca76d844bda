/*
 * Stand-in for afinal's FinalDb (the library is not served): a small SQLite ORM over the members the app calls.
 * A bean's table is its simple class name; its columns are its non-static, non-transient fields of plain types;
 * a field "id" (or "_id") is the primary key, given by the bean (a String) or made by SQLite (a number).
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
	private static final Map<String, FinalDb> DAOS = new HashMap<String, FinalDb>();
	private final SQLiteDatabase db;

	private FinalDb(DaoConfig config) {
		final DbUpdateListener listener = config.dbUpdateListener;
		db = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) listener.onUpgrade(db, oldVersion, newVersion);
				else dropTables(db);
			}
		}.getWritableDatabase();
	}

	/** One FinalDb per database name and application. */
	public static synchronized FinalDb create(DaoConfig config) {
		String key = config.dbName + "@" + System.identityHashCode(config.context.getApplicationContext());
		FinalDb dao = DAOS.get(key);
		if (dao == null) {
			dao = new FinalDb(config);
			DAOS.put(key, dao);
		}
		return dao;
	}

	public static FinalDb create(Context context) {
		DaoConfig config = new DaoConfig();
		config.setContext(context);
		return create(config);
	}

	public void save(Object entity) {
		checkTable(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (v == null) continue;
				if (isId(f) && isNumber(f.getType()) && ((Number) v).longValue() == 0) continue;
				values.put(f.getName(), v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.insertOrThrow(entity.getClass().getSimpleName(), null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(clazz.getSimpleName(), null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				T item = clazz.getDeclaredConstructor().newInstance();
				for (Field f : columns(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) f.set(item, read(c, i, f.getType()));
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(clazz.getSimpleName(), null, null);
	}

	public void begin() {
		db.beginTransaction();
	}

	public void success() {
		db.setTransactionSuccessful();
	}

	public void end() {
		db.endTransaction();
	}

	public void dropDb() {
		dropTables(db);
	}

	private static void dropTables(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) names.add(c.getString(0));
		c.close();
		for (String name : names) db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
	}

	private void checkTable(Class<?> clazz) {
		// Tables are named by the simple class name, and no @Table annotation is read; afinal
		// names a table by the full class name with dots turned to underscores unless @Table gives
		// one, so tables afinal created are not found here.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + clazz.getSimpleName() + "\" (");
		boolean first = true;
		for (Field f : columns(clazz)) {
			if (!first) sql.append(", ");
			first = false;
			sql.append('"').append(f.getName()).append("\" ").append(isNumber(f.getType()) ? "INTEGER" : "TEXT");
			if (isId(f)) sql.append(isNumber(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
		}
		db.execSQL(sql.append(')').toString());
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only the Java transient modifier keeps a field out here, and Date fields are
				// skipped; afinal leaves out fields marked with its @Transient annotation and
				// stores Date fields as columns.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || !isPlain(f.getType())) continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static boolean isNumber(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static boolean isPlain(Class<?> t) {
		return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == long.class || t == Long.class) return c.getLong(i);
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == float.class || t == Float.class) return c.getFloat(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		if (t == short.class || t == Short.class) return c.getShort(i);
		return c.getString(i);
	}

	public static class DaoConfig {
		private Context context;
		private String dbName = "afinal.db";
		private int dbVersion = 1;
		private DbUpdateListener dbUpdateListener;

		public void setContext(Context context) {
			this.context = context;
		}

		/**
		 * Ignored here, while afinal's debug flag logs each SQL statement it runs.
		 */
		public void setDebug(boolean debug) {
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpdateListener(DbUpdateListener listener) {
			this.dbUpdateListener = listener;
		}
	}

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
