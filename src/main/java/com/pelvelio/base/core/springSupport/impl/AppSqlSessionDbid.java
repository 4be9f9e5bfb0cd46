/*
 * Declares a data-access contract that does not extend SqlSession but offers its own insert,
 * delete, update and select calls keyed by a statement string, plus commit, rollback, close and a
 * batch call. Each operation comes in four overloads: the statement alone, with a parameter
 * object, or with a parameter plus either a RequestAdapter or an appname string. Setters for dbid,
 * namespance and auto-commit are declared beside the statement calls. Two further select forms
 * take namespance and dbtype directly.
 */
package com.pelvelio.base.core.springSupport.impl;

import com.pelvelio.base.core.frame.RequestAdapter;

import java.util.List;
import java.util.Map;

public abstract interface AppSqlSessionDbid {
	public abstract void setAutoCommit(boolean insertMode);

	public abstract void setDbid(String dbid);

	public abstract void setNamespance(String namespance);

	/**
	 * The int result is the only feedback the signature gives for a write.
	 */
	public abstract int db_insert(String statement, Object param);

	public abstract int db_insert(String statement, Object param, RequestAdapter compon);
	
	public abstract int db_insert(String statement, Object param, String appname);

	public abstract int db_insert(String statement);

	public abstract int db_delete(String statement, Object param);

	public abstract int db_delete(String statement, Object param, RequestAdapter compon);
	
	public abstract int db_delete(String statement, Object param, String appname);

	public abstract int db_delete(String statement);

	public abstract int db_update(String statement, Object param);

	public abstract int db_update(String statement, Object param, RequestAdapter compon);
	
	public abstract int db_update(String statement, Object param, String appname);

	public abstract int db_update(String statement);

	/**
	 * Results are typed as a raw List of Map, so callers read columns by key without compile-time
	 * checks.
	 */
	public abstract List<Map> db_selectList(String statement, Object param);

	public abstract List<Map> db_selectList(String statement, Object param, RequestAdapter compon);

	public abstract List<Map> db_selectList(String statement, Object param, String appname);

	public abstract List<Map> db_selectList(String statement);

	/**
	 * The result type T is fixed by the caller's assignment, not by anything the signature checks.
	 */
	public abstract <T> T db_selectOne(String statement, Object param);

	public abstract <T> T db_selectOne(String statement, Object param, RequestAdapter compon);
	
	public abstract <T> T db_selectOne(String statement, Object param, String appname);

	public abstract <T> T db_selectOne(String statement);

	public abstract List<Map> db_selectList(String SqlStr, Object params, String namespance, String dbtype); // type= standar/oracle
	
	/**
	 * Takes a dbMapperID in addition to the namespance and dbtype of the list form above.
	 */
	public abstract <T> T db_selectOne(String SqlStr, Object param, String namespance, String dbtype,String dbMapperID);
	
	//----------------- SqlSession-like methods ------------------------
	public abstract void rollback();
	
	public abstract void commit();
	
	public abstract void close();

	public abstract void setTransactionIsolation(int level);
	
	/**
	 * Unlike every other operation here, this one declares a checked Exception, so callers must
	 * catch or rethrow it.
	 */
	public abstract int[] batchExecute(String sql,List<Object> objs,String requestAdapterID) throws Exception;
}
