/*
 * Runs SQL against MySQL through a shared keyed connection pool and turns the results into Object
 * arrays, string maps, XML or JSON text, or per-row callbacks; it also hands out numeric ids for
 * new rows and saves chat transcripts. Nearly every query method follows one path:
 * getConnectionOutS picks the pool key (a non-empty CookieUtils.getMyMemDBId() value replaces the
 * given dbId), borrows a connection and pings it; the statement runs; a finally block closes the
 * result set and statement and hands the connection back through releaseConnectionOutS. The shared
 * static state is the pool, the cached class and table metadata maps, and the id counters; the
 * static initializer calls initAllStatic so the pool exists before the first query. Most failures
 * are logged and turned into an empty, partial, null or -1 result instead of being thrown.
 */
package com.pelvelio.db;

import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;
import com.qp.tools.impl.KeyedObPoolFactory;
import com.qp.tools.impl.KeyedObjPool;
import com.pelvelio.base.Interface.CallBackInterface;
import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.Utility;
import com.pelvelio.util.CookieUtils;
import com.pelvelio.util.DateUtil;
import com.pelvelio.util.JsonUtils;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class DAOTools extends BaseAbs {
	// Used by execSelectCallBackS for its export messages; the other methods log through LogUtil
	// with SKIP_Logger, which is bound to the same logger name.
	public static Logger	logger	= LoggerFactory.getLogger("ZDesk");

	// Does nothing; merely loading the class runs the static initializer, which creates the pool.
	public static void main(String[] args) {
		
	} 
	
	// Returns the first primary-key column name that DatabaseMetaData.getPrimaryKeys reports for
	// the table. Returns null when the table has no key, when no connection could be borrowed, or
	// when the lookup throws, since the catch only logs. JDBC orders these rows by column name,
	// and the loop stops after one row, so a composite key yields just one of its columns.
	public static String getTablePKFromDB(String dbId, String tableName) throws Exception {
		String idColumnName = null;
		java.sql.ResultSet res = null;
		Connection con= null;
		try {
			// If getConnectionOutS returns null, getMetaData throws NullPointerException here; the
			// catch logs it and the result stays null.
			con = getConnectionOutS(dbId);
			DatabaseMetaData metaData = con.getMetaData();
			// Null catalog and schema patterns mean every catalog and schema is searched, so a
			// table of the same name in another schema can match.
			ResultSet rs = metaData.getPrimaryKeys(null, null, tableName);
			while (rs.next()) {
				// Index 4 of the getPrimaryKeys result is the COLUMN_NAME column defined by JDBC.
				idColumnName = rs.getObject(4).toString();
				break;
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (res != null) {
					res.close();
				}
			} catch (Exception e) {
			}
			// The connection goes back to the pool on both the success path and the failure path;
			// a null connection is ignored by releaseConnectionOutS.
			releaseConnectionOutS(dbId, con);
		}
		return idColumnName;
	}
	
	// Builds a map from column name to ClassInfo (column name, SQL TYPE_NAME, COLUMN_SIZE as text,
	// REMARKS) from DatabaseMetaData.getColumns. The easyQuery and queryJsonStr methods use this
	// map to decide which columns to emit and which of them to format as dates. The cache in
	// allDBClassInfo is keyed by table name alone, so the same table name reached through two
	// dbIds shares one entry.
	public static HashMap<String, ClassInfo> getTableClassInfoFromDB(String dbId, String tableName) throws Exception {
		// A cache hit returns the stored map object itself, not a copy, so a caller that changes
		// it changes it for every later caller.
		if (allDBClassInfo.containsKey(tableName)) {
			HashMap<String, ClassInfo> result = allDBClassInfo.get(tableName);
			return result;
		} 
		HashMap<String, ClassInfo> column2FieldMap = new HashMap<String, ClassInfo>();
		Connection con = null;
		ResultSet rs = null;
		DatabaseMetaData conMetData = null;
		try {
			con = getConnectionOutS(dbId);
			conMetData = con.getMetaData();
			// A null column pattern asks for all columns. The table name is a JDBC pattern, so '_'
			// and '%' in it act as wildcards.
			rs = conMetData.getColumns(null, null, tableName, null);
			while (rs.next()) {
				ClassInfo ci = new ClassInfo();
				ci.fieldName=rs.getString("COLUMN_NAME");
				// TYPE_NAME holds SQL type names such as TIMESTAMP or DATETIME. These are the
				// strings the JSON and XML builders compare against, not Java class names.
				ci.valueType=rs.getString("TYPE_NAME");
				ci.fieldLen=rs.getString("COLUMN_SIZE");
				ci.remarks = rs.getString("REMARKS");
				column2FieldMap.put(ci.fieldName, ci);
			}
			// The map is cached only after every column has been read. If an exception happens
			// first, the partial map is returned without being cached and the next call queries
			// again. A table that reports no columns caches an empty map.
			allDBClassInfo.put(tableName,column2FieldMap);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			rs=null;
			conMetData = null;
			releaseConnectionOutS(dbId, con);
		}
		return column2FieldMap;
	}

	// Reflects over the fields declared directly on the class, leaving out inherited ones, and
	// maps each field name to a ClassInfo that holds the Field and its type name. Class.getName
	// gives "int", "long", "double" and "boolean" for primitives and full names such as
	// "java.lang.String" for other types. AddObjData and defultValue compare against exactly these
	// strings.
	public static HashMap<String, ClassInfo> getClassInfo(Class obj) {
		HashMap<String, ClassInfo> result = new HashMap<String, ClassInfo>();
		Field[] fds = obj.getDeclaredFields();
		for (int i = 0; i < fds.length; i++) {
			String name = fds[i].getName();
			// "this$" names the synthetic reference an inner class keeps to its outer instance.
			// Because startsWith is used, any field whose name merely begins with
			// "serialVersionUID" is skipped as well.
			if (name.startsWith("SKIP_") || name.startsWith("this$") || name.startsWith("serialVersionUID")) {
				continue;
			}
			ClassInfo ci = new ClassInfo();
			try {
				ci.fd = fds[i];
				ci.valueType = fds[i].getType().getName();
				ci.fieldName = fds[i].getName();
			} catch (Exception e) {
				LogUtil.error("error in getClassInfo", SKIP_Logger);
				LogUtil.error(e, SKIP_Logger);
			}
			result.put(ci.fieldName, ci);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public Object AddObjData(Object dataInfo, Object dataTotal) throws Exception {
		if (dataInfo != null && dataTotal != null) {
			if (!dataTotal.getClass().getName().equals(dataInfo.getClass().getName())) {
				return null;
			}
			String valueType = null;
			// A class that has no entry in classInfoMap gives null here, and the iterator call on
			// the next line throws NullPointerException to the caller.
			HashMap<String, ClassInfo> classInfoMap2 = classInfoMap.get(dataInfo.getClass().getName());
			Iterator iter = classInfoMap2.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ClassInfo val = (ClassInfo) entry.getValue();
				valueType = val.valueType;
				if (valueType.equals("java.lang.String")) {
					// String.valueOf turns a null String field into the four-letter text "null" in
					// dataTotal.
					val.setValue(dataTotal, String.valueOf(val.getValue(dataInfo)));
				} else if (valueType.equals("int")) {
					// Both values are printed and parsed back, then added as ints. Example: total
					// 3 plus info 5 stores 8. A sum past Integer.MAX_VALUE wraps around as
					// ordinary int addition does.
					val.setValue(dataTotal, Integer.parseInt(String.valueOf(val.getValue(dataTotal))) + Integer.parseInt(String.valueOf(val.getValue(dataInfo))));
				} else if (valueType.equals("long")) {
					// Same as the int case but with long arithmetic. Example: total 10000000000
					// plus info 1 stores 10000000001.
					val.setValue(dataTotal, Long.parseLong(String.valueOf(val.getValue(dataTotal))) + Long.parseLong(String.valueOf(val.getValue(dataInfo))));
				} else if (valueType.equals("java.sql.Timestamp")) {
				} else if (valueType.equals("double")) {

				} else if (valueType.equals("java.util.concurrent.ConcurrentHashMap")) {
					// Both fields must already hold maps; a null map on either side throws
					// NullPointerException out of the method. Keys are cast to String, so a map
					// with keys of any other type throws ClassCastException.
					ConcurrentHashMap dataInfoMap = (ConcurrentHashMap) val.getValue(dataInfo);
					ConcurrentHashMap dataTotalMap = (ConcurrentHashMap) val.getValue(dataTotal);
					Object obj = null;
					String name = null;
					for (Object infoentry : (Set<Map.Entry>) dataInfoMap.entrySet()) {
						obj = ((Map.Entry) infoentry).getValue();
						name = (String) ((Map.Entry) infoentry).getKey();
						// For a key present in both maps, the two stored objects are merged
						// recursively, and the result lands in the object that dataTotalMap
						// already holds.
						if (dataTotalMap.containsKey(name)) {
							AddObjData(obj, dataTotalMap.get(name));
						} else {
							// A key missing from the total gets a fresh instance made through the
							// public no-arg constructor. Its summed fields start from their
							// defaults. Example: an info count of 5 added into a new object with
							// count 0 stores 5. The new object is put into the map only after it
							// has been filled.
							Object obj2 = obj.getClass().newInstance();
							AddObjData(obj, obj2);
							dataTotalMap.put(name, obj2);
						}
					}
				}
			}
			// The return value equals the second argument; callers can ignore it and keep using
			// their own reference.
			return dataTotal;
		} else {
			return null;
		}
	}

	// Delegates with isBackId false, so the statements always go through addBatch and the result
	// is 0 on success or -1 on failure.
	public static int execBatchS(ArrayList sql, String dbId) {
		return execBatchS(sql, dbId, false);
	}


	// Runs every element of sql, each converted with toString, on a single Statement. When there
	// is more than one element, or isBackId is false, they run as one JDBC batch and 0 is
	// returned. When there is exactly one element and isBackId is true, it runs with
	// RETURN_GENERATED_KEYS and the first generated key is returned, or 0 if there is none. It
	// returns -1 when no connection is available, when the single element is null, or when any
	// step throws. An empty list with isBackId true runs nothing and returns 0.
	public static int execBatchS(ArrayList sql, String dbId, boolean isBackId) {
		Connection con = null;
		Statement stmt = null;
		java.sql.ResultSet res = null;
		int ret = 0;
		try {
			con = getConnectionOutS(dbId);
			// getConnectionOutS returns null rather than throwing when the pool is missing or
			// every attempt failed, so that case is reported as -1 here.
			if(con==null){
				ret = -1;
				return ret;
			}
			stmt = con.createStatement();
			if (sql.size() > 1 || !isBackId) {
				for (int i = 0; i < sql.size(); i++) {
					// A null element makes toString throw NullPointerException, which ends in the
					// catch and returns -1 without running any of the batch.
					stmt.addBatch(sql.get(i).toString());
				}
				// The per-statement update counts are dropped. Whether a failure part way through
				// undoes the earlier statements depends on the connection's auto-commit setting,
				// which this method does not change.
				stmt.executeBatch();
			} else if (sql.size() == 1 && isBackId) {
				if(sql.get(0) != null){
					String sqlNew = String.valueOf(sql.get(0));
					// The single statement runs directly instead of through a batch, because
					// generated keys are requested together with executeUpdate.
					stmt.executeUpdate(sqlNew, Statement.RETURN_GENERATED_KEYS);
					res = stmt.getGeneratedKeys();
					if (res.next()) {
						// Only the first key of the first generated row is read, as an int; a
						// statement that creates several rows still yields one id.
						ret = res.getInt(1);
					}
					res.close();
					res = null;
				}else{
					ret = -1;
				}
			}
		} catch (Exception e) {
			LogUtil.error("error in execBatch ", SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			// Each statement is logged at debug level so the failing batch can be rebuilt from the
			// log.
			for (int i = 0; i < sql.size(); i++) {
				LogUtil.debug("sql is " + sql.get(i), SKIP_Logger);
			}
			res = null;
			// Whatever stage failed, the caller sees -1; the cause appears only in the log.
			ret = -1;
		} finally {
			try {
				if (res != null) {
					res.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			stmt = null;
			res = null;
			releaseConnectionOutS(dbId, con);
		}
		return ret;
	}

	// Borrows a connection for systemKey from the keyed pool and checks it with the MySQL driver's
	// ping before returning it. A non-empty CookieUtils.getMyMemDBId() replaces systemKey, so the
	// key actually used can differ from the argument; releaseConnectionOutS(String, Connection)
	// applies the same replacement when the connection is handed back. Returns null when pool is
	// null, when a non-communication error occurs, or after the last retry; every exception in the
	// body is caught.
	public static Connection getConnectionOutS(String systemKey)
			throws SQLException {
		Connection conn = null;
		if (pool != null) {
			try {
				// The replacement is read on each call, so borrow and release pick the same key
				// only if the value is unchanged between the two calls.
				String memDBId = CookieUtils.getMyMemDBId();
				if(!StringUtils.isEmpty(memDBId)){
					systemKey = memDBId;
				}
				
				// The thread id appears only in the debug log, where it lets borrow lines be
				// matched to the threads that made them.
				String tId = String.valueOf(Thread.currentThread().getId());
				LogUtil.debug("getConnectionOutS dbid:"+systemKey+" tId:"+tId, SKIP_Logger);
				int excTime=0;
				// retry up to 4 times on communication timeouts
				do{
					try {
						// Borrowing is synchronized on the pool object, the same lock that both
						// release methods take around returnObject, so borrow and return calls
						// from different threads never run against the pool at the same time.
						if (conn == null || conn.isClosed()) {
							synchronized (pool) {
								conn = (Connection) pool.borrowObject(systemKey);
							}
						}
						((com.mysql.jdbc.Connection)conn).ping();
						// This point is reached only after ping succeeded, so the connection
						// returned has completed a round trip to the server. The cast before it
						// throws ClassCastException if the pool hands out a connection of another
						// driver.
						break;
					} catch (Exception ex) {
						LogUtil.error(ex, SKIP_Logger);
						try {
							if (conn != null) {
								// The failed connection goes through releaseConnectionOutS, which
								// pings it again and closes it if that ping throws. The local
								// reference is then cleared, so the next pass borrows a fresh
								// connection instead of retrying the same one.
								releaseConnectionOutS(systemKey, conn);
							}
							conn = null;
						} catch (Exception e) {
							conn = null;
						}finally{
							conn = null; 
						}				
						// Any exception other than the driver's CommunicationsException, for
						// example one thrown by borrowObject or by the cast, ends the loop at once
						// and null is returned.
						if (!(ex instanceof CommunicationsException)) {
							break;
						} else {
							LogUtil.debug("getConnectionOutS timeout reget  ", SKIP_Logger);
							// excTime is compared before it is incremented. The first four
							// communication failures see 0 to 3 and retry; the fifth sees 4 and
							// stops. That makes at most five borrow attempts, with no pause
							// between them.
							if(excTime++==4){
								LogUtil.debug("getConnectionOutS failed time 4 ", SKIP_Logger);
								break;
							}
						}
					}					
				}while(true);	
			} catch (Exception e) {
				LogUtil.error("error in getConnections out", SKIP_Logger);
				LogUtil.error(e, SKIP_Logger);
			}
		}
		return conn;
	}
	// Same borrow, ping and retry path as getConnectionOutS(String), with a different choice of
	// key. A non-empty distriDBName wins. Otherwise a non-empty distriTraceID is mapped through
	// CookieUtils.getDBIdACheck. Otherwise the getMyMemDBId replacement applies as in the one-key
	// version. The methods in this class that borrow through this overload hand the connection
	// back through releaseConnectionOutS(Connection).
	public static Connection getConnectionOutS(String systemKey,String distriTraceID,String distriDBName)
			throws SQLException {
		Connection conn = null;
		if (pool != null) {
			try {
				// With both distributed arguments empty, this overload behaves exactly like
				// getConnectionOutS(systemKey).
				if(!StringUtils.isEmpty(distriDBName)){
					systemKey = distriDBName;
				}else if(!StringUtils.isEmpty(distriTraceID)){
					systemKey = CookieUtils.getDBIdACheck(distriTraceID);
				}else{
					String memDBId = CookieUtils.getMyMemDBId();
					if(!StringUtils.isEmpty(memDBId)){
						systemKey = memDBId;
					}
				}
				
				String tId = String.valueOf(Thread.currentThread().getId());
				LogUtil.debug("getConnectionOutS dbid:"+systemKey+" tId:"+tId, SKIP_Logger);
				int excTime=0;
				// Same loop as the one-key version: at most five attempts on communication
				// failures, and any other error stops it at once.
				do{
					try {
						if (conn == null || conn.isClosed()) {
							synchronized (pool) {
								conn = (Connection) pool.borrowObject(systemKey);
							}
						}
						((com.mysql.jdbc.Connection)conn).ping();
						break;
					} catch (Exception ex) {
						LogUtil.error(ex, SKIP_Logger);
						try {
							if (conn != null) {
								releaseConnectionOutS(systemKey, conn);
							}
							conn = null;
						} catch (Exception e) {
							conn = null;
						}finally{
							conn = null; 
						}				
						if (!(ex instanceof CommunicationsException)) {
							break;
						} else {
							LogUtil.debug("getConnectionOutS timeout reget  ", SKIP_Logger);
							if(excTime++==4){
								LogUtil.debug("getConnectionOutS failed time 4 ", SKIP_Logger);
								break;
							}
						}
					}					
				}while(true);	
			} catch (Exception e) {
				LogUtil.error("error in getConnections out", SKIP_Logger);
				LogUtil.error(e, SKIP_Logger);
			}
		}
		return conn;
	}

	// Returns con to the pool under a null key after pinging it. If the ping or returnObject
	// throws, the connection is closed instead. A null connection, an already closed one, or a
	// missing pool leaves everything untouched; an already closed connection is not returned to
	// the pool.
	public static void releaseConnectionOutS(Connection con) {
		try { 
			// The ping runs before the pool lock is taken, so a dead connection is detected
			// without blocking other threads' borrows.
			if (pool != null && (con != null) && !con.isClosed()) {
				((com.mysql.jdbc.Connection)con).ping();
				synchronized (pool) {
					pool.returnObject(null, con);
				}
			}
		} catch (Exception e) {
			LogUtil.error("DB Connections out close failed !", SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			// the connection could not be returned to the pool, so close it
			try {
				// con cannot be null here, because the exception can only come after the null
				// check in the condition above. Errors while closing are swallowed.
				if(!con.isClosed()){
					con.close();
				}
			} catch (Exception e2) {
				
			}finally{
				con = null;
			}
		}
	}
	
	// Returns con to the pool under dbName, or under a non-empty getMyMemDBId value, mirroring the
	// key choice of getConnectionOutS(String). As in the one-argument version, a connection whose
	// ping fails is closed, and a closed or null one is ignored.
	public static void releaseConnectionOutS(String dbName,Connection con) {
		try {
			if (pool != null && (con != null) && !con.isClosed()) {
				// The replacement is read only when a live connection is about to be returned, so
				// with a missing pool or a closed connection it never affects anything.
				String memDBId = CookieUtils.getMyMemDBId();
				if(!StringUtils.isEmpty(memDBId)){
					dbName = memDBId;
				}
				((com.mysql.jdbc.Connection)con).ping();
				synchronized (pool) {
					pool.returnObject(dbName, con);
				}
			}
		} catch (Exception e) {
			LogUtil.error("DB Connections out close failed !", SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			try {
				if(!con.isClosed()){
					con.close();
				}
			} catch (Exception e2) {
				
			}finally{
				con = null;
			}
		}
	}

	// Base value of the per-second sequence, read from the "seed" property. 0 marks "not loaded",
	// so a configured seed of 0 makes every call re-read the configuration.
	public static long baseDockerIdSeed = 0;
	// Sequence value of the most recent id; reset to the base seed whenever the second changes.
	public static long dockerIdSeed = 0;
	// Stays -1 until getDockerTableId loads "appId"; a negative value after loading makes that
	// method throw.
	public static long appId = -1;
	// Epoch second subtracted from the current second so the leading part of each id stays
	// shorter.
	public static final long baseTime = 1438185600L;
	// Second of the previous id. It starts as a millisecond value, which does not match a current
	// second, so the first id in the process starts from the base seed.
	public static long dockerBefSec = System.currentTimeMillis();

	// id = seconds since baseTime + appId + zero-padded per-second sequence
	public static synchronized String getDockerTableId() throws Exception {
		// The method is static synchronized, so it locks the class, and the check-and-increment of
		// the sequence is atomic across threads. On first use it loads appId, seed and step from
		// ConfInfo.pBase. A missing seed or step makes Long.parseLong(null) throw
		// NumberFormatException to the caller.
		if (baseDockerIdSeed == 0) {
			appId = Long.parseLong(ConfInfo.pBase.getProperty("appId", "-1"));
			if( appId <0 ) {
				throw new Exception("appId not init");
			}
			baseDockerIdSeed = Long.parseLong(ConfInfo.pBase.getProperty("seed"));
			// idStep is the same static field getTableId uses, so loading it here also changes the
			// step for table ids.
			idStep = Long.parseLong(ConfInfo.pBase.getProperty("step"));
			dockerIdSeed = baseDockerIdSeed ;
		}
		// Within one second the sequence grows by idStep; in a new second it restarts at the seed.
		// Example with seed 3 and step 10: three ids in the same second get sequences 3, 13 and
		// 23, and the next second starts again at 3.
		long nowSec  = System.currentTimeMillis()/1000L; 
		if(nowSec == dockerBefSec){
			dockerIdSeed += idStep;
		}else{
			dockerIdSeed = baseDockerIdSeed ;
		}
		StringBuffer idStr = new StringBuffer();
		// Example: 1000 seconds after baseTime, appId 7 and sequence 13 give "1000" + "7" +
		// "00013" = "1000700013". appId is appended without padding, so the number of digits in
		// appId changes how the id is laid out.
		idStr.append(nowSec-baseTime);
		idStr.append(appId);
		// Pads the sequence to five digits. Sequence 13 becomes "00013" and 4500 becomes "04500".
		// A sequence of 100000 or more is appended as is, which makes the id longer.
		if (dockerIdSeed< 10l) {
			idStr.append("0000");
		}else if (dockerIdSeed< 100l) {
			idStr.append("000");
		}else if (dockerIdSeed< 1000l) {
			idStr.append("00");
		}else if (dockerIdSeed< 10000l) {
			idStr.append("0");
		}
		idStr.append(dockerIdSeed);
		// Recorded after the id is built, so the next call can tell whether it falls in the same
		// second.
		dockerBefSec = nowSec;
		return idStr.toString();
	}

	public static volatile int counter = 0;
	// For each table name, a one-entry map whose key "id" holds the last id handed out. Keyed by
	// table name only, not by dbId. The outer map is the lock for creating entries, and each inner
	// map is the lock for its own increments.
	public static ConcurrentHashMap<String, HashMap<String, String>> localeDbId = new ConcurrentHashMap<String, HashMap<String, String>>();
	// Seed and step for table ids, loaded on first use. Ids that satisfy id % idStep == idSeed are
	// treated as belonging to this process when initTableId scans the table.
	public static long idSeed = 0;
	// Shared with getDockerTableId, which may overwrite it from the same "step" property.
	public static long idStep = 0;

	// Returns the next id for tableName as a decimal string. dbIds containing "DY_company" are
	// routed to getDockerTableId instead. For other dbIds, the first call for a table seeds an
	// in-memory counter from initTableId, looking up the primary key when pk is null, and each
	// call then adds idStep. Example: initTableId returns 1053 and the step is 10, so calls return
	// 1063, 1073 and so on. The counter is not written back, so after a restart initTableId reads
	// the table again.
	public static String getTableId(String tableName, String dbId, String pk, String second_table, String alternative_pk) throws Exception {
		String maxId = null;
		// The check looks for a substring, so any dbId containing "DY_company", such as one built
		// by getDyConName("company42"), takes the time-based id path.
		if(dbId.indexOf("DY_company")!=-1){
			return getDockerTableId();
		}
		synchronized (localeDbId) {
			if (!localeDbId.containsKey(tableName)) {
				// 0 is the "not loaded" marker, so a configured seed of 0 makes each newly seen
				// table re-read seed and step.
				if (idSeed == 0) {
					idSeed = Long.parseLong(ConfInfo.pBase.getProperty("seed"));
					idStep = Long.parseLong(ConfInfo.pBase.getProperty("step"));
				}
				// A null pk triggers a metadata lookup; if that also gives null, initTableId falls
				// back to the column name "id".
				if (pk == null) {
					pk = getTablePKFromDB(dbId, tableName);
				}
				// The database scan runs while the global localeDbId lock is held, so a slow first
				// call for one table delays first calls for every other table.
				String maxIdInit = initTableId(tableName, dbId, pk, second_table, alternative_pk);
				HashMap<String, String> mapId = new HashMap<String, String>();
				mapId.put("id", maxIdInit);
				localeDbId.put(tableName, mapId);
			}
		}
		// Each table's map is its own lock, so different tables do not block each other. The read,
		// add and write of "id" happen together under that lock, so two threads in this process
		// cannot receive the same value for one table.
		synchronized (localeDbId.get(tableName)) {
			HashMap<String, String> mapId = localeDbId.get(tableName);
			long tmp = Long.parseLong(mapId.get("id")) + idStep;
			maxId = String.valueOf(tmp);
			mapId.put("id", maxId);
		}
		return maxId;
	}

	// Picks the value a table's id counter starts from. It reads the 50 highest values of the id
	// column and takes the first (highest) one with id % idStep == idSeed. It can also do the same
	// on alternative_pk of second_table and prefer that result. When nothing matches, it rounds
	// the highest value seen up and adds a margin. Example with step 10 and seed 3: ids 1290,
	// 1283, 1273 give 1283, so the next getTableId returns 1293.
	public static String initTableId(String tableName, String dbId, String pk, String second_table, String alternative_pk) {
		String sql = null;
		String idColumnName = pk;
		if (idColumnName == null || idColumnName.length() == 0) {
			idColumnName = "id";
		}
		// Only the top 50 rows are scanned, so if none of them matches, the fallback below is used
		// even when an older matching id exists further down the table.
		sql = "SELECT " + idColumnName + " as idNow  FROM " + tableName + " order by " + idColumnName + " desc limit 50";
		LogUtil.debug(sql, SKIP_Logger);
		long err = -1;
		ArrayList<Object[]> rs = new ArrayList<Object[]>();
		long tmp = -1;
		boolean catched = false;
		// A failed query comes back as an empty list, which leads to the 1000 + idSeed fallback.
		rs = execSelectS(sql, dbId);
		// look for the latest id that belongs to this node (id % step == seed)
		for (int i = 0; i < rs.size(); i++) {
			Object[] dat = rs.get(i);
			if (dat[0] != null) {
				String s = String.valueOf(dat[0]);
				if (s == null || s.length() == 0) {
					continue;
				}
				try {
					// err keeps the highest numeric value read before a match; because rows arrive
					// in descending order, that is the first numeric row. Non-numeric ids are
					// logged and skipped.
					tmp = Long.parseLong(s);
					if (tmp > err) {
						err = tmp;
					}
					// With idStep 0 the modulo throws ArithmeticException, which the catch logs
					// for every row, so nothing matches and the fallback applies.
					if (tmp % idStep == idSeed) {
						catched = true;
						break;
					}
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
				}
			}
		}
		// The second table is consulted only when both its name and its column name are non-empty.
		if (second_table != null && second_table.length() > 0 && alternative_pk != null && alternative_pk.length() > 0) {
			sql = "SELECT " + alternative_pk + " as idNow  FROM " + second_table + " order by " + alternative_pk + " desc limit 50";
			LogUtil.debug(sql, SKIP_Logger);

			long altErr = -1;
			long altTmp = -1;
			boolean altCatched = false;
			rs = null;
			rs = execSelectS(sql, dbId);
			for (int i = 0; i < rs.size(); i++) {
				Object[] dat = rs.get(i);
				if (dat[0] != null) {
					String s = String.valueOf(dat[0]);
					if (s == null || s.length() == 0) {
						continue;
					}
					try {
						altTmp = Long.parseLong(s);
						if (altTmp > altErr) {
							altErr = altTmp;
						}
						if (altTmp % idStep == idSeed) {
							altCatched = true;
							break;
						}
					} catch (Exception e) {
						LogUtil.error(e, SKIP_Logger);
					}
				}
			}
			// the alternative table is used only when it has a matching id and a larger maximum
			if (altCatched) {
				// Example: the main table matched 1283 with maximum 1290, and the alternative
				// table matched 2003 with maximum 2010. Since 2010 > 1290, the start value becomes
				// 2003.
				if (!catched || altErr > err) {
					tmp = altTmp;
					err = altErr;
				}
				catched = true;
			}
		}
		if (!catched) {
			if (err > 0) {
				LogUtil.debug("initTableId load maxId " + err + " step:" + idStep, SKIP_Logger);
				// Rounds up to the next multiple of 10, adds the seed, then adds a margin of 50.
				// Example: highest id 1234 with seed 3 gives 1234 + 10 - 4 + 3 = 1243, then 1293.
				// The rounding uses 10, not idStep.
				long nextId = err + 10 - err % 10 + idSeed;
				if (nextId > 0) {
					tmp = nextId + 50;
				} else {
					tmp = 1000 + idSeed;
				}
			} else {
				// An empty table, or one whose ids are all zero, negative or non-numeric, starts
				// at 1000 + idSeed.
				tmp = 1000 + idSeed;
			}
		} else {
			if (tmp > 0) {
				LogUtil.debug("initTableId id:" + tmp, SKIP_Logger);
			} else {
				tmp = 1000 + idSeed;
			}
		}
		String ret = null;
		// Last guard: any negative result is replaced by 1000 + idSeed, so the method does not
		// return a negative start.
		if (tmp < 0) {
			ret = String.valueOf(1000 + idSeed);
		} else {
			ret = String.valueOf(tmp);
		}
		LogUtil.debug("initTableId ret id:" + ret, SKIP_Logger);
		return ret;
	}
	
	// Runs one update and returns the id used for it. If the SQL contains the marker
	// 'ZSP_dataId_ZSP' in single quotes, a new id from getTableId replaces the first occurrence,
	// quotes included, so the id ends up as a bare number, and that id is returned. Otherwise "-1"
	// is returned on success. A null or empty sql returns null, and any failure returns null after
	// logging.
	public static String execUpdateJsonS(String sql, String dbId,String tableName) {
		Connection con = null;
		PreparedStatement ps = null;
		String dataId = null;
		if(sql == null || sql.length()==0 ){
			return dataId;
		}
		try {
			// The presence check looks for the bare marker, but the replacement needs the quoted
			// form. An unquoted marker still uses up an id while leaving the SQL text unchanged.
			if (sql.indexOf("ZSP_dataId_ZSP") != -1) {
				dataId = getTableId(tableName,dbId,null, null, null);
				// replaceFirst reads its first argument as a regular expression; the marker text
				// has no special characters, and the replacement is made of digits only.
				sql = sql.replaceFirst("'ZSP_dataId_ZSP'", dataId);
			}
			con = getConnectionOutS(dbId);
			// A null connection makes this line throw NullPointerException, so the caller gets
			// null.
			ps = con.prepareStatement(sql.toString());
			ps.executeUpdate();
			if (dataId != null) {
				return dataId;
			}else{
				// "-1" on success means no id was generated. Callers tell it apart from failure,
				// which returns null.
				dataId = "-1";
			}
		} catch (Exception e) {
			LogUtil.error("error in execUpdate sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return null;
		} finally {
			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			releaseConnectionOutS(dbId, con);
		}
		return dataId;
	}

	// Runs one statement and returns the affected row count from executeUpdate, or -1 when
	// anything fails, including when no connection is available. The SQL has no parameters.
	public static int execUpdateS(String sql, String dbId) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql.toString());
			int ret = ps.executeUpdate();
			return ret;
		} catch (Exception e) {
			LogUtil.error("error in execUpdate sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return -1;
		} finally {
			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			releaseConnectionOutS(dbId, con);
		}

	}
	
	// Same as execUpdateS(sql, dbId) except that the connection key is chosen by the
	// three-argument getConnectionOutS, and the connection goes back through the one-argument
	// release method.
	public static int execUpdateS(String sql, String dbId, String distriTraceID, String distriDBName) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConnectionOutS(dbId, distriTraceID, distriDBName);
			ps = con.prepareStatement(sql.toString());
			int ret = ps.executeUpdate();
			return ret;
		} catch (Exception e) {
			LogUtil.error("error in execUpdate sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return -1;
		} finally {
			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			// The one-argument release returns the connection to the pool under a null key.
			releaseConnectionOutS(con);
		}

	}

	// Instance variant of execUpdateS. It logs failures through the inherited error methods
	// instead of LogUtil and returns -1 on any failure.
	public int execUpdate(String sql, String dbId) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql.toString());
			int ret = ps.executeUpdate();
			return ret;
		} catch (Exception e) {
			error("error in execUpdate sql:" + sql.toString());
			error(e);
			return -1;
		} finally {
			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			releaseConnectionOutS(dbId, con);
		}
	}

	@SuppressWarnings("resource")
	public static void execSelectCallBackS(String onesql, String dbId,CallBackInterface cbi,String cb_SQL_TYPE,String expUser){
		Connection con = null;
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		// The same CallBackParam object goes to every row. params and names are cleared for each
		// row, but nameValueMap is only overwritten here, so a callback that keeps values must
		// copy them during execute.
		CallBackParam cbParam = new CallBackParam(CALL_BACK_TYPE_DB_RES);
		try {
			con = getConnectionOutS(dbId);
			if (cb_SQL_TYPE.equals("SQL_TYPE_COMMON")) {
				ps = con.prepareStatement(onesql);
				rs = ps.executeQuery();
			} else if (cb_SQL_TYPE.equals("CALL_BACK_SQL_TYPE_STREAM")) {
				// While a streaming result is open, the MySQL driver accepts no other statement on
				// that connection. The count query below therefore borrows a second connection.
				stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				stmt.setFetchSize(Integer.MIN_VALUE);
				rs = stmt.executeQuery(onesql);
			}
			// With an unknown cb_SQL_TYPE, rs is still null here; the resulting
			// NullPointerException is logged by the catch.
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = 0;
			String sql = onesql.toUpperCase();
			// count the rows of the export with the same FROM clause
			if (sql.indexOf("FROM") > 0) {
				// Reuses everything from the first "FROM" onward. Example: "select a,b from t
				// where x=1" becomes "select count(1) from t where x=1". A FROM inside a column
				// subquery before the main one is cut there instead. A query that begins with FROM
				// (index 0) gets no count.
				String sqlCount = onesql.substring(sql.indexOf("FROM"), onesql.length());
				sqlCount = "select count(1) " + sqlCount;
				Connection con0 = null;
				PreparedStatement ps0 = null;
				ResultSet rs0 = null;
				try {
					// This borrows a second pooled connection while the first is still held, so
					// each export uses two connections for a moment.
					con0 = getConnectionOutS(dbId);
					ps0 = con0.prepareStatement(sqlCount);
					rs0 = ps0.executeQuery();
					if (rs0.next()) {
						count = rs0.getInt(1);
					}
				}catch(Exception e){
					logger.error("---error : get export excel count error. --- "+sqlCount);
				}finally{
					try{
						rs0.close();
						ps0.close();
					}catch(Exception e){
						logger.error("---error : close connection error. --- "+sqlCount);
					}
					ps0 = null;
					rs0 = null;
					releaseConnectionOutS(dbId,con0);
				}
				
			}
			// A null expUser throws here; the outer catch logs it and the rows are never read.
			if(expUser.length() <= 0){
				expUser = "生成excel任务";
			}
			logger.debug("excel export : -- expUser : " + expUser
					+ " --数据记录（条）："+count);
			
			int j = 0;
			// The table name comes from the first column only; a join reports the table of that
			// column.
			String tableName = rsmd.getTableName(1);
			int columnCount = rsmd.getColumnCount();
			// Counts the columns the driver marks searchable, then passes on the first that many
			// columns by position. Example: 5 columns where column 2 is not searchable give a
			// count of 4, so columns 1 to 4 are sent and column 5 is dropped.
			int searchableCount = 0;
			for (; j < columnCount; j++) {
				if (rsmd.isSearchable(j + 1)) {
					searchableCount++;
				}
			}
			// Column names are cached by their 1-based index and filled in from the first row, so
			// later rows do not call getColumnName again.
			String[] cn = new String[searchableCount + 1];
			while (rs.next()) {
				// params holds the "COL_NUM" and "TABLE_NAME" entries next to the values stored
				// under the keys "0", "1" and so on, so a callback must not read every entry as a
				// column.
				cbParam.params.clear();
				cbParam.params.put("COL_NUM", String.valueOf(searchableCount));
				cbParam.params.put("TABLE_NAME", tableName);
				cbParam.names.clear();
				for (int i = 0; i < searchableCount; i++) {
					Object obj = rs.getObject(i + 1);
					if (cn[i + 1] == null) {
						cn[i + 1] = rsmd.getColumnName(i + 1);
					}
					if (obj instanceof java.sql.Date) {
						// java.sql.Date values become Timestamps with the same millisecond value,
						// matching the conversion in the other select methods.
						obj = new java.sql.Timestamp(((java.sql.Date) obj).getTime());
					}
					cbParam.params.put(String.valueOf(i), obj);
					cbParam.names.put(String.valueOf(i), cn[i + 1]);
					// Keyed by column name, so two columns with the same name in one row leave
					// only the later value.
					cbParam.nameValueMap.put(cn[i+1], obj);
				}
				cbi.execute(cbParam);
			}
			// Reached only when every row was read without error; a failure part way through skips
			// executeEnd.
			cbi.executeEnd(null);
		} catch (Exception e) {
			LogUtil.error("error in execSelect ArrayList sql:" + onesql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
			stmt = null;
			rs = null;
			cbParam = null;
			releaseConnectionOutS(dbId, con);
		}
	}
	// Instance variant without the count query, without nameValueMap and without executeEnd.
	// Column names are looked up for every row, and failures are logged through the inherited
	// error methods.
	public void execSelectCallBack(String onesql, String dbId,CallBackInterface cbi,String cb_SQL_TYPE) {
		Connection con = null;
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		CallBackParam cbParam = new CallBackParam(CALL_BACK_TYPE_DB_RES);
		try {
			con = getConnectionOutS(dbId);
			if (cb_SQL_TYPE.equals("SQL_TYPE_COMMON")) {
				ps = con.prepareStatement(onesql);
				rs = ps.executeQuery();
			} else if (cb_SQL_TYPE.equals("CALL_BACK_SQL_TYPE_STREAM")) {
				stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				stmt.setFetchSize(Integer.MIN_VALUE);
				rs = stmt.executeQuery(onesql);
			}
			ResultSetMetaData rsmd = rs.getMetaData();
			int j = 0;
			// Same rules as the static variant: table name from column 1, and only the first
			// searchableCount columns are passed on.
			String tableName = rsmd.getTableName(1);
			int columnCount = rsmd.getColumnCount();
			int searchableCount = 0;
			for (; j < columnCount; j++) {
				if (rsmd.isSearchable(j + 1)) {
					searchableCount++;
				}
			}
			while (rs.next()) {
				cbParam.params.clear();
				cbParam.params.put("COL_NUM", String.valueOf(searchableCount));
				cbParam.params.put("TABLE_NAME", tableName);
				cbParam.names.clear();
				for (int i = 0; i < searchableCount; i++) {
					Object obj = rs.getObject(i + 1);
					String cn = rsmd.getColumnName(i + 1);
					if (obj instanceof java.sql.Date) {
						obj = new java.sql.Timestamp(((java.sql.Date) obj).getTime());
					}
					cbParam.params.put(String.valueOf(i), obj);
					cbParam.names.put(String.valueOf(i), cn);
				}
				cbi.execute(cbParam);
			}
		} catch (Exception e) {
			error("error in execSelect ArrayList sql:" + onesql);
			error(e);
			return;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
			stmt = null;
			rs = null;
			cbParam = null;
			releaseConnectionOutS(dbId, con);
		}
	}

	// Uses the caller's connection and never releases it; ownership stays with the caller.
	// Exceptions are not caught and reach the caller.
	public void execSelectCallBack(String onesql, String dbId,CallBackInterface cbi,String cb_SQL_TYPE,Connection con) throws Exception {
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		CallBackParam cbParam = new CallBackParam(CALL_BACK_TYPE_DB_RES);
		
		if (cb_SQL_TYPE.equals("SQL_TYPE_COMMON")) {
			ps = con.prepareStatement(onesql);
			rs = ps.executeQuery();
		} else if (cb_SQL_TYPE.equals("CALL_BACK_SQL_TYPE_STREAM")) {
			stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(Integer.MIN_VALUE);
			rs = stmt.executeQuery(onesql);
		}
		// As in the other variants, an unknown cb_SQL_TYPE leaves rs null and makes this line
		// throw, here straight to the caller.
		ResultSetMetaData rsmd = rs.getMetaData();
		int j = 0;
		String tableName = rsmd.getTableName(1);
		int columnCount = rsmd.getColumnCount();
		int searchableCount = 0;
		for (; j < columnCount; j++) {
			if (rsmd.isSearchable(j + 1)) {
				searchableCount++;
			}
		}
		while (rs.next()) {
			cbParam.params.clear();
			cbParam.params.put("COL_NUM", String.valueOf(searchableCount));
			cbParam.params.put("TABLE_NAME", tableName);
			cbParam.names.clear();
			for (int i = 0; i < searchableCount; i++) {
				Object obj = rs.getObject(i + 1);
				String cn = rsmd.getColumnName(i + 1);
				if (obj instanceof java.sql.Date) {
					obj = new java.sql.Timestamp(((java.sql.Date) obj).getTime());
				}
				cbParam.params.put(String.valueOf(i), obj);
				cbParam.names.put(String.valueOf(i), cn);
			}
			cbi.execute(cbParam);
		}
		// These release calls run only when every row was read; if an earlier line throws, they
		// are skipped.
		releaseResultSet(rs);
		releaseStatement(ps);
		releaseStatement(stmt);
	}

	// Returns the rows as Object arrays holding the first searchableCount columns, with
	// java.sql.Date turned into Timestamp. The connection key is chosen by the three-argument
	// getConnectionOutS. On failure the rows collected so far are returned, so an empty or short
	// list can mean either no data or an error.
	public static ArrayList<Object[]> execSelectS(String onesql, String dbId, String distriTraceID, String distriDbName) {
		ArrayList<Object[]> selectRet = new ArrayList<Object[]>();
		Connection con = null;
		PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		
		try {
			con = getConnectionOutS(dbId, distriTraceID, distriDbName);
			ps = con.prepareStatement(onesql);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int j = 0;
			int columnCount = rsmd.getColumnCount();
			int searchableCount = 0;
			for(; j < columnCount; j++) {
				if(rsmd.isSearchable(j + 1)) {
					searchableCount++;
				}
			}
			while (rs.next()) {
				// The array length is the searchable-column count, not the total column count, and
				// the columns are taken by position from the first.
				Object[] rline = new Object[searchableCount];
				for (int i = 0; i < rline.length; i++) {
					rline[i] = rs.getObject(i + 1);
					if (rline[i] instanceof java.sql.Date) {
						rline[i] = new java.sql.Timestamp(((java.sql.Date) rline[i]).getTime());
					}	
				}
				selectRet.add(rline);
			}
		} catch (Exception e) {
			LogUtil.error("error in execSelect ArrayList sql:" + onesql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			// Rows read before the failure stay in the returned list.
			return selectRet;
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			// Returned under a null key through the one-argument release, matching the
			// three-argument borrow.
			releaseConnectionOutS(con);
		}
		return selectRet;
	}
	
	// Same as the four-argument variant, but the connection key comes from
	// getConnectionOutS(String), and the connection is released under dbId with the same
	// getMyMemDBId replacement.
	public static ArrayList<Object[]> execSelectS(String onesql, String dbId) {
		ArrayList<Object[]> selectRet = new ArrayList<Object[]>();
		Connection con = null;
		PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(onesql);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int j = 0;
			int columnCount = rsmd.getColumnCount();
			int searchableCount = 0;
			for(; j < columnCount; j++) {
				if(rsmd.isSearchable(j + 1)) {
					searchableCount++;
				}
			}
			while (rs.next()) {
				Object[] rline = new Object[searchableCount];
				for (int i = 0; i < rline.length; i++) {
					rline[i] = rs.getObject(i + 1);
					if (rline[i] instanceof java.sql.Date) {
						rline[i] = new java.sql.Timestamp(((java.sql.Date) rline[i]).getTime());
					}	
				}
				selectRet.add(rline);
			}
		} catch (Exception e) {
			LogUtil.error("error in execSelect ArrayList sql:" + onesql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return selectRet;
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			releaseConnectionOutS(dbId, con);
		}
		return selectRet;
	}
	// Instance variant of execSelectS(sql, dbId). It logs through the inherited error methods and
	// closes resources through the shared release helpers.
	public ArrayList<Object[]> execSelect(String onesql, String dbId) {
		ArrayList<Object[]> selectRet = new ArrayList<Object[]>();
		Connection con = null;
		PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(onesql.toString());
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int j = 0;
			int columnCount = rsmd.getColumnCount();
			int searchableCount = 0;
			for (; j < columnCount; j++) {
				if (rsmd.isSearchable(j + 1)) {
					searchableCount++;
				}
			}
			while (rs.next()) {
				Object[] rline = new Object[searchableCount];
				for (int i = 0; i < rline.length; i++) {
					rline[i] = rs.getObject(i + 1);
					if (rline[i] instanceof java.sql.Date) {
						rline[i] = new java.sql.Timestamp(((java.sql.Date) rline[i]).getTime());
					}
				}
				selectRet.add(rline);
			}
		} catch (Exception e) {
			error("error in execSelect ArrayList sql:" + onesql);
			error(e);
			return selectRet;
		} finally {
			releaseResultSet(rs);
			releaseStatement(ps);
			releaseConnectionOutS(dbId, con);
		}
		return selectRet;
	}

	// Runs the query on the caller's connection and returns the open result set. The
	// PreparedStatement is kept only inside the ResultSet, reachable through rs.getStatement();
	// closing that statement also closes the result set, as JDBC requires.
	public static ResultSet getSelectRes(String onesql, Connection con) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = con.prepareStatement(onesql);
		rs = ps.executeQuery();
		return rs;
	}

	// Resets each field registered in classInfoMap for the object's class. String and Timestamp
	// become null; int, long and double become 0; boolean becomes false; BigDecimal becomes 0. Any
	// other type gets a new instance of its class, so ConcurrentHashMap fields become fresh empty
	// maps ready for AddObjData.
	public static void defultValue(Object objInfo) throws Exception {
		HashMap<String, ClassInfo> classInfoMap2 = classInfoMap.get(objInfo.getClass().getName());
		// An unregistered class is left untouched without error.
		if (classInfoMap2 == null) {
			return;
		}
		for (Map.Entry<String, ClassInfo> entry : classInfoMap2.entrySet()) {
			ClassInfo val = entry.getValue();
			String valueType = val.valueType;
			if (valueType.equals("java.lang.String")) {
				val.setValue(objInfo, null);
			} else if (valueType.equals("int")) {
				val.setValue(objInfo, 0);
			} else if (valueType.equals("long")) {
				val.setValue(objInfo, 0l);
			} else if (valueType.equals("java.sql.Timestamp")) {
				val.setValue(objInfo, null);
			} else if (valueType.equals("double")) {
				val.setValue(objInfo, 0d);
			} else if (valueType.equals("boolean")) {
				val.setValue(objInfo, false);
			} else if (valueType.equals("java.math.BigDecimal")) {
				val.setValue(objInfo, new BigDecimal(0));
			} else {
				// Other primitive type names such as "float" reach Class.forName, which throws
				// ClassNotFoundException to the caller. A type without a public no-arg constructor
				// throws as well.
				val.setValue(objInfo, Class.forName(valueType).newInstance());
			}
		}
	}
	
	
	
	// Collects every address of every network interface as text, loopback and IPv6 included, in
	// the order the operating system enumerates them. An error part way through returns the
	// addresses gathered so far.
	public static ArrayList<String> getLocalIPS(){
		Enumeration allNetInterfaces = null;
		ArrayList<String> ipList = new ArrayList<String>();
		try {
			allNetInterfaces = NetworkInterface.getNetworkInterfaces();
			NetworkInterface netInterface = null;
			while (allNetInterfaces.hasMoreElements()) {
			  netInterface = (NetworkInterface) allNetInterfaces.nextElement();
			  LogUtil.debug("DisplayName:"+netInterface.getDisplayName()+" Name:"+netInterface.getName(), SKIP_Logger);
			  Enumeration addresses = netInterface.getInetAddresses();
			  InetAddress ip = null;
			  while (addresses.hasMoreElements()) {
			   ip = (InetAddress) addresses.nextElement();
			   // saveIMRecord takes the first entry as the file location, so which address is
			   // recorded depends on this enumeration order.
			   ipList.add(ip.getHostAddress());
			  }
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		return ipList;
	}

	

	// Saves one chat transcript. recordText, after a fixed HTML head, is written as a GBK file
	// into a per-day folder under a fixed record directory, and a row describing the file is
	// inserted into SU_QC_SOURCE_RECORD_DATA on the "ZQC" database. Nothing happens if recordText
	// or recordType is missing. beginTime and endTime are epoch-millisecond strings. Without
	// beginTime, only an error is logged. Missing optional fields become empty strings, and
	// database errors are rethrown.
	public static void saveIMRecord(HashMap<String, String> paramMap) throws Exception{
		if (!paramMap.containsKey("recordText") || !paramMap.containsKey("recordType")) {
			return;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat scv = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		String endTime = paramMap.get("endTime");
		String beginTime = paramMap.get("beginTime");
		// The head declares charset gbk, which matches the GBK encoding used when the bytes are
		// written below.
		String chatjs = "<html> "
				+ "<head> "
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\"></meta>"
				+ "<script type=\"text/javascript\" src=\"../js/soundmanager2-jsmin.js?v=2.575\"></script> "
				+ "<script language=\"javascript\"> "
				+ "function Z_PreLoadImgxx(a,b,c) {Z_PreLoadImgxx2(a,b,c);} </script>  </head>" + paramMap.get("recordText");
		String callNum = "";
		String kerfusNum = "";
		String colineIP = "";
		String busness_inter = "";
		String cusName = "";
		String email = "";
		String area = "";
		String MYD = "";

		int onceSlavCount = 0;

		busness_inter = paramMap.get("businessType") == null ? "" : paramMap.get("businessType");
		callNum = paramMap.get("callNumber") == null ? "" : paramMap.get("callNumber");
		kerfusNum = paramMap.get("callerNumber") == null ? "" : paramMap.get("callerNumber");
		colineIP = paramMap.get("colineIP") == null ? "" : paramMap.get("colineIP");
		// The count covers rows for this source in the last three hours and is taken before the
		// insert, so the new record is not included in its own count.
		onceSlavCount = loadOnceSlavCount(colineIP);
		cusName = paramMap.get("cusName")==null?"":paramMap.get("cusName");
		email = paramMap.get("email")==null?"":paramMap.get("email");
		area = paramMap.get("area")==null?"":paramMap.get("area");
		MYD = paramMap.get("MYD")==null?"":paramMap.get("MYD");
		
		String my_dh = paramMap.get("phyName")==null?"":paramMap.get("phyName");
		String my_forcus = paramMap.get("alias3")==null?"":paramMap.get("alias3");
		
		String talkPeriods = paramMap.get("talkPeriod")==null?"":paramMap.get("talkPeriod");
		String waitPeriods = paramMap.get("queuePeriod")==null?"":paramMap.get("queuePeriod");
		
		int talkPeriodInt = 0;
		int waitPeriodsInt = 0;
		try{
			if(talkPeriods.length()>0){
				// The value is rounded to zero decimal places with Utility.round and parsed as
				// int; any failure logs it and leaves 0.
				talkPeriodInt = Integer.parseInt(Utility.round(talkPeriods, 0).toString());
			}
		}catch(Exception ee){
			LogUtil.error(ee, SKIP_Logger);
			talkPeriodInt = 0 ;
		}
		try{
			if(waitPeriods.length()>0){
				waitPeriodsInt = Integer.parseInt(Utility.round(waitPeriods,0).toString());
			}
		}catch(Exception ee){
			LogUtil.error(ee, SKIP_Logger);
			waitPeriodsInt = 0 ;
		}
		
		PreparedStatement ps = null;
		Connection con = null;
		ArrayList localIPS = getLocalIPS();
		// Used as file_location when no interface address is found.
		String ipAdresse = "127.0.0.1";
		if(localIPS.size()>0){
			ipAdresse = (String)localIPS.get(0);
		}
		LogUtil.debug(endTime+" saveZimRecord "+beginTime+" "+chatjs+" "+busness_inter+" "+callNum+" "+kerfusNum+" "+waitPeriods+" "+talkPeriods+" "+my_forcus, SKIP_Logger);
		// An empty or missing beginTime skips both the file and the insert.
		if (beginTime != null && beginTime.length() > 0) {
			String bTime = dateFormat.format(new Timestamp(Long.parseLong(beginTime)));
			String my_Date = sdf.format(new Timestamp(Long.parseLong(beginTime)));
			String beginStamp = scv.format(new Timestamp(Long.parseLong(beginTime)));
			// A missing or non-numeric endTime makes parseLong throw NumberFormatException out of
			// the method, before anything has been written.
			String eTime = dateFormat.format(new Timestamp(Long.parseLong(endTime)));
			File f;
			// The file name joins source, call number, raw beginTime, caller number and the
			// compact begin stamp with underscores, for example A_B_T_C_S.html.
			String fuPath = colineIP + "_" + callNum + "_" + beginTime + "_" + kerfusNum + "_" + beginStamp;
			String fPath = fuPath + ".html";
			// The day folder uses the yyyyMMdd form of beginTime. mkdir creates only the last
			// level and its result is not checked, so the parent directory must already exist.
			f = new File("/usr/local/nginx/html/ZIM/record_data/" + my_Date);
			if (!f.exists()) {
				f.mkdir();
			}
			File recordFile = new File(f, fPath);
			// Resolves the file name canonically and returns, with nothing written or inserted,
			// when it would land anywhere other than directly in the day folder, such as a name
			// that contains a separator or "..".
			File recordParent = recordFile.getCanonicalFile().getParentFile();
			if (recordParent == null || !recordParent.equals(f.getCanonicalFile())) {
				LogUtil.error("saveZimRecord file name not in record folder: " + fPath, SKIP_Logger);
				return;
			}
			// The file size stored below is this byte count, while the record length stored below
			// is the character count of the text; the two differ for non-ASCII text.
			byte[] chatBytes = chatjs.getBytes("GBK");
			Utility.writeToFileEnd2("/usr/local/nginx/html/ZIM/record_data/" + my_Date + "/" + fPath, chatBytes, 0);
			try {
				con = getConnectionOutS("ZQC");
				String sql = null;
				// 30 placeholders. With isMp3 "txt" and no colineUid, setRecordData binds 21
				// common values and then 9 text-record values: cusName to client_name, email to
				// email_adresse, area to quartier, MYD to client_satisfy, talkPeriod to
				// texte_longueur, queuePeriod to client_attendre_length, onceSlavCount to
				// repeter_numero, ipAdresse to ip_adresse, and alias6.
				sql = "insert into SU_QC_SOURCE_RECORD_DATA(plan_id,srn_name,channel,begin_time,end_time,call_number,caller_number,phone_number,channel_state,file_exist,file_size,record_length,associated_sg,file_name,file_location,generate_time,business_type,alias1,alias2,alias3,is_mp3,client_name,email_adresse,quartier,client_satisfy,texte_longueur,client_attendre_length,repeter_numero,ip_adresse,alias6) " + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?, ?, ?,?,?,?)";
				ps = con.prepareStatement(sql);
				RecordData recordData = new RecordData();
				// alias1 is never set, so it is bound as null. srn_name and ipAdresse both take
				// colineIP, and call_number and phone_number both take callNum.
				recordData.plan_id = 1;
				recordData.srn_name = colineIP;
				recordData.ipAdresse = colineIP;
				recordData.channel = 0;
				recordData.begin_time = bTime;
				recordData.end_time = eTime;
				recordData.call_number = callNum;
				recordData.caller_number = kerfusNum;
				recordData.phone_number = callNum;
				recordData.channel_state = 0;
				recordData.file_exist = 2;
				recordData.file_size = chatBytes.length;
				recordData.record_length = chatjs.length();
				recordData.associated_sg = busness_inter;
				recordData.file_name = fPath;
				recordData.file_location = ipAdresse;
				recordData.generate_time = dateFormat.format(new Timestamp(System.currentTimeMillis()));
				recordData.business_type = busness_inter;
				recordData.isMp3 = "txt";
				recordData.cusName = cusName;
				recordData.email=email;
				recordData.area = area;
				recordData.MYD = MYD;
				recordData.alias2=my_dh;
				recordData.alias3=my_forcus;
				recordData.talkPeriod = talkPeriodInt;
				recordData.queuePeriod = waitPeriodsInt;
				recordData.onceSlavCount = onceSlavCount;
				recordData.alias6 ="";
				// setRecordData binds and executes; if it fails, it closes ps itself before
				// rethrowing, and releaseStatement below tolerates the already closed statement.
				setRecordData(ps, recordData);

			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
				// Rethrown after logging so the caller learns the insert failed; the file written
				// above is kept.
				throw e;
			} finally {
				releaseStatement(ps);
				releaseConnectionOutS("ZQC",con);
			}
		} else {
			LogUtil.error("vvxc saveZimRecord  date", SKIP_Logger);
		}
		return;
	}
	
	// number of records of this source within the last three hours
	public static int loadOnceSlavCount(String countSlavIp) {
		int slavCount = 0;
		Connection piLogCon = null;
		PreparedStatement psnew = null;
		ResultSet rs2 = null; 
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		// Three hours is 3 * 3600 * 1000 = 10,800,000 ms before now. Both ends are formatted as
		// "yyyy-MM-dd HH:mm:ss" strings, and BETWEEN includes both ends.
		java.sql.Timestamp afterNow = new java.sql.Timestamp(System.currentTimeMillis() - (3 * 3600 * 1000));
		String nowStr = sdf2.format(now);
		String afterNowStr = sdf2.format(afterNow);
		// begin_time is compared with strings in the same layout that saveIMRecord stores, so the
		// comparison follows that text form.
		String piLogSelec = "select count(*) as colineCount from `SU_QC_SOURCE_RECORD_DATA`  where  `begin_time` BETWEEN ? and ? and srn_name=? ";
				
		try {
			// Only SQLException is caught. A null connection leads to a NullPointerException,
			// which leaves the method after the finally block releases the resources.
			piLogCon = DAOTools.getConnectionOutS("ZQC");
			psnew = piLogCon.prepareStatement(piLogSelec);
			psnew.setString(1, afterNowStr);
			psnew.setString(2, nowStr);
			psnew.setString(3, countSlavIp);
			rs2 = psnew.executeQuery();
			if (rs2.next()) {
				slavCount = rs2.getInt("colineCount");
			}
		} catch (SQLException e) {
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (rs2 != null) {
					rs2.close();
				}
			} catch (Exception e) {
			}
			try {
				if (psnew!= null) {
					psnew.close();
				}
			} catch (Exception e) {
			}
			psnew = null;
			rs2 = null;
			releaseConnectionOutS("ZQC",piLogCon);

		}
		return slavCount;
	}

	

	// Picks the default dbId by the first configured user-name key found, in this order: WXSDK,
	// then ZDesk, then DY_Conf. Returns null when none is configured.
	public static String getDefaultDBId() {
		String retDBId = null;
		if (ConfInfo.proerties.containsKey("WXSDK_userName")) {
			retDBId = "WXSDK";
		} else if (ConfInfo.proerties.containsKey("ZDesk_userName")) {
			retDBId = "ZDesk";
		} else if (ConfInfo.proertiesDy.containsKey("DY_Conf_userName")) {
			retDBId = "DY_Conf";
		}
		return retDBId;
	}

	// Escapes a string for use inside a MySQL string literal. NUL, newline, carriage return,
	// backslash, single quote, double quote and Ctrl-Z become backslash sequences (\0, \n, \r, \\,
	// \', \", \Z). Optionally the result is wrapped in single quotes. Example: it's with addQuotes
	// gives 'it\'s'. A null string throws NullPointerException.
	public static String escapeSql(final String string, boolean addQuotes) {
		int stringLength = string.length();	
		final String src = string;
		StringBuilder buf = new StringBuilder((int) (src.length() * 1.1));
		if (addQuotes) {
			buf.append('\'');
		}
		// Fast path: a string that needs no escaping is copied unchanged, with the quotes added if
		// requested.
		if (!isEscapeNeededForString(src, stringLength)) {
			buf.append(src);
			if (addQuotes) {
				buf.append('\'');
			}
			return buf.toString();
		}
		// Each character is examined on its own, so the output can grow to at most twice the input
		// length plus the quotes.
		for (int i = 0; i < stringLength; ++i) {
			char c = src.charAt(i);
			switch (c) {
			case 0: 
				buf.append('\\');
				buf.append('0');
				break;
			case '\n': 
				buf.append('\\');
				buf.append('n');
				break;
			case '\r':
				buf.append('\\');
				buf.append('r');
				break;
			case '\\':
				buf.append('\\');
				buf.append('\\');
				break;
			case '\'':
				buf.append('\\');
				buf.append('\'');
				break;
			case '"':
				buf.append('\\');
				buf.append('"');
				break;
			case '\032':
				buf.append('\\');
				buf.append('Z');
				break;
			default:
				buf.append(c); 	
			}
		}
		if (addQuotes) {
			buf.append('\'');
		}
		return buf.toString();
	}
	// Reports whether any of the first n characters is one that escapeSql rewrites. It stops at
	// the first hit. An n larger than the string length throws StringIndexOutOfBoundsException.
	public static boolean isEscapeNeededForString(String sql, int n) {
		boolean needsHexEscape = false;
		for (int i = 0; i < n; ++i) {
			char c = sql.charAt(i);
			switch (c) {
			case 0:
				needsHexEscape = true;
				break;
			case '\n':
				needsHexEscape = true;
				break;
			case '\r':
				needsHexEscape = true;
				break;
			case '\\':
				needsHexEscape = true;
				break;
			case '\'':
				needsHexEscape = true;
				break;
			case '"':
				needsHexEscape = true;
				break;
			case '\032':
				needsHexEscape = true;
				break;
			}

			// needsHexEscape only ever turns true, so breaking here stops the scan as soon as the
			// answer is known.
			if (needsHexEscape == true) {
				break;
			}
		}
		return needsHexEscape;
	}

	// Creates the keyed pool and parses the database configuration, unless ConfInfo.hasParse is
	// already set. It is synchronized on the class, the same lock as getDockerTableId and
	// insertDYInfo.
	public static synchronized void initAllStatic() {
		// When the configuration is already parsed the pool is not created again here, and pool
		// keeps whatever value it already had.
		if(ConfInfo.hasParse) {
			return ;
		}
		ConfInfo ci = new ConfInfo();
		// The pool is built from a fresh ConfInfo before parseConfDB runs; if parsing then fails,
		// the error is logged and printed but the pool stays assigned.
		pool = new KeyedObPoolFactory(ci).createPool();
		try {
			ConfInfo.parseConfDB();
			ConfInfo.initMySelf();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			e.printStackTrace();
			System.out.println("parseConfDB Exc " + e.getMessage());
		}
	}
	// Class name to field metadata, read by AddObjData and defultValue. It is a plain HashMap, so
	// concurrent writers need their own locking.
	public static Map<String, HashMap<String, ClassInfo>> classInfoMap = new HashMap<String, HashMap<String, ClassInfo>>();
	// Logger passed to every LogUtil call in this class.
	public static Logger SKIP_Logger = LoggerFactory.getLogger("ZDesk");
	// Shared keyed connection pool. While it is null, getConnectionOutS returns null and both
	// release methods do nothing.
	public static KeyedObjPool	pool;
	// Set after the first initialisation. The synchronized initAllStatic guards against parsing
	// twice through ConfInfo.hasParse.
	public static volatile boolean	hasInitStatic	= false;
	// Table name to column metadata filled by getTableClassInfoFromDB; nothing in this class
	// removes entries, so column changes made at runtime are not seen until restart.
	public static ConcurrentHashMap<String, HashMap<String, ClassInfo>> allDBClassInfo = new ConcurrentHashMap<String, HashMap<String, ClassInfo>>();
	static {
		// Runs when the class is initialised, after the field initialisers declared above it in
		// source order. That order makes SKIP_Logger set before initAllStatic may log through it;
		// moving this block above those declarations would leave them null during initialisation.
		if (!hasInitStatic) {
			initAllStatic();
			hasInitStatic = true;
		}
	}
	

	
	// Returns the query result as <table id="..."> with one <item col="value" .../> per row,
	// optionally inside an XML declaration and <datasets>. TIMESTAMP and DATETIME columns are
	// formatted as yyyy-MM-dd HH:mm:ss, null ones as an empty string, and other nulls as the text
	// "null". If the query fails, the markup built so far is still closed and returned, so callers
	// cannot tell an error from an empty result.
	public static String easyQueryXml2(String sql, String dbId,String id, boolean withHead,
			String encode,String encodeMode) throws Exception {
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// The declared encoding defaults to GBK; the caller must write the returned text out in
		// that same encoding.
		if (withHead) {
			if(encode == null)
				encode = "GBK";
			sb.append("<?xml version=\"1.0\" encoding=\""+encode+"\"?>");
			sb.append("<datasets>");
		}
		sb.append("<table id=\""+id+"\">");
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			int columnCount = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				sb.append("<item ");
				for (int i = 0; i < columnCount; i++) {
					String fieldName = rs.getMetaData().getColumnName(i + 1);
					String fieldType = rs.getMetaData().getColumnTypeName(
							i + 1);
					Object orgObj = rs.getObject(i+1);
					// The type-name check ignores case here, unlike queryMap, which compares type
					// names case-sensitively.
					if (fieldType != null && fieldType.length() > 0
							&& ("TIMESTAMP".equalsIgnoreCase(fieldType) || "DATETIME".equalsIgnoreCase(fieldType))) {
						SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
						if (orgObj != null) {
							orgObj = sdf.format(orgObj);
						} else {
							orgObj = "";
						}
					}

					sb.append(fieldName);
					sb.append("=");
					sb.append("\"");
					// encodeMode "encode" passes values through Utility.encodeStr, and anything
					// else through Utility.htmlEncode. Column names and the id attribute are
					// inserted as they are.
					if(encodeMode != null && encodeMode.equals("encode")){
						sb.append(Utility.encodeStr(String.valueOf(orgObj)));
					}else{
						sb.append(Utility.htmlEncode(String.valueOf(orgObj)));
					}
					sb.append("\" ");
				}
				sb.append(" />");
			}
		} catch (Exception e) {
			LogUtil.error("error in easyQueryXml2 sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			releaseConnectionOutS(dbId, con);

		}

		sb.append("</table>");
		if (withHead){
			sb.append("</datasets>");
		}

		return sb.toString();
	}
	// Like easyQueryXml2, but the columns come from getTableClassInfoFromDB(dbId, id), so id must
	// be a table name. The attribute order follows HashMap iteration, not the order of the query's
	// columns. Table columns that the query does not return are skipped.
	public static String easyQueryXml(String sql, String dbId,String id, boolean withHead,String encode) throws Exception {
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The metadata lookup borrows and returns its own connection before the query's connection
		// is taken.
		HashMap<String, ClassInfo> infos = getTableClassInfoFromDB(dbId, id);
		if (withHead) {
			if(encode == null)
				encode = "GBK";
			sb.append("<?xml version=\"1.0\" encoding=\""+encode+"\"?>");
			sb.append("<datasets>");
		}
		sb.append("<table id=\""+id+"\">");
		ClassInfo cInfo;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				sb.append("<item ");
				// valueType here holds the SQL TYPE_NAME from the metadata, so the TIMESTAMP and
				// DATETIME check works on database type names.
				for (Map.Entry<String, ClassInfo> entry : infos.entrySet()) {
					cInfo = entry.getValue();
					String fieldName = cInfo.fieldName;
					Object fieldValue = null;
					try {
						// getObject by label throws for a table column that the query did not
						// select; the column is then left out of this item.
						fieldValue = rs.getObject(fieldName);
					} catch (Exception e) {
						continue;
					}
					
					if (cInfo.valueType != null && cInfo.valueType.length() > 0
							&& ("TIMESTAMP".equalsIgnoreCase(cInfo.valueType) || "DATETIME".equalsIgnoreCase(cInfo.valueType))) {
						SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
						if (fieldValue != null) {
							fieldValue = sdf.format(fieldValue);
						} else {
							fieldValue = "";
						}
					}
					
					sb.append(fieldName);
					sb.append("=");
					sb.append("\"");
					sb.append(Utility.htmlEncode(String.valueOf(fieldValue)));
					sb.append("\" ");
				}
				sb.append(" />");
			}
		} catch (Exception e) {
			LogUtil.error("error in easyQueryXml sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			releaseConnectionOutS(dbId, con);

		}
		sb.append("</table>");
		if (withHead){
			sb.append("</datasets>");
		}
		return sb.toString();
	}

	// JSON version of easyQueryXml. With withHead the result is {"retcode":0,"Items":[...]};
	// without it, just the comma-separated row objects. Every value goes through
	// JsonUtils.quote(String.valueOf(...)), so numbers become JSON strings and SQL NULL becomes
	// the string "null".
	public static String easyQueryJSON(String sql, String dbId, String id, boolean withHead, String encode) throws Exception {
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, ClassInfo> infos = getTableClassInfoFromDB(dbId, id);
		if (withHead) {
			sb.append("{\"retcode\":0,\"Items\":[");
		}
		ClassInfo cInfo;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			boolean firstTimes = true;
			while (rs.next()) {
				if (firstTimes) {
					sb.append("{ ");
					firstTimes = false;
				} else {
					sb.append(",{ ");
				}
				
				// The comma is written only in front of a field that is actually emitted, so
				// skipped columns leave no stray separators.
				boolean firstItem = true;
				for (Map.Entry<String, ClassInfo> entry : infos.entrySet()) {
					cInfo = entry.getValue();
					String fieldName = cInfo.fieldName;
					Object fieldValue = null;
					try {
						fieldValue = rs.getObject(fieldName);
					} catch (Exception e) {
						continue;
					}
					if (firstItem) {
						firstItem = false;
					} else {
						sb.append(",");
					}
					
					if (cInfo.valueType != null && cInfo.valueType.length() > 0
							&& ("TIMESTAMP".equalsIgnoreCase(cInfo.valueType) || "DATETIME".equalsIgnoreCase(cInfo.valueType))) {
						SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
						if (fieldValue != null) {
							fieldValue = sdf.format(fieldValue);
						} else {
							fieldValue = "";
						}
					}
					
					sb.append("\"");
					sb.append(fieldName);
					sb.append("\":");
					// Example: a row with id 7 and a null name gives { "id":"7","name":"null" },
					// with the field order depending on the metadata map.
					sb.append(JsonUtils.quote(String.valueOf(fieldValue)));
				}
				sb.append(" }");
			}
		} catch (Exception e) {
			LogUtil.error("error in easyQueryXml sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			releaseConnectionOutS(dbId, con);

		}
		if (withHead) {
			sb.append("]}");
		}
		return sb.toString();
	}

	// Builds a JSON array of row objects, with the columns taken from table id's metadata as in
	// easyQueryJSON. With a writer, rows are streamed from the server and the text is written in
	// chunks, and the returned string is empty. Without a writer, the whole array is returned. If
	// the query fails part way, the closing "]" is not added.
	public static String queryJsonStr(String sql, String dbId,String id,PrintWriter writer) throws Exception {
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		// The metadata lookup finishes and releases its own connection before the query
		// connection, which may be streaming, is borrowed.
		HashMap<String, ClassInfo> infos = getTableClassInfoFromDB(dbId, id);
		
		ClassInfo cInfo;
		String fieldName ;
		sb.append("[");
		try {
			con = getConnectionOutS(dbId);
			// with a writer the rows are streamed from the server
			if(writer!=null){
				stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				stmt.setFetchSize(Integer.MIN_VALUE);
				rs = stmt.executeQuery(sql);
			}else{
				ps = con.prepareStatement(sql);
				rs = ps.executeQuery();
			}
			boolean firstTimes = true;
			int dumapSize = 0;
			while (rs.next()) {
				
				if (firstTimes) {
					firstTimes = false;
				} else {
					sb.append(",");
				}
				sb.append("{");
				
				Object fieldValue;
				boolean firstItem = true;
				for (Iterator<Map.Entry<String, ClassInfo>> it = infos.entrySet().iterator(); it.hasNext();) {
					cInfo = it.next().getValue();
					fieldName = cInfo.fieldName;
					
					fieldValue = null;
					try {
						fieldValue = rs.getObject(fieldName);
					} catch (Exception e) {
						continue;
					}
					
					if (cInfo.valueType != null && cInfo.valueType.length() > 0
							&& ("TIMESTAMP".equalsIgnoreCase(cInfo.valueType) || "DATETIME".equalsIgnoreCase(cInfo.valueType))) {
						SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
						if (fieldValue != null) {
							fieldValue = sdf.format(fieldValue);
						} else {
							fieldValue = "";
						}
					}
					
					if (!firstItem) {
						sb.append(",");
					}
					firstItem = false;
					sb.append("\"");sb.append(fieldName);sb.append("\"");sb.append(":");sb.append(JsonUtils.quote(String.valueOf(fieldValue)));
				}
				sb.append("}");
				dumapSize++;
				// A chunk is written once the counter exceeds 1000, that is, after every 1001
				// rows. The buffer is then reset, so each chunk holds the commas that separate it
				// from the rows before.
				if(writer!=null && dumapSize>1000){
					writer.write(sb.toString());
					writer.flush();
					sb = new StringBuffer();
					dumapSize = 0;
				}
			}
			sb.append("]");
			// With a writer the tail, including "]", is written and the buffer emptied, so the
			// method returns an empty string.
			if(writer!=null){
				writer.write(sb.toString());
				writer.flush();
				sb = new StringBuffer();
				dumapSize = 0;
			}
		} catch (Exception e) {
			LogUtil.error("error in queryJsonStr sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			try {
				// Only the statement kind that was opened is closed: the prepared one without a
				// writer, the streaming one with a writer.
				if (writer == null && ps != null) {
					ps.close();
					ps = null;
				}else if(stmt != null){
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			releaseConnectionOutS(dbId, con);
		}
		return sb.toString();
	}
	// Returns {"retcode":0,"Items":[...]} with every column of the query, in query order, as
	// string values. If no row was read, whether because there was no data or because of an early
	// failure, {"retcode":1,"Items":[]} is returned instead.
	public static String queryJsonStr2(String sql, String dbId,String id) throws Exception {
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		sb.append("{\"retcode\":0,\"Items\":[");
		
		boolean firstTimes = true;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			
			// The column count is read once. Names and types are fetched for each cell, which
			// repeats metadata calls on every row.
			int columnCount = rs.getMetaData().getColumnCount();
			
			while (rs.next()) {
				if (firstTimes) {
					sb.append("{ ");
					firstTimes = false;
				} else {
					sb.append(",{ ");
				}
				
				boolean firstItem = true;
				for(int i = 0 ; i < columnCount ; i ++){
					if(!firstItem){
						sb.append(",");
					}
					
					String fieldName = rs.getMetaData().getColumnName(i + 1);
					String fieldType = rs.getMetaData().getColumnTypeName(i +1);
					Object orgObj = null;
					try {
						orgObj = rs.getObject(i+1);
					} catch (Exception e) {
						continue;
					}
					if (fieldType != null && fieldType.length() > 0
							&& ("TIMESTAMP".equalsIgnoreCase(fieldType) || "DATETIME".equalsIgnoreCase(fieldType))) {
						SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
						if (orgObj != null) {
							orgObj = sdf.format(orgObj);
						} else {
							orgObj = "";
						}
					}
					
					sb.append("\"");
					sb.append(fieldName);
					sb.append("\":");
					sb.append(JsonUtils.quote(String.valueOf(orgObj)));
					firstItem = false;
				}
				sb.append("}");
			}
			sb.append("]}");
		} catch (Exception e) {
			LogUtil.error("error in queryJsonStr2 sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			releaseConnectionOutS(dbId, con);

		}
		
		// firstTimes tells whether any row was written; the closing "]}" is appended only after
		// the loop finishes normally.
		if(firstTimes == false){
			return sb.toString();
		}else{
			return "{\"retcode\":1,\"Items\":[]}";
		}
	}
	
	
	// Streams query rows as XML items to writer. The attribute list comes from the "attribute"
	// elements of confXml.pageDoc. Each value is read from the column labelled fullName +
	// processId + "." + attrName, formatted with the attribute's timeFormat if it has one, and
	// HTML-encoded. After the rows, the text from confXml.loadServQueryXml is appended and the
	// closing tags are written. The writer is not flushed or closed here.
	public static void queryXmlStream(String sql, String dbId,
			ConfXmlObj confXml, String id, boolean withHead,PrintWriter writer,String processId) throws Exception {
		Document pageDoc = confXml.pageDoc;

		StringBuffer sb = new StringBuffer();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		if (withHead) {
			sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			sb.append("<datasets>");
		}
		sb.append("<table id=\"" + id + "\">");
		// The attribute list is read before the connection is borrowed, so a configuration error
		// does not hold a connection.
		Attribute[] attr = ConfXmlObj.initAttrs(pageDoc, "attribute", false);
		try {
			con = getConnectionOutS(dbId);
			stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(Integer.MIN_VALUE);
			rs = stmt.executeQuery(sql);
			int exportCount = 0;
			while (rs.next()) {
				sb.append("<item ");
				for (int i = 0; i < attr.length; i++) {
					String fullName = attr[i].getAttrValue("fullName");
					String fullNamePre = fullName+processId;
					String attrName = attr[i].getAttrValue("attrName");
					Object objValue = null;
					try {
						// Example: fullName "t1", processId "P" and attrName "name" read the
						// column labelled "t1P.name". An attribute whose column is missing from
						// the result is skipped for that row.
						objValue = rs.getObject(fullNamePre + "." + attrName);
					} catch (Exception e) {
						continue;
					}
					String fileFormat = attr[i].getAttrValue("timeFormat");

					// timeFormat is converted with Utility.extFormatToJava and applied to
					// Timestamp values; a null value becomes an empty string.
					if (fileFormat != null && fileFormat.length() > 0) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								Utility.extFormatToJava(fileFormat));
						if (objValue != null) {
							objValue = sdf.format(objValue);
						} else {
							objValue = "";
						}
					}
					String resultValue = String.valueOf(objValue);
					if (resultValue != null) {
						resultValue = Utility.htmlEncode(resultValue);
					}

					sb.append(attrName);
					sb.append("=");
					sb.append("\"");
					sb.append(resultValue);
					sb.append("\" ");
					
				}
				sb.append(" />");
				exportCount++;
				// The buffer is written after every 1001 rows and then reset. Anything left over,
				// including the closing tags, goes out in the final write below.
				if(exportCount > 1000){
					// in the form the end of the stream is written
					writer.write(sb.toString());
					exportCount = 0;
					sb = new StringBuffer();
				}
			}
		} catch (Exception e) {
			LogUtil.error("error in queryXml sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			stmt = null;
			rs = null;
			releaseConnectionOutS(dbId, con);

		}

		
		LogUtil.debug(" loadServQueryXml 2 ", SKIP_Logger);
		// Runs after the connection has been released, so any work loadServQueryXml does is not
		// done while this connection is held.
		String retRe = confXml.loadServQueryXml();
		if (retRe != null) {
			sb.append(retRe);
		}

		sb.append("</table>");
		if (withHead) {
			sb.append("</datasets>");
		}
		
		Utility.encodeStr(sb.toString());
		writer.write(sb.toString());
		
	}
	
	
	// Non-streaming version of queryXmlStream that returns the whole text. The optional params are
	// bound in order as strings to the statement's placeholders.
	public static String queryXml(String sql, String dbId,
			ConfXmlObj confXml, String id, boolean withHead,String processId, String... params) throws Exception {
		Document pageDoc = confXml.pageDoc;
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		if (withHead) {
			sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			sb.append("<datasets>");
		}
		sb.append("<table id=\"" + id + "\">");
		Attribute[] attr = ConfXmlObj.initAttrs(pageDoc, "attribute", false);
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql.toString());
			// Each parameter is bound with setString, so the database converts types when
			// comparing; the number of params must match the placeholders.
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				sb.append("<item ");
				for (int i = 0; i < attr.length; i++) {
					String fullName = attr[i].getAttrValue("fullName");
					String fullNamePre = fullName+processId;
					String attrName = attr[i].getAttrValue("attrName");
					Object objValue = null;
					try {
						objValue = rs.getObject(fullNamePre + "." + attrName);
					} catch (Exception e) {
						continue;
					}
					String fileFormat = attr[i].getAttrValue("timeFormat");

					if (fileFormat != null && fileFormat.length() > 0) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								Utility.extFormatToJava(fileFormat));
						if (objValue != null) {
							objValue = sdf.format(objValue);
						} else {
							objValue = "";
						}
					}

					sb.append(attrName);
					sb.append("=");
					sb.append("\"");
					sb.append(Utility.htmlEncode(String.valueOf(objValue)));
					sb.append("\" ");

				}
				sb.append(" />");
			}
		} catch (Exception e) {
			LogUtil.error("error in queryXml sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			ps = null;
			rs = null;
			releaseConnectionOutS(dbId, con);

		}

		
		LogUtil.debug(" loadServQueryXml ", SKIP_Logger);
		String retRe = confXml.loadServQueryXml();
		if (retRe != null) {
			sb.append(retRe);
		}

		sb.append("</table>");
		if (withHead) {
			sb.append("</datasets>");
		}

		return sb.toString();
	}

	// Returns the values of idColumn as a map from each value to itself, used as a set. Duplicates
	// collapse into one entry, and SQL NULL values end up under a null key. Exceptions reach the
	// caller, and the connection is released in finally.
	public static HashMap<String, String> queryFilterMap(String sql, String dbId, String idColumn) throws SQLException {
		HashMap<String, String> filters = new HashMap<String, String>();
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		con = getConnectionOutS(dbId);
		try {
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				String ele = rs.getString(idColumn);
				// rs.getString reads by column label, so idColumn must match the label in the
				// query, including any alias.
				filters.put(ele, ele);
			}
		} finally {
			releaseResultSet(rs);
			releaseStatement(ps);
			releaseConnectionOutS(dbId, con);
		}
		return filters;
	}
	// Returns every row as a map from column name to string, keeping only rows accepted by every
	// DataFilter. TIMESTAMP and DATETIME columns go through DateUtil.convertTimeSampToString,
	// other columns through getString. Empty sql or dbName returns an empty list. Exceptions reach
	// the caller.
	public static List queryMap(String sql, String dbName, HashMap<String, DataFilter> dataFilters) throws Exception {
		List result = new ArrayList();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, String> map = null;
		LogUtil.debug("queryMap sql:" + sql.toString(), SKIP_Logger);
		if (sql != null && sql.length() > 0 && dbName != null && dbName.length() > 0) {
			con = getConnectionOutS(dbName);
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				map = new HashMap<String, String>();
				int columnCount = rs.getMetaData().getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					String fieldName = rs.getMetaData().getColumnName(i + 1);
					String fieldType = rs.getMetaData().getColumnTypeName(i + 1);
					String fieldValue = "";
					// Type names are compared case-sensitively here, so only the exact upper-case
					// names take the date path.
					if ("TIMESTAMP".equals(fieldType)) {
						fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
					} else if ("DATETIME".equals(fieldType)) {
						fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
					} else {
						fieldValue = rs.getString(i + 1);
					}

					map.put(fieldName, fieldValue);
				}
				// a row is kept only when every filter accepts it
				boolean isPass = true;
				if(dataFilters != null){
					for(Map.Entry<String, DataFilter> filter : dataFilters.entrySet()){
						if(!filter.getValue().doFilterForMap(map)){
							isPass = false;
							break;
						}
					}
				}
				
				if(isPass){
					result.add(map);
				}
			}
		}

		// Reached only when no exception was thrown above.
		releaseResultSetAndStatement(rs, ps);
		map = null;
		ps = null;
		if (con != null) {
			releaseConnectionOutS(dbName, con);
		}
		return result;
	}
	// Same row-to-map conversion without filters. Column names and types are read once, on the
	// first row, and reused for later rows. Failures are logged and the rows gathered so far are
	// returned.
	public static List queryMap(String sql, String dbName) throws Exception {
		List result = new ArrayList();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> map = null;
		LogUtil.debug("queryMap sql:" + sql.toString(), SKIP_Logger);
		if (sql != null && sql.length() > 0 && dbName != null && dbName.length() > 0) {
			try{
				con = getConnectionOutS(dbName);
				ps = con.prepareStatement(sql.toString());
				rs = ps.executeQuery();
				boolean isGetColumnName = false;
				String[] columnName = null;
				String[] columnType = null;
				while (rs.next()) {
					map = new HashMap<String, String>();
					int columnCount = rs.getMetaData().getColumnCount();
					// Every row of one result set has the same columns, so caching the names from
					// the first row is enough.
					if(!isGetColumnName){
						columnName = new String[columnCount];
						columnType = new String[columnCount];
					}
					for (int i = 0; i < columnCount; i++) {
						if(!isGetColumnName){
							columnName[i] = rs.getMetaData().getColumnName(i + 1);
							columnType[i] = rs.getMetaData().getColumnTypeName(i + 1);
						}
						String fieldValue = "";
						if ("TIMESTAMP".equals(columnType[i])) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else if ("DATETIME".equals(columnType[i])) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else {
							fieldValue = rs.getString(i + 1);
						}
	
						map.put(columnName[i], fieldValue);
					}
					if(!isGetColumnName){
						isGetColumnName = true;
					}
					result.add(map);
				}
			
			}catch(Exception e){
				// Errors are printed to standard error and logged, then swallowed; the caller gets
				// the partial list.
				e.printStackTrace();
				LogUtil.error(e, SKIP_Logger);
			}finally {
				releaseResultSetAndStatement(rs, ps);
				map = null;
				ps = null;
				if (con != null) {
					releaseConnectionOutS(dbName, con);
				}
			}
			
		}
		return result;
	}
// Same as queryMap(sql, dbName), but the connection key is chosen by the three-argument
// getConnectionOutS and the connection is released under a null key.
public static List queryMap(String sql, String dbName, String distriTraceID, String distriDbName) throws Exception {
		
		List result = new ArrayList();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> map = null;
		LogUtil.debug("queryMap sql:" + sql.toString(), SKIP_Logger);
		if (sql != null && sql.length() > 0 && dbName != null && dbName.length() > 0) {
			try{
				// With distriDBName and distriTraceID empty, the key falls back to dbName or the
				// getMyMemDBId replacement.
				con = getConnectionOutS(dbName, distriTraceID, distriDbName);
				ps = con.prepareStatement(sql.toString());
				rs = ps.executeQuery();
				boolean isGetColumnName = false;
				String[] columnName = null;
				String[] columnType = null;
				while (rs.next()) {
					map = new HashMap<String, String>();
					int columnCount = rs.getMetaData().getColumnCount();
					if(!isGetColumnName){
						columnName = new String[columnCount];
						columnType = new String[columnCount];
					}
					for (int i = 0; i < columnCount; i++) {
						if(!isGetColumnName){
							columnName[i] = rs.getMetaData().getColumnName(i + 1);
							columnType[i] = rs.getMetaData().getColumnTypeName(i + 1);
						}
						String fieldValue = "";
						if ("TIMESTAMP".equals(columnType[i])) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else if ("DATETIME".equals(columnType[i])) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else {
							fieldValue = rs.getString(i + 1);
						}
	
						map.put(columnName[i], fieldValue);
					}
					if(!isGetColumnName){
						isGetColumnName = true;
					}
					result.add(map);
				}
			
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.error(e, SKIP_Logger);
			}finally {
				releaseResultSetAndStatement(rs, ps);
				map = null;
				ps = null;
				if (con != null) {
					releaseConnectionOutS(con);
				}
			}
			
		}
		return result;
	}
	// Runs a parameterised query and converts only the first row. Integer reads column 1 with
	// getInt, String reads column 1 with getString, and Map or HashMap holds every column as text.
	// No rows, an unsupported type, or any error gives null. Parameters are bound with setObject
	// in order.
	public static <T> T queryObject(String sql,List<String> params,Class<T> type,String dbId) throws Exception{
		T o = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql);
			// An empty or null list binds nothing, so the SQL must then have no placeholders.
			if(params!=null&&!params.isEmpty()){
				int index = 1;
				for(int i=0;i<params.size();i++){
					ps.setObject(index++, params.get(i));
				}
			}
			LogUtil.debug("queryMap sql:" + sql.toString() + " param : "+params, SKIP_Logger);


			rs = ps.executeQuery();
			int columnCount = rs.getMetaData().getColumnCount();
			// Further rows are ignored; the query is not limited to one row here.
			if (rs.next()) {
				if (type.getName().equals("java.lang.Integer")) {
					// getInt returns 0 for SQL NULL, so a NULL value and a real 0 look the same.
					o = (T) new Integer(rs.getInt(1));
				} else if(type.getName().equals("java.lang.String")) {
					// A NULL column makes new String(null) throw NullPointerException; the catch
					// logs it and null is returned.
					o = (T) new String(rs.getString(1));
				}else if(type.getName().equals("java.util.Map")||type.getName().equals("java.util.HashMap")){
					Map<String,String> obj = new HashMap<String,String>();
					columnCount = rs.getMetaData().getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String fieldName = rs.getMetaData().getColumnName(i + 1);
						String fieldType = rs.getMetaData().getColumnTypeName(i+1);
						String fieldValue = "";
						if("TIMESTAMP".equals(fieldType)){
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i+1));
						}else if("DATETIME".equals(fieldType)){
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i+1));
						}else {
							fieldValue = rs.getString(i+1);
						}
						obj.put(fieldName, fieldValue);
					}
					o = (T) obj;
				}else {
					// Thrown inside the try, so the catch below logs it and the caller receives
					// null rather than the exception.
					throw new Exception("不支持该返回值类型："+type.getName());
				}
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseResultSetAndStatement(rs, ps);
			ps = null;
			rs = null;
			if (con != null) {
				releaseConnectionOutS(dbId, con);
			}
		}
		return o;
	}
	// Same as queryObject(sql, params, type, dbId), but the connection key is chosen by the
	// three-argument getConnectionOutS.
	public static <T> T queryObject(String sql,List<String> params,Class<T> type,String dbId, String distriTraceID, String distriDbName) throws Exception{
		T o = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The same key priority as every three-argument borrow: distriDBName, then trace id,
			// then the getMyMemDBId replacement or dbId.
			con = getConnectionOutS(dbId, distriTraceID, distriDbName);
			ps = con.prepareStatement(sql);
			if(params!=null&&!params.isEmpty()){
				int index = 1;
				for(int i=0;i<params.size();i++){
					ps.setObject(index++, params.get(i));
				}
			}
			LogUtil.debug("queryMap sql:" + sql.toString() + " param : "+params, SKIP_Logger);


			rs = ps.executeQuery();
			int columnCount = rs.getMetaData().getColumnCount();
			if (rs.next()) {
				if (type.getName().equals("java.lang.Integer")) {
					o = (T) new Integer(rs.getInt(1));
				} else if(type.getName().equals("java.lang.String")) {
					o = (T) new String(rs.getString(1));
				}else if(type.getName().equals("java.util.Map")||type.getName().equals("java.util.HashMap")){
					Map<String,String> obj = new HashMap<String,String>();
					columnCount = rs.getMetaData().getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String fieldName = rs.getMetaData().getColumnName(i + 1);
						String fieldType = rs.getMetaData().getColumnTypeName(i+1);
						String fieldValue = "";
						if("TIMESTAMP".equals(fieldType)){
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i+1));
						}else if("DATETIME".equals(fieldType)){
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i+1));
						}else {
							fieldValue = rs.getString(i+1);
						}
						obj.put(fieldName, fieldValue);
					}
					o = (T) obj;
				}else {
					throw new Exception("不支持该返回值类型："+type.getName());
				}
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseResultSetAndStatement(rs, ps);
			ps = null;
			rs = null;
			if (con != null) {
				// Released under a null key, matching the other three-argument borrows.
				releaseConnectionOutS(con);
			}
		}
		return o;
	}
	// Binds params as strings in order and returns every row as a map from column name to string.
	// It returns null, not an empty list, when sql or dbName is null or empty. Failures are logged
	// and the partial list is returned.
	public static List<Map> queryMap(String sql, String[] params, String dbName) throws Exception {
		List result = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> map = null;
		// The null result for bad arguments differs from the List<String> overload, which returns
		// an empty list.
		if (sql != null && !"".equals(sql) && dbName != null && !"".equals(dbName)) {
			try {
				result = new ArrayList();
				con = getConnectionOutS(dbName);
				ps = con.prepareStatement(sql.toString());
				
				int index = 1;
				String temp = "";
				if(params != null && params.length>0){
					for(int i=0;i<params.length;i++){
						// The parameter values are also joined into temp only for the debug log
						// line.
						ps.setString(index++, params[i]);
						temp += params[i]+",";
					}
				}
				LogUtil.debug("queryMap sql:" + sql.toString() + " param : "+temp, SKIP_Logger);

				rs = ps.executeQuery();
				while (rs.next()) {
					map = new HashMap<String, String>();
					int columnCount = rs.getMetaData().getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String fieldName = rs.getMetaData().getColumnName(i + 1);
						String fieldType = rs.getMetaData().getColumnTypeName(i + 1);
						String fieldValue = "";
						if ("TIMESTAMP".equals(fieldType)) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else if ("DATETIME".equals(fieldType)) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else {
							fieldValue = rs.getString(i + 1);
						}

						map.put(fieldName, fieldValue);
					}
					result.add(map);
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			} finally {
				releaseResultSetAndStatement(rs, ps);
				map = null;
				ps = null;
				if (con != null) {
					releaseConnectionOutS(dbName, con);
				}
			}
		}
		// result is created inside the check, so a list is returned whenever the SQL actually ran,
		// even if it failed.
		return result;
	}
	
	// Same as queryMap(sql, String[], dbName), but the connection key is chosen by the
	// three-argument getConnectionOutS and the connection is released under a null key.
	public static List<Map> queryMap(String sql, String[] params, String dbName, String distriTraceID, String distriDbName) throws Exception {
		List result = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> map = null;
		if (sql != null && !"".equals(sql) && dbName != null && !"".equals(dbName)) {
			try {
				result = new ArrayList();
				con = getConnectionOutS(dbName, distriTraceID, distriDbName);
				ps = con.prepareStatement(sql.toString());
				
				int index = 1;
				String temp = "";
				if(params != null && params.length>0){
					for(int i=0;i<params.length;i++){
						ps.setString(index++, params[i]);
						temp += params[i]+",";
					}
				}
				LogUtil.debug("queryMap sql:" + sql.toString() + " param : "+temp, SKIP_Logger);

				rs = ps.executeQuery();
				while (rs.next()) {
					map = new HashMap<String, String>();
					int columnCount = rs.getMetaData().getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String fieldName = rs.getMetaData().getColumnName(i + 1);
						String fieldType = rs.getMetaData().getColumnTypeName(i + 1);
						String fieldValue = "";
						if ("TIMESTAMP".equals(fieldType)) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else if ("DATETIME".equals(fieldType)) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else {
							fieldValue = rs.getString(i + 1);
						}

						map.put(fieldName, fieldValue);
					}
					result.add(map);
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			} finally {
				releaseResultSetAndStatement(rs, ps);
				map = null;
				ps = null;
				if (con != null) {
					releaseConnectionOutS(con);
				}
			}
		}
		return result;
	}
	
	// Converts the list to an array and delegates. A null params list returns an empty list here,
	// whereas the array overload accepts null parameters.
	public static List<Map> queryMap(String sql, List<String> params, String dbName, String distriTraceID, String distriDbName) throws Exception{
		List result = new ArrayList();
		// Also returns an empty list for null or empty SQL, whereas the array overload returns
		// null in that case.
		if(!(sql != null&&sql.length()>0&&params!=null)){
			return result;
		}
		return queryMap(sql,params.toArray(new String[params.size()]),dbName,distriTraceID,distriDbName);
	}
	
	// Single-key counterpart of the overload above, with the same empty-list results for null
	// params or empty SQL.
	public static List<Map> queryMap(String sql, List<String> params, String dbName) throws Exception{
		List result = new ArrayList();
		if(!(sql != null&&sql.length()>0&&params!=null)){
			return result;
		}
		return queryMap(sql,params.toArray(new String[params.size()]),dbName);
	}
	
	
	// Runs one parameterised update with every value bound as a string. The exception is held
	// until the statement and connection are released, then rethrown. Null or empty sql or dbName
	// does nothing.
	public static void updateForPrepared(String sql,String[] params,String dbName) throws Exception{
		PreparedStatement ps = null;
		Connection con = null;
		Exception exception = null;
		if (sql != null && !"".equals(sql)&&dbName!=null&&!"".equals(dbName)){
			try {
				con = getConnectionOutS(dbName);
				ps = con.prepareStatement(sql.toString());
				int index = 1;
				String temp = "";
				if(params!=null&&params.length>0){
					for(int i=0;i<params.length;i++){
						ps.setString(index++, params[i]);
						temp += params[i]+",";
					}
				}
				LogUtil.debug("updateForPrepared sql:" + sql.toString() + " param : "+temp, SKIP_Logger);
				ps.executeUpdate();
			} catch (Exception e) {
				// The exception is held rather than thrown at once, so the finally block releases
				// the resources before the caller sees it.
				exception = e;
			} finally {
				releaseStatement(ps);
				ps = null;
				if(con != null){
					releaseConnectionOutS(dbName, con);
				}
				
			}
		}
		// Throwing after the finally means the caller sees the original failure with the
		// connection already back in the pool.
		if(exception!=null){
			throw exception;
		}
	}
	
	// Like updateForPrepared(sql, params, dbName), but it can run on the caller's connection con_
	// and returns the connection used. needReleaseTRS commits when auto-commit is off, and
	// needRelease returns the connection to the pool. A failure is rethrown with no rollback
	// issued here. Null or empty sql or dbName returns null, even when con_ was given.
	public static Connection updateForPrepared(String sql,String[] params,String dbName,Connection con_,boolean needReleaseTRS,boolean needRelease) throws Exception{
		PreparedStatement ps = null;
		Connection con = null;
		Exception exception = null;
		if (sql != null && !"".equals(sql)&&dbName!=null&&!"".equals(dbName)){
			try {
				// With con_ given, it is used as is; no ping and no key replacement apply.
				if(con_ == null){
					con = getConnectionOutS(dbName);
				}else{
					con = con_;
				}
				ps = con.prepareStatement(sql.toString());
				int index = 1;
				String temp = "";
				if(params!=null&&params.length>0){
					for(int i=0;i<params.length;i++){
						ps.setString(index++, params[i]);
						temp += params[i]+",";
					}
				}
				LogUtil.debug("updateForPrepared sql:" + sql.toString() + " param : "+temp, SKIP_Logger);
				ps.executeUpdate();
				// Commits only when the caller asks and the connection is in manual-commit mode;
				// with auto-commit on, the statement is already committed.
				if(needReleaseTRS&&!con.getAutoCommit()) {
					con.commit();
				}
			} catch (Exception e) {
				exception = e;
			} finally {
				releaseStatement(ps);
				ps = null;
				// With needRelease false the connection stays open and belongs to the caller, who
				// gets it back as the return value.
				if(con != null &&needRelease){
					releaseConnectionOutS(dbName, con);
				}
				
			}
		}
		if(exception!=null){
			throw exception;
		}
		// Returns the connection used so the caller can pass it to the next call in the same
		// transaction.
		return con;
	}
	
	// List-parameter version: an empty or null list runs the SQL without parameters, and null or
	// empty SQL does nothing.
	public static void updateForPrepared(String sql,List<String> params,String queryDBId) throws Exception{
		LogUtil.debug("updateForPrepared sql:" + sql.toString(), SKIP_Logger);
		if(sql != null&&sql.length()>0){
			// The no-parameter branch passes an empty array down to the same array overload.
			if(params!=null&&params.size()>0){
				updateForPrepared(sql, params.toArray(new String[params.size()]),queryDBId);
			}else{
				updateForPrepared(sql,queryDBId);
			}
		}
	}
	
	// List-parameter version of the connection-passing overload; it returns the connection that
	// was used, or con_ unchanged when sql is empty.
	public static Connection updateForPrepared(String sql,List<String> params,String queryDBId,Connection con_,boolean needReleaseTRS,boolean needRelease) throws Exception{
		LogUtil.debug("updateForPrepared sql:" + sql.toString(), SKIP_Logger);
		if(sql != null&&sql.length()>0){
			if(params!=null&&params.size()>0){
				con_ = updateForPrepared(sql, params.toArray(new String[params.size()]),queryDBId,con_,needReleaseTRS,needRelease);
			}else{
				con_ = updateForPrepared(sql,queryDBId,con_,needReleaseTRS,needRelease);
			}
		}
		return con_;
	}
	
	// Runs the SQL without parameters on the given or a borrowed connection, with the same commit
	// and release flags.
	public static Connection updateForPrepared(String sql,String queryDBId,Connection con_,boolean needReleaseTRS,boolean needRelease) throws Exception{
		return updateForPrepared(sql,new String[]{},queryDBId,con_,needReleaseTRS,needRelease);
	}
	
	// Runs a parameterless update on a borrowed connection and rethrows any failure.
	public static void updateForPrepared(String sql,String queryDBId) throws Exception{
		updateForPrepared(sql,new String[]{},queryDBId);
	}
	
	// Returns each cell as <object name="column" value="text" /> inside <objects>, with all rows
	// flattened into one list. Values are written as plain String.valueOf text, unlike the other
	// XML builders, which pass them through Utility.htmlEncode. Each call logs the SQL at warn
	// level.
	public static String queryNVXml(String sql, String dbId, boolean withHead)
			throws Exception {
		LogUtil.warn("dbID:"+dbId+" sql:"+sql, SKIP_Logger);
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		if (withHead) {
			sb.append("<?xml version=\"1.0\" encoding=\"gbk\"?>");
		}
		sb.append("<objects>");
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			while (rs.next()) {
				// getColumnCount is asked again on every pass; the cells of all rows follow one
				// another with no row boundary.
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					sb.append("<object ");
					Object objValue = rs.getObject(i);
					String attrName = rsmd.getColumnName(i);
					sb.append(" name");
					sb.append("=");
					sb.append("\"");
					sb.append(attrName);
					sb.append("\"");
					sb.append(" value");
					sb.append("=");
					sb.append("\"");
					// SQL NULL is written as the text "null".
					sb.append(String.valueOf(objValue));
					sb.append("\"");

					sb.append(" />");
				}
			}
		} catch (Exception e) {
			LogUtil.error("queryNVXml sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
			rs = null;
			ps = null;
			releaseConnectionOutS(dbId, con);
		}
		sb.append("</objects>");
		return sb.toString();
	}
	
	
	// Binds recordData to the insert prepared by the caller and executes it. It binds the 21
	// common values, then 9 text-record values when isMp3 is null or "txt", or 9 call-record
	// values when it is "mp3", then colineUid if that is non-empty. The caller's SQL must have
	// exactly as many placeholders as this produces. On failure the statement is closed and the
	// exception rethrown.
	public static void setRecordData(PreparedStatement ps, RecordData recordData) throws SQLException{
		try{
			int index = 1;
			ps.setInt(index++, recordData.plan_id);
			ps.setString(index++, recordData.srn_name);
			ps.setInt(index++, recordData.channel);
			ps.setString(index++, recordData.begin_time);
			ps.setString(index++, recordData.end_time);
			ps.setString(index++, recordData.call_number);
			ps.setString(index++, recordData.caller_number);
			ps.setString(index++, recordData.phone_number);
			ps.setInt(index++, recordData.channel_state);
			ps.setInt(index++, recordData.file_exist);
			ps.setInt(index++, recordData.file_size);
			ps.setInt(index++, recordData.record_length);
			ps.setString(index++, recordData.associated_sg);
			ps.setString(index++, recordData.file_name);
			ps.setString(index++, recordData.file_location);
			ps.setString(index++, recordData.generate_time);
			ps.setString(index++, recordData.business_type);
			
			ps.setString(index++, recordData.alias1);
			ps.setString(index++, recordData.alias2);
			ps.setString(index++, recordData.alias3);
			
			// Bound as the 21st value; this flag also decides which group of values follows.
			ps.setString(index++, recordData.isMp3);
			// A null isMp3 still takes the text branch, but binds NULL into the 21st column.
			if( recordData.isMp3==null || recordData.isMp3.equals("txt")) {
				ps.setString(index++, recordData.cusName);
				ps.setString(index++, recordData.email);
				ps.setString(index++, recordData.area);
				ps.setString(index++, recordData.MYD);
				ps.setInt(index++, recordData.talkPeriod); 
				ps.setInt(index++, recordData.queuePeriod); 
				ps.setInt(index++, recordData.onceSlavCount);
				
				ps.setString(index++, recordData.ipAdresse);
				ps.setString(index++, recordData.alias6);
			}
			// Any isMp3 value other than null, "txt" or "mp3" binds only the 21 common values.
			if( recordData.isMp3!=null && recordData.isMp3.equals("mp3")) {
				ps.setString(index++, recordData.ywlx);
				ps.setString(index++, recordData.jqbdh);
				ps.setString(index++, recordData.shybdh);
				ps.setString(index++, recordData.jqtbdh);
				ps.setString(index++, recordData.shytbdh);
				ps.setString(index++, recordData.cbh);
				ps.setString(index++, recordData.dhgsd);
				ps.setString(index++, recordData.call_type);
				ps.setString(index++, recordData.ddh);
			}
			// An optional 31st value; an insert that expects it must use colineUid in the
			// placeholder count.
			if(recordData.colineUid!=null && recordData.colineUid.length()>0) {
				ps.setString(index++, recordData.colineUid);
			}
			
			ps.executeUpdate();
			LogUtil.debug("setRecordData save record end ", SKIP_Logger);
		}catch(Exception e){
			LogUtil.error(e, SKIP_Logger);
			LogUtil.error("excption in setRecordData", SKIP_Logger);
			// The statement is closed here as well as in the caller's finally; closing an already
			// closed statement has no effect in JDBC.
			if(ps!=null){
				ps.close();
				ps = null;
			}
			throw e;
		}
	}
	

	// Prefixes the identifier with "DY_". Example: "company42" gives "DY_company42", which
	// getTableId routes to time-based ids.
	public static String getDyConName(String companyIdentifier) {
		StringBuffer conName = new StringBuffer();
		conName.append("DY_") ;
		conName.append( companyIdentifier);
		return conName.toString();
	}
	
	// Stores connection settings for companyIdentifier in ConfInfo.proertiesDy under the keys
	// <id>_userName, _password, _dbip, _name, _port and _type. It is synchronized on the class.
	public	synchronized static void insertDYInfo(String userName, String password, String ip,
			String dbName, String port, String dbType,String companyIdentifier) {
		if(ConfInfo.proertiesDy == null ){
			ConfInfo.proertiesDy = new Properties();
		}
		// The first registration wins: once <id>_userName exists, later calls change nothing, even
		// with different settings.
		if(!ConfInfo.proertiesDy.containsKey(companyIdentifier+"_userName")){
			ConfInfo.proertiesDy.put(companyIdentifier+"_userName", userName);
			ConfInfo.proertiesDy.put(companyIdentifier+"_password", password);
			ConfInfo.proertiesDy.put(companyIdentifier+"_dbip", ip);
			ConfInfo.proertiesDy.put(companyIdentifier+"_name", dbName);
			ConfInfo.proertiesDy.put(companyIdentifier+"_port", port);
			ConfInfo.proertiesDy.put(companyIdentifier+"_type", dbType);
		}
		
	}
	
	// Fills format once per row with that row's values in column order, through getFormatStr, and
	// concatenates the results. Returns null when there are no rows, when nothing was produced, or
	// when the query failed, which the log records. Each call logs the format and SQL at warn
	// level.
	public static String queryFormatStr(String sql, String dbId,String format) throws Exception {
		LogUtil.warn("format:"+format+" dbID:"+dbId+" sql:"+sql, SKIP_Logger);
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			int namc = rs.getMetaData().getColumnCount();
			while(rs.next()){
				Object[] values = new Object[namc];
				for (int i = 1; i <= namc; i++) {
					values[i-1] = rs.getObject(i);
				}
				// getFormatStr returns null only when format is null, so the null check guards
				// that case alone.
				String finalStr = getFormatStr(format, values);
				if(finalStr!=null){
					sb.append(finalStr);
				}
			}
		} catch (Exception e) {
			LogUtil.error("queryFormatStr sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseResultSetAndStatement(rs, ps);
			ps = null;
			rs = null;
			releaseConnectionOutS(dbId, con);
		}
		
		// An empty result, whether from no rows or a failure, gives null rather than an empty
		// string.
		if (sb.length() > 0) {
			return sb.toString();
		} else {
			return null;
		}
		
	}
	// replaces each _ZSP_ placeholder in turn with the next value
	public static String getFormatStr(String format,Object[] values){
		String result = null;
		int i = 0;
		while(format!=null&&values!=null&&i<values.length){
			// quoteReplacement makes '$' and '\' in values appear literally. Example: format
			// "<a>_ZSP_-_ZSP_</a>" with values 1 and "x$" gives "<a>1-x$</a>". Extra placeholders
			// stay as "_ZSP_", extra values are ignored, and null values become "null".
			result = format.replaceFirst("_ZSP_", java.util.regex.Matcher.quoteReplacement(String.valueOf(values[i])));
			format = result;
			i++;
		}
		// Returns format itself, so an empty values array returns format unchanged, and null
		// values also return format.
		return format;
	}
	
	
	// Joins every cell of every row with separator, cutting off the trailing separator. Example:
	// rows (1, a) and (2, b) with "," give "1,a,2,b". Returns null for no rows or a failed query.
	public static String querySplitorStr(String sql, String dbId,String separator) throws Exception {
		LogUtil.warn("dbID:"+dbId+" sql:"+sql, SKIP_Logger);
		StringBuffer sb = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnectionOutS(dbId);
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			while(rs.next()){
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					Object o = rs.getObject(i);
					sb.append(String.valueOf(o));
					sb.append(separator);
				}
				
			}
		} catch (Exception e) {
			LogUtil.error("querySplitorStr sql:" + sql.toString(), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseResultSetAndStatement(rs, ps);
			ps = null;
			rs = null;
			releaseConnectionOutS(dbId, con);
		}
		
		if (sb.length() > 0) {
			// Cuts off exactly one trailing separator by its length, which also works for
			// multi-character separators.
			return sb.toString().substring(0,sb.toString().length()-separator.length());
		} else {
			return null;
		}
		
	}
	// Runs a parameterised query on the caller's connection, which is not released here. Every row
	// becomes a map from column name to string. The debug log records the time the query took. A
	// null or empty sql returns null.
	public static List<Map> queryMap(String sql,List lstParams,Connection con) throws Exception {
		List<Map> result = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> map = null;
		if (sql != null && !"".equals(sql) ){
			try {
				result = new ArrayList<Map>();
				ps = con.prepareStatement(sql.toString());
				
				int index = 1;
				String temp = "";
				// size() is called before the null check, so a null lstParams throws here; the
				// catch logs it and the method returns an empty list.
				int len = lstParams.size();
				if(lstParams != null && len>0){
					for(int i=0;i<len;i++){
						String val = (String)lstParams.get(i);
						ps.setString(index++, val);
						temp += val+",";
					}
				}
				LogUtil.debug("queryMap sql:" + sql.toString() + " param : "+temp, SKIP_Logger);
				// Measures only executeQuery, not the reading of rows, and logs the difference in
				// milliseconds at debug level.
				long t1 = System.currentTimeMillis();
				rs = ps.executeQuery();
				long t2 = System.currentTimeMillis();
				LogUtil.debug("TEST_START+"+(t2-t1), SKIP_Logger);
				while (rs.next()) {
					map = new HashMap<String, String>();
					int columnCount = rs.getMetaData().getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String fieldName = rs.getMetaData().getColumnName(i + 1);
						String fieldType = rs.getMetaData().getColumnTypeName(i + 1);
						String fieldValue = "";
						if ("TIMESTAMP".equals(fieldType)) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else if ("DATETIME".equals(fieldType)) {
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i + 1));
						} else {
							fieldValue = rs.getString(i + 1);
						}

						map.put(fieldName, fieldValue);
					}
					result.add(map);
				}
				LogUtil.debug("TEST_end-------", SKIP_Logger);
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}finally{
				releaseResultSetAndStatement(rs, ps);
				ps = null;
				rs = null;
			}
		}
		return result;
	}
	
	// Caller-connection version of queryObject. It has the same conversion rules and returns null
	// on no row, an unsupported type, or an error, and it leaves the connection open.
	public static <T> T queryObject(String sql,List<String> params,Class<T> type,Connection con) throws Exception{
		T o = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sql);
			if(params!=null&&!params.isEmpty()){
				int index = 1;
				for(int i=0;i<params.size();i++){
					ps.setObject(index++, params.get(i));
				}
			}
			LogUtil.debug("queryMap sql:" + sql.toString() + " param : "+params, SKIP_Logger);


			rs = ps.executeQuery();
			int columnCount = rs.getMetaData().getColumnCount();
			if (rs.next()) {
				if (type.getName().equals("java.lang.Integer")) {
					o = (T) new Integer(rs.getInt(1));
				} else if(type.getName().equals("java.lang.String")) {
					o = (T) new String(rs.getString(1));
				}else if(type.getName().equals("java.util.Map")||type.getName().equals("java.util.HashMap")){
					Map<String,String> obj = new HashMap<String,String>();
					columnCount = rs.getMetaData().getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String fieldName = rs.getMetaData().getColumnName(i + 1);
						String fieldType = rs.getMetaData().getColumnTypeName(i+1);
						String fieldValue = "";
						if("TIMESTAMP".equals(fieldType)){
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i+1));
						}else if("DATETIME".equals(fieldType)){
							fieldValue = DateUtil.convertTimeSampToString(rs.getTimestamp(i+1));
						}else {
							fieldValue = rs.getString(i+1);
						}
						obj.put(fieldName, fieldValue);
					}
					o = (T) obj;
				}else {
					throw new Exception("不支持该返回值类型："+type.getName());
				}
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseResultSetAndStatement(rs, ps);
			ps = null;
			rs = null;
		}
		return o;
	}
	

	// Runs a parameterised update on the caller's connection, binding each list element as a
	// string. The statement is closed before any failure is rethrown. There is no commit and no
	// release of the connection here.
	public static void updateForPrepared(String sql, List list,
			Connection con) throws Exception {
		PreparedStatement ps = null;
		Exception exception = null;
		if (sql != null && !"".equals(sql)) {
			try {
				ps = con.prepareStatement(sql.toString());
				String temp = "";
				int len = 0;
				if (list != null && (len = list.size()) > 0) {
					for (int i = 0; i < len; i++) {
						// The cast throws ClassCastException for a non-String element; it is held
						// and rethrown after the statement is closed.
						String obj = (String)list.get(i);
						ps.setString(i + 1, obj);
						temp += obj + ",";
					}
				}
				LogUtil.debug("updateForPrepared sql:" + sql.toString() + " param : "+temp, SKIP_Logger);
				ps.executeUpdate();
			} catch (Exception e) {
				exception = e;
			} finally {
				releaseStatement(ps);
				ps = null;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}
	
	// Closes a statement quietly. A null statement is ignored and close errors are swallowed.
	// Clearing the parameter affects only this local copy, so callers null their own references.
	public static void releaseStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {

		} finally {
			stmt = null;
			// Logs at debug level on every call, even when stmt was null.
			LogUtil.debug("已释放Statement", SKIP_Logger);
		}

	}

	// Closes a result set quietly with the same rules as releaseStatement: null is ignored and
	// close errors are swallowed.
	public static void releaseResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {

		} finally {
			rs = null;
			LogUtil.debug("已释放ResultSet", SKIP_Logger);
		}
	}

	// Closes the result set before its statement. Closing the statement first would also close the
	// result set under JDBC, but this order keeps each close explicit.
	public static void releaseResultSetAndStatement(ResultSet rs, Statement stmt) {
		releaseResultSet(rs);
		releaseStatement(stmt);
	}

}
