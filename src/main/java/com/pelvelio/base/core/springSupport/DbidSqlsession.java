/*
 * Runs MyBatis-mapped statements by id against a database picked by a dbid string. Each statement
 * id is resolved through the shared static MybaitsConfigInit.configuration into SQL text plus a
 * positional parameter list, which are then handed to DAOTools. Insert, delete and update all
 * funnel into the three-argument db_insert, and selects come in list and single-object forms. When
 * autoCommit is false, calls share one cached connection with auto-commit turned off until commit,
 * commit(dbid) or close releases it; otherwise each call passes only the dbid. Overloads without a
 * dbid use the dbid field, and RequestAdapter overloads read it from the request, falling back to
 * the field.
 */
package com.pelvelio.base.core.springSupport;

import com.pelvelio.base.core.frame.RequestAdapter;
import com.pelvelio.base.core.springSupport.impl.AppSqlSessionDbid;
import com.pelvelio.base.core.utils.SqlHelper;
import com.pelvelio.db.DAOTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbidSqlsession implements AppSqlSessionDbid{
	public static Logger logger = LoggerFactory.getLogger("ZDesk");
	/**
	 * Default database id for overloads that take none, and the fallback in getDbid and close().
	 * Left empty, close() reaches close(String) with "", which logs an error and keeps the
	 * connection.
	 */
	private String dbid = "";
	/**
	 * Prefix joined to statement ids by getMyIbatisNamespance; empty means ids are looked up as
	 * given.
	 */
	private String namespance = "";
	/**
	 * True sends every call through DAOTools by dbid; false makes calls share the cached
	 * connection until commit or close.
	 */
	private boolean autoCommit=true;
	/**
	 * Filled lazily by getConnection in manual mode and set back to null by close(String).
	 */
	private Connection connection ; 
	/**
	 * Dbid the cached connection was taken under, so close() can return it to the same pool entry.
	 */
	private String connectionDbid;
	
	/**
	 * Returns 1 when the statement runs without an exception and 0 when any exception is caught
	 * and logged; it is not a row count.
	 */
	public int db_insert(String statementId, Object paramMap,String dbid){
		String sql="";
		List params=new ArrayList();
		try {
			Map<String, Object> namespaceSqlAndParams= SqlHelper.getNamespaceSqlAndParams(MybaitsConfigInit.configuration, this.getMyIbatisNamespance(statementId), paramMap);
			sql = (String)namespaceSqlAndParams.get("sql");
			params = (List)namespaceSqlAndParams.get("params");
			// In manual mode auto-commit is switched off on first use, so the work stays open
			// until commit(). An already cached connection is reused even if another dbid is
			// passed, because getConnection only fetches when the field is null.
			if (!isAutoCommit()){
				connection = getConnection(dbid);
				if (connection ==null){
					throw new Exception("getConnection(dbid) 没有取到连接--dbid:"+dbid);
				}
				if (connection.getAutoCommit()){
					connection.setAutoCommit(false);
				}
				DAOTools.updateForPrepared(sql, params, connection);
			}else{
				DAOTools.updateForPrepared(sql, params, dbid);
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("DbidSqlsession insert :"+e.getMessage());
		}
		return 0;
	}

	public int db_insert(String statementId) {
		return db_insert(statementId, "",dbid);
	}

	public int db_insert(String statementId, Object paramMap) {
		return db_insert(statementId, paramMap,dbid);
	}

	/**
	 * Delete and update delegate to db_insert because all three run as a prepared update, so they
	 * return the same 1 or 0.
	 */
	public int db_delete(String statementId, Object paramter,String dbid) {		
		return db_insert(statementId, paramter,dbid);
	}

	public int db_delete(String statementId, Object paramter) {
		return db_insert(statementId, paramter,dbid);
	}

	public int db_delete(String statementId) {
		return db_delete(statementId, "",dbid);
	}

	public int db_update(String statementId, Object paramMap, String dbid) {
		return db_insert(statementId, paramMap,dbid);
	}

	public int db_update(String statementId, Object paramMap) {
		return db_update(statementId, paramMap,dbid);
	}

	public int db_update(String statementId) {
		return db_update(statementId, "",dbid);
	}

	/**
	 * Uses the dbid field, not a parameter. Paging values reach DAOTools only on the auto-commit
	 * path, so the manual path returns unpaged rows. Any exception yields an empty list.
	 */
	public List<Map> db_selectList(String statementId, Object paramMap, String currentPage,String pagesize) {
		String sql="";
		List params = new ArrayList();
		try{
			Map<String, Object> namespaceSqlAndParams= SqlHelper.getNamespaceSqlAndParams(MybaitsConfigInit.configuration, this.getMyIbatisNamespance(statementId), paramMap);
			sql = (String)namespaceSqlAndParams.get("sql");
			params = (List)namespaceSqlAndParams.get("params");
			List rows = null;
			if (!isAutoCommit()){
				connection = getConnection(dbid);
				if (connection.getAutoCommit()){
					connection.setAutoCommit(false);
				}
				rows = DAOTools.queryMap(sql, params, connection);
			}else{
				// The parameterized query is used only when the statement produced at least one
				// parameter; otherwise the SQL is sent without parameters.
				if ((params != null) && !("".equals(params)) && (params.size()>0)){
					rows = DAOTools.queryMap(sql, params, dbid,currentPage,pagesize);
				}else{
					rows = DAOTools.queryMap(sql, dbid,currentPage,pagesize);
				}
			}

			return rows;
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("DbidSqlsession selectList - statement: "+statementId +"-parameter:"+paramMap+"-dbid:"+dbid);
		}
		return new ArrayList();
	}

	/**
	 * Same flow as the paged form, but with the given dbid and no paging; failures yield an empty
	 * list.
	 */
	public List<Map> db_selectList(String statementId, Object paramMap,String dbid) {
		try{
			Map<String, Object> namespaceSqlAndParams= SqlHelper.getNamespaceSqlAndParams(MybaitsConfigInit.configuration, this.getMyIbatisNamespance(statementId), paramMap);
			String sql = (String)namespaceSqlAndParams.get("sql");
			List params = (List)namespaceSqlAndParams.get("params");
			List rows = null;
			if (!isAutoCommit()){
				connection = getConnection(dbid);
				if (connection.getAutoCommit()){
					connection.setAutoCommit(false);
				}
				rows = DAOTools.queryMap(sql, params, connection);
			}else{
				if ((params != null) && !("".equals(params)) && (params.size()>0)){
					rows = DAOTools.queryMap(sql, params, dbid);
				}else{
					rows = DAOTools.queryMap(sql, dbid);
				}
			}
			
			return rows;
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("DbidSqlsession selectList - statement: "+statementId +"-parameter:"+paramMap+"-dbid:"+dbid);
		}
		return new ArrayList();
	}
	
	public List<Map> db_selectList(String statementId, Object paramMap) {
		return db_selectList(statementId, paramMap,dbid);
	}

	public List<Map> db_selectList(String statementId) {
		return db_selectList(statementId, "",dbid);
	}
	
	/**
	 * The unchecked cast to T means the caller's expected type must match the resolved result
	 * class. A caught exception returns null.
	 */
	public <T> T db_selectOne(String statementId, Object paramMap, String dbid, String currentPage,String pagesize) {
		Object value = null;
		try{
			Map<String, Object> namespaceSqlAndParams= SqlHelper.getNamespaceSqlAndParams(MybaitsConfigInit.configuration, this.getMyIbatisNamespance(statementId), paramMap);
			String sql = (String)namespaceSqlAndParams.get("sql");
			List params = (List)namespaceSqlAndParams.get("params");
			// Falls back to Map.class when the resolved statement names no result type, so the row
			// comes back as a map.
			Class resultType = namespaceSqlAndParams.get("resutltType")==null?Map.class:(Class<T>)namespaceSqlAndParams.get("resutltType");
			if (!isAutoCommit()){
				connection = getConnection(dbid);
				if (connection.getAutoCommit()){
					connection.setAutoCommit(false);
				}
				value = DAOTools.queryObject(sql, params, resultType, connection);
			}else{
				value = DAOTools.queryObject(sql, params, resultType, dbid,currentPage,pagesize);
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("selectOne"+e.getMessage());
		}
		
		return (T) value;
	}
	
	public <T> T db_selectOne(String statementId, Object paramMap,String dbid) {
		Object value = null;
		try{
			Map<String, Object> namespaceSqlAndParams= SqlHelper.getNamespaceSqlAndParams(MybaitsConfigInit.configuration, this.getMyIbatisNamespance(statementId), paramMap);
			String sql = (String)namespaceSqlAndParams.get("sql");
			List params = (List)namespaceSqlAndParams.get("params");
			Class resultType = namespaceSqlAndParams.get("resutltType")==null?Map.class:(Class<T>)namespaceSqlAndParams.get("resutltType");
			if (!isAutoCommit()){
				connection = getConnection(dbid);
				if (connection.getAutoCommit()){
					connection.setAutoCommit(false);
				}
				value = DAOTools.queryObject(sql, params, resultType, connection);
			}else{
				value = DAOTools.queryObject(sql, params, resultType, dbid);
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("selectOne"+e.getMessage());
		}
		
		return (T) value;
	}

	public <T> T db_selectOne(String statementId, Object paramMap) {
		return db_selectOne(statementId, paramMap,dbid);
	}

	public <T> T db_selectOne(String statementId) {
		return db_selectOne(statementId, "",dbid);
	}

	/**
	 * Takes its own connection from DAOTools instead of the cached one, and releases it in
	 * finally. Each parameter object adds one batch entry, and the per-entry counts come back. An
	 * empty list leaves ps null, so executeBatch throws, the exception is caught, and null is
	 * returned.
	 */
	public int[] batchExecute(String statementId, List<Object> paramMaps,String dbid) throws Exception  {
		int[] results=null;
		Connection connection=DAOTools.getConnectionOutS(dbid);
		PreparedStatement ps=null;
		try{
			Map<String, Object> namespaceSqlAndParams= null;
			String sql = "";
			List params =  null;
			for(int i=0;i<paramMaps.size();i++){
				Object obj=paramMaps.get(i);
				namespaceSqlAndParams= SqlHelper.getNamespaceSqlAndParams(MybaitsConfigInit.configuration, this.getMyIbatisNamespance(statementId), obj);
				sql = (String)namespaceSqlAndParams.get("sql");
				logger.debug("batch sql:"+sql);
				params = (List)namespaceSqlAndParams.get("params");
				// Only the first item's SQL is prepared; later items only bind parameters, so
				// every item must resolve to the same SQL text.
				if (i==0) ps = connection.prepareStatement(sql);
				for(int j=0;j<params.size();j++){
					// JDBC parameter indices start at 1, hence j+1.
					ps.setObject(j+1, params.get(j));
				}
				ps.addBatch();
			}
			results=ps.executeBatch();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (ps!=null){ps.close();ps=null;}
			DAOTools.releaseConnectionOutS(dbid,connection);
		}
		return results;
	}
	
	/**
	 * Fetches only when no connection is cached. If the fetch fails with an SQLException, it logs
	 * the error and returns null; db_insert checks for that, and the select methods fail inside
	 * their own catch.
	 */
	private Connection getConnection(String dbid){
		if (connection==null){
			try {
				connection = DAOTools.getConnectionOutS(dbid);
				connectionDbid = dbid;
			} catch (SQLException e) {
				e.printStackTrace();
				logger.error("dbidSqlSession getConnection:"+e.getMessage());
			}
		}
		return connection;
	}
	/**
	 * Commits and hands the connection back to the pool under the dbid it was taken under. With no
	 * connection open it does nothing.
	 */
	public void commit() {
		if (connection != null){
			try {
				connection.commit();
				close();
			} catch (SQLException e) {
				logger.error(e.toString());
			}
		}
	}

	public void close() {
		// The pool needs the dbid the connection was taken under.
		close(connectionDbid == null ? this.dbid : connectionDbid);
	}
	
	/**
	 * Releases under the dbid passed in, not under connectionDbid. If commit throws, the
	 * connection stays cached.
	 */
	public void commit(String dbid) {
		if (connection != null){
			try {
				connection.commit();
				close(dbid);
			} catch (SQLException e) {
				e.printStackTrace();
				logger.error(e.toString());
			}
		}
	}

	public void close(String dbid) {
		// Releases only when a connection is open and the dbid is non-empty; otherwise it logs an
		// error and leaves the field set.
		if ((connection != null) && (dbid != null) &&(!"".equals(dbid))){
			try {
				// Restores auto-commit, which manual mode switched off, before the connection goes
				// back to the pool.
				connection.setAutoCommit(true);
			} catch (SQLException e) {
				logger.error(e.toString());
			}
			DAOTools.releaseConnectionOutS(dbid,connection);
			// Cleared so the next manual-mode call fetches a fresh connection.
			connection = null;
		}else{
			logger.error("connection 释放失败 缺少dbid 参数");
		}
	}
	
	/**
	 * Leaves the connection cached and open, so close() or commit is still needed to release it.
	 */
	public void rollback() {
		if (connection != null){
			try {
				connection.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only acts on an already cached connection, so it has effect only after a manual-mode
	 * statement has opened one.
	 */
	public void setTransactionIsolation(int paramInt) {
		if (connection != null){
			try {
				connection.setTransactionIsolation(paramInt);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	/**
	 * Changes only how later calls behave; a connection that is already open is left as it is.
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public void setDbid(String dbid){
		this.dbid=dbid;
	}

	public void setNamespance(String namespance) {
		this.namespance = namespance;
	}
	
	public String getNamespance(){
		return this.namespance;
	}
	
	/**
	 * For example, namespace "user" and id "findById" give "user.findById"; an empty or null
	 * namespace returns "findById".
	 */
	public String getMyIbatisNamespance(String statementId) {
		String myStatementId = "";
		if (this.getNamespance() != null && this.getNamespance().length() > 0) {
			myStatementId = this.getNamespance() + "." + statementId;
		} else {
			myStatementId = statementId;
		}
		return myStatementId;
	}

	public int db_insert(String statementId, Object paramMap, RequestAdapter ra) {
		return db_insert(statementId, paramMap,getDbid(ra));
	}

	public int db_delete(String statementId, Object paramter, RequestAdapter ra) {
		return db_delete(statementId, paramter,getDbid(ra));
	}

	public int db_update(String statementId, Object paramter, RequestAdapter ra) {
		return db_update(statementId, paramter,getDbid(ra));
	}

	public List<Map> db_selectList(String statementId, Object paramMap,RequestAdapter ra) {
		return db_selectList(statementId, paramMap,getDbid(ra));
	}

	public <T> T db_selectOne(String statementId, Object paramMap,
			RequestAdapter ra) {
		return db_selectOne(statementId, paramMap,getDbid(ra));
	}

	/**
	 * An exception from getDBId is logged and treated as null, and null falls back to the dbid
	 * field; an empty string from the request is kept.
	 */
	private String getDbid(RequestAdapter ra) {
		String dbid = null;
		try {
			dbid=ra.getDBId();
		} catch (Exception e) {
			logger.error("getCookieDBIdAndCheckCon error:"+e.getMessage());
			e.printStackTrace();
		}
		if (dbid == null){
			dbid = this.dbid;
		}
		return dbid;
	}
}
