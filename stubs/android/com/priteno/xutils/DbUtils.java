/*
 * Stand-in for xUtils' DbUtils (no registry serves it): a small object store over Android's
 * SQLite with the members the app calls. One table per entity class (its full name, dots as
 * underscores), one column per field (text, integer or real), the field "id" as the key; a save
 * replaces the row with the same id. Selector and WhereBuilder pass every value as a parameter.
 */
package com.priteno.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priteno.xutils.db.sqlite.Selector;
import com.priteno.xutils.db.sqlite.WhereBuilder;
import com.priteno.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getApplicationContext().getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	/**
	 * Replaces any row with the same id. xUtils' save issues a plain insert, and there replace()
	 * is the call that overwrites.
	 */
	public void save(Object entity) throws DbException {
		try {
			createTableIfNotExist(entity.getClass());
			database.insertWithOnConflict(tableName(entity.getClass()), null, toValues(entity),
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				save(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Creates a missing table and returns an empty list, where xUtils' findAll returns null while
	 * the table does not exist; findFirst here therefore gives null in that case too.
	 */
	public <T> List<T> findAll(Selector selector) throws DbException {
		List<T> result = new ArrayList<T>();
		try {
			createTableIfNotExist(selector.getEntityType());
			List<String> args = new ArrayList<String>();
			String sql = selector.toSql(tableName(selector.getEntityType()), args);
			Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
			try {
				while (cursor.moveToNext()) {
					result.add(DbUtils.<T>fromCursor(selector.getEntityType(), cursor));
				}
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return result;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> all = findAll(selector.limit(1));
		return all.isEmpty() ? null : all.get(0);
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTableIfNotExist(entityType);
			database.delete(tableName(entityType), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			createTableIfNotExist(entityType);
			List<String> args = new ArrayList<String>();
			String where = whereBuilder.toSql(args);
			database.delete(tableName(entityType), where, args.toArray(new String[0]));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static String tableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_').replace('$', '_');
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
						&& columnType(field.getType()) != null) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private synchronized void createTableIfNotExist(Class<?> entityType) {
		if (createdTables.contains(entityType)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(entityType)).append(" (");
		String sep = "";
		for (Field field : columns(entityType)) {
			sql.append(sep).append('"').append(field.getName()).append("\" ").append(columnType(field.getType()));
			if (field.getName().equals("id")) {
				sql.append(" PRIMARY KEY");
			}
			sep = ", ";
		}
		database.execSQL(sql.append(')').toString());
		createdTables.add(entityType);
	}

	private static ContentValues toValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Boolean) {
					values.put(field.getName(), ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
					values.put(field.getName(), ((Number) value).longValue());
				} else if (value instanceof Number) {
					values.put(field.getName(), ((Number) value).doubleValue());
				} else {
					values.put(field.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	private static <T> T fromCursor(Class<?> entityType, Cursor cursor) throws ReflectiveOperationException {
		java.lang.reflect.Constructor<?> constructor = entityType.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object entity = constructor.newInstance();
		for (Field field : columns(entityType)) {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(entity, cursor.getString(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(entity, cursor.getInt(index) != 0);
			} else if (type == double.class || type == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else {
				field.set(entity, cursor.getFloat(index));
			}
		}
		return (T) entity;
	}
}
