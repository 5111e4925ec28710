/*
 * Scripts get a working object only through a two-step hand-off. Util.getAppDb stores a database
 * in JSUtil.tempDataBase, and constructing "DataBase" then picks it up, so the static must be set
 * just before each construction. Queries come back as nested script arrays. Updates, counts and
 * table checks return the database's own result, and the transaction calls go in the order begin,
 * mark successful, end.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.db.BasicDataBase;

import java.util.ArrayList;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "DataBase" object over an app's SQLite database (Util.getAppDb(appid)). It takes the
 * database Util.getAppDb leaves in JSUtil.tempDataBase.
 */
public class JSDataBaseValue extends ScriptableObject {
	private static final long serialVersionUID = -600435167380004851L;

	private BasicDataBase dataBase_;

	public void jsConstructor() {
		// This reads whatever the static holds at this moment; a later getAppDb for another app
		// does not change this object.
		dataBase_ = JSUtil.tempDataBase;
	}

	/**
	 * The rows of a query as an array of string arrays; the first array holds the column names.
	 * Empty when the query fails.
	 */
	public Object jsFunction_executeQuery(String sql) {
		ArrayList<String[]> rows = dataBase_.executeQuery(sql);
		Object[] result = new Object[rows.size()];
		for (int i = 0; i < result.length; i++) {
			String[] row = rows.get(i);
			Object[] cells = new Object[row.length];
			// Each row is copied into a plain Object[] and wrapped: three rows of two columns give
			// an outer array of length 3 holding inner arrays of length 2, the first of them being
			// the column names.
			System.arraycopy(row, 0, cells, 0, row.length);
			result[i] = JScript.js_context_.newArray(JScript.js_global, cells);
		}
		return JScript.js_context_.newArray(JScript.js_global, result);
	}

	public boolean jsFunction_executeUpdate(String sql) {
		return dataBase_.executeUpdate(sql);
	}

	/**
	 * Number of rows a query returns.
	 */
	public int jsFunction_getQueryCount(String sql) {
		return dataBase_.getQueryCount(sql);
	}

	public boolean jsFunction_isTableExist(String tableName) {
		return dataBase_.isTableExist(tableName);
	}

	/**
	 * Each beginTransaction needs a later commitTransaction, and calling setTransactionSuccessful
	 * in between decides between commit and rollback.
	 */
	public void jsFunction_beginTransaction() {
		dataBase_.beginTransaction();
	}

	public void jsFunction_setTransactionSuccessful() {
		dataBase_.setTransactionSuccessful();
	}

	/**
	 * Ends the transaction: commits it after setTransactionSuccessful, else rolls it back.
	 */
	public void jsFunction_commitTransaction() {
		dataBase_.commitTransaction();
	}

	@Override
	public String getClassName() {
		return "DataBase";
	}

	public String jsGet_objName() {
		return "database";
	}
}
