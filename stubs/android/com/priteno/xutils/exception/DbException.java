/* Stand-in for xUtils' DbException (see DbUtils): a failed SQLite operation. */
package com.priteno.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
