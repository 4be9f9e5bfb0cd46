/*
 * Exercises DbidSqlsession and its MyBatis support against dbid ZKM and the curdTest namespace. It
 * covers auto-commit reads and writes, commit and rollback, and batch execution. It also covers
 * alias and statement rendering through MybaitsConfigInit and SqlHelper, and StringAllTypeHandler
 * conversions, including use from several threads at once. t_tx is created once per class, so the
 * tests share it and keep to separate id ranges.
 */
package com.pelvelio.base.core;

import static org.junit.Assert.*;

import com.pelvelio.base.core.myIbatisSupport.typeHandler.StringAllTypeHandler;
import com.pelvelio.base.core.springSupport.DbidSqlsession;
import com.pelvelio.base.core.springSupport.MybaitsConfigInit;
import com.pelvelio.base.core.utils.AppSpringUtils;
import com.pelvelio.base.core.utils.SqlHelper;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.RecordData;
import com.pelvelio.db.TestDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

public class DbidSqlsessionTest {

	@BeforeClass
	public static void setUp() {
		TestDb.init();
		// the base Spring files run MybaitsConfigInit, which loads the mapper files
		AppSpringUtils.getApplicationContext();
		TestDb.exec("DROP TABLE IF EXISTS t_tx", "CREATE TABLE t_tx (id INT PRIMARY KEY, name VARCHAR(20))");
	}

	private static Map<String, Object> item(int id, String name) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", id);
		item.put("name", name);
		return item;
	}

	/**
	 * Each call makes a fresh session on ZKM in curdTest; autoCommitMode relies on the session's
	 * default mode, since it never sets one.
	 */
	private static DbidSqlsession session() {
		DbidSqlsession session = new DbidSqlsession();
		session.setDbid("ZKM");
		session.setNamespance("curdTest");
		return session;
	}

	private static Integer count(String where) throws Exception {
		return DAOTools.queryObject("SELECT count(*) FROM t_tx WHERE " + where, null, Integer.class, "ZKM");
	}

	@Test
	public void autoCommitMode() throws Exception {
		DbidSqlsession session = session();
		assertEquals(1, session.db_insert("insertItem", item(1, "a")));
		assertEquals(1, session.db_insert("insertItem", item(2, "b")));
		// A duplicate key on insert and an unknown statement id on update both return 0 instead of
		// throwing.
		assertEquals(0, session.db_insert("insertItem", item(1, "again")));
		assertEquals(0, session.db_update("noSuchStatement", item(3, "c")));
		// countItems is compared with a direct count rather than a fixed number, because other
		// tests add rows to the same table.
		assertEquals(count("1 = 1"), session.db_selectOne("countItems"));
		Map row = session.db_selectOne("itemById", item(2, null));
		assertEquals("b", row.get("name"));
		// a single scalar parameter is the value itself
		assertEquals("b", ((Map) session.db_selectOne("itemById", 2)).get("name"));
		assertEquals(1, session.db_selectList("itemById", item(1, null)).size());
		// An unknown statement gives an empty list, not null.
		assertTrue(session.db_selectList("noSuchStatement").isEmpty());
	}

	@Test
	public void transactionModeCommitsAndRollsBack() throws Exception {
		DbidSqlsession kept = session();
		// With auto-commit off, the insert stays in the session's transaction until commit, and
		// close then gives the connection back.
		kept.setAutoCommit(false);
		assertEquals(1, kept.db_insert("insertItem", item(10, "kept")));
		kept.commit();
		kept.close();
		assertEquals(Integer.valueOf(1), count("id = 10"));
		// the connection went back once, with auto-commit on: a plain insert is seen everywhere
		assertEquals(1, DAOTools.execUpdateS("INSERT INTO t_tx VALUES (12, 'plain')", "ZKM"));
		// Two connections taken at once are distinct, and both see row 12, so the row was
		// committed and not kept in one connection's open transaction.
		Connection one = DAOTools.getConnectionOutS("ZKM");
		Connection two = DAOTools.getConnectionOutS("ZKM");
		assertNotSame(one, two);
		for (Connection con : Arrays.asList(one, two)) {
			assertEquals(Integer.valueOf(1), DAOTools.queryObject("SELECT count(*) FROM t_tx WHERE id = 12", null, Integer.class, con));
			DAOTools.releaseConnectionOutS("ZKM", con);
		}

		DbidSqlsession dropped = session();
		dropped.setAutoCommit(false);
		assertEquals(1, dropped.db_insert("insertItem", item(11, "dropped")));
		// Inside its own session the uncommitted row is visible; after rollback no other reader
		// finds it.
		assertEquals(1, dropped.db_selectList("itemById", item(11, null)).size());
		dropped.rollback();
		dropped.close();
		assertEquals(Integer.valueOf(0), count("id = 11"));
	}

	@Test
	public void batchExecute() throws Exception {
		List<Object> items = Arrays.<Object>asList(item(20, "x"), item(21, "y"));
		// batchExecute returns one update count per item, here 1 and 1.
		assertArrayEquals(new int[] { 1, 1 }, session().batchExecute("insertItem", items, "ZKM"));
		assertEquals(Integer.valueOf(2), count("id IN (20, 21)"));
		// each batch gives back the connection it took: ten kept would open more than the pool holds idle
		Object connected = TestDb.threadsConnected();
		for (int i = 0; i < 10; i++) {
			// Id 20 already exists, so each batch fails on the duplicate key and returns null
			// instead of throwing.
			assertNull(session().batchExecute("insertItem", Arrays.<Object>asList(item(20, "again")), "ZKM"));
		}
		assertEquals(connected, TestDb.threadsConnected());
	}

	@Test
	public void aliasesAndRenderedStatements() throws Exception {
		MybaitsConfigInit init = new MybaitsConfigInit();
		init.setTypeAliasesPackage("com.pelvelio.db");
		// init registers the classes of com.pelvelio.db as aliases, so the simple name RecordData
		// resolves to the class.
		init.init();
		assertEquals(RecordData.class, MybaitsConfigInit.configuration.getTypeAliasRegistry().resolveAlias("RecordData"));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tableName", "t_tx");
		params.put("primarykey", "id");
		params.put("delete_ids", new String[] { "3", "4" });
		Map sql = SqlHelper.getNamespaceSqlAndParams(MybaitsConfigInit.configuration, "commonCurd.delete", params);
		// delete_ids expands to one placeholder per id, and the ids come back as the bound
		// parameters in the same order.
		assertEquals("DELETE FROM t_tx WHERE id IN ( ? , ? )", ((String) sql.get("sql")).replaceAll("\\s+", " ").trim());
		assertEquals(Arrays.asList("3", "4"), sql.get("params"));
		// The statement's result type is read from the map under the key resutltType, as SqlHelper
		// spells it.
		assertEquals(Integer.class, SqlHelper.getNamespaceSqlAndParams(MybaitsConfigInit.configuration, "curdTest.countItems", "").get("resutltType"));

		// a mapper file that fails to parse stops init
		MybaitsConfigInit broken = new MybaitsConfigInit();
		// The mapper element is never closed, so parsing fails and init passes the failure on,
		// with a message beginning "Failed to parse mapping resource".
		broken.setMapperLocations(new Resource[] { new ByteArrayResource("<mapper namespace=\"broken\">".getBytes()) });
		try {
			broken.init();
			fail("init went on");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("Failed to parse mapping resource"));
		}
	}

	@Test
	public void stringAllTypeHandlerThroughJdbc() throws Exception {
		StringAllTypeHandler handler = new StringAllTypeHandler();
		Connection con = DAOTools.getConnectionOutS("ZKM");
		try {
			// Values of several Java types go in through the handler, and every column comes back
			// as text or null. Timestamps come back as "yyyy-MM-dd HH:mm:ss", numbers as their
			// digits, and SQL NULL as null.
			PreparedStatement ps = con.prepareStatement("SELECT ? AS s, ? AS d, ? AS i, ? AS n, CAST('2024-05-01 10:00:00' AS DATETIME) AS t, ? AS l");
			handler.setParameter(ps, 1, "text", null);
			handler.setParameter(ps, 2, Timestamp.valueOf("2024-05-02 11:00:00"), null);
			handler.setParameter(ps, 3, 5, null);
			handler.setParameter(ps, 4, null, null);
			handler.setParameter(ps, 5, 7L, null);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals("text", handler.getResult(rs, "s"));
			assertEquals("2024-05-02 11:00:00", handler.getResult(rs, "d"));
			assertEquals("5", handler.getResult(rs, 3));
			assertNull(handler.getResult(rs, "n"));
			assertEquals("2024-05-01 10:00:00", handler.getResult(rs, "t"));
			assertEquals("7", handler.getResult(rs, "l"));
			ps.close();
		} finally {
			DAOTools.releaseConnectionOutS("ZKM", con);
		}

		// threads reading times at once each get their own
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// t from 0 to 3 gives each thread a different time. text is its first 19 characters,
			// the form getResult must return.
			final Timestamp time = Timestamp.valueOf((2020 + t) + "-0" + (t + 1) + "-1" + t + " 1" + t + ":0" + t + ":00");
			final String text = time.toString().substring(0, 19);
			// The proxy answers every ResultSet call with this thread's timestamp, so getResult
			// runs without a database.
			final ResultSet times = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ResultSet.class }, (p, m, a) -> time);
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 5000; i++) {
					try {
						if (!text.equals(handler.getResult(times, "t"))) wrong.incrementAndGet();
					} catch (SQLException e) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// 4 threads times 5000 reads: a single wrong text or SQLException in any of them fails the
		// test.
		assertEquals(0, wrong.get());
	}
}
