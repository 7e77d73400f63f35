/*
 * Stand-in for the xUtils 2 library, which no registry serves: the checked exception its
 * database calls declare, written from the app's callers.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
