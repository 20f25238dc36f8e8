/*
 * Stand-in for xUtils' WhereBuilder (see DbUtils): conditions joined by AND; the values go to
 * SQLite as parameters, never into the SQL text.
 */
package com.priteno.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final List<String> columns = new ArrayList<String>();
	private final List<String> operators = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		columns.add(columnName);
		operators.add(op.trim());
		values.add(value);
		return this;
	}

	/** The WHERE clause without the keyword; its values are appended to args. */
	public String toSql(List<String> args) {
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			Object value = values.get(i);
			if (value == null) {
				sql.append('"').append(columns.get(i)).append(operators.get(i).equals("=") ? "\" IS NULL" : "\" IS NOT NULL");
			} else {
				sql.append('"').append(columns.get(i)).append("\" ").append(operators.get(i)).append(" ?");
				// A collection or array is bound as one text parameter, unlike xUtils, which
				// expands such values for IN and BETWEEN.
				args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
			}
		}
		return sql.toString();
	}
}
