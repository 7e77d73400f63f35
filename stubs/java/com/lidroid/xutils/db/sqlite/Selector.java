/*
 * Stand-in for the xUtils 2 library, which no registry serves: a query on one entity table
 * with one "column op value" condition, the only form the app's callers build.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

	Class<?> type;
	String where;
	Object value;

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(String column, String op, Object value) {
		this.where = column + " " + op + " ?";
		this.value = value;
		return this;
	}

	public Class<?> getEntityType() {
		return type;
	}

	public String getWhere() {
		return where;
	}

	public String[] getArgs() {
		return where == null ? null : new String[] { String.valueOf(value) };
	}
}
