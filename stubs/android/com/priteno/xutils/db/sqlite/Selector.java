/*
 * Stand-in for xUtils' Selector (see DbUtils): a SELECT of one entity's rows with WHERE, ORDER BY
 * and LIMIT; values go to SQLite as parameters.
 */
package com.priteno.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private final List<WhereBuilder> conditions = new ArrayList<WhereBuilder>();
	private String orderBy;
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * Each call adds one more condition joined by AND, whereas in xUtils where replaces the
	 * condition set so far.
	 */
	public Selector where(String columnName, String op, Object value) {
		conditions.add(WhereBuilder.b(columnName, op, value));
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		return where(columnName, op, value);
	}

	public Selector and(WhereBuilder where) {
		conditions.add(where);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	/** The SELECT statement over the given table; its values are appended to args. */
	public String toSql(String tableName, List<String> args) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
		for (int i = 0; i < conditions.size(); i++) {
			sql.append(i == 0 ? " WHERE " : " AND ").append('(').append(conditions.get(i).toSql(args)).append(')');
		}
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (limit >= 0) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}
}
