/*
 * Covers DAOTools' SQL helpers on the ZKM database: plain statements by database id, prepared
 * statements by id or by a held connection, and results rendered as XML, JSON or delimited text.
 * It also covers table id generation, table and bean metadata, and the return of pooled
 * connections and statements. setUp builds t_item with ids 11 and 21, t_auto with an
 * auto-increment key, t_ids holding 35 and t_many holding 1100 ids. CountingWriter, also used by
 * DataWindowTest, shows how many write calls a streamed answer took. The amount update in
 * plainSqlByDbid keeps the DataFilter result the same whichever test runs first.
 */
package com.pelvelio.db;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvelio.apps.appCommonCurd.util.PrimaryKeyBuilder;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class SqlJobsTest {
	/**
	 * Reads the JSON answers back into maps and lists.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	@BeforeClass
	public static void setUp() {
		TestDb.init();
		// The pear name carries <&> to check escaping in every output form; the amounts, 3 and 5,
		// straddle the DataFilter limit of 4.
		TestDb.exec("DROP TABLE IF EXISTS t_item", "DROP TABLE IF EXISTS t_auto", "DROP TABLE IF EXISTS t_ids",
				"CREATE TABLE t_item (id BIGINT PRIMARY KEY, name VARCHAR(50), amount INT, created DATETIME)",
				"CREATE TABLE t_auto (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50))",
				"CREATE TABLE t_ids (id BIGINT PRIMARY KEY)",
				"DROP TABLE IF EXISTS t_many", "CREATE TABLE t_many (id INT PRIMARY KEY)", "INSERT INTO t_many SELECT seq FROM seq_1_to_1100",
				"INSERT INTO t_item VALUES (11, 'apple', 3, '2024-05-01 10:00:00'), (21, 'pear<&>', 5, NULL)",
				"INSERT INTO t_ids VALUES (35)");
	}

	/** A writer that counts its writes. */
	static class CountingWriter extends PrintWriter {
		/**
		 * Only write(String) is overridden, so this counts calls of that overload alone.
		 */
		int writes;

		CountingWriter(StringWriter out) {
			super(out);
		}

		@Override
		public void write(String text) {
			writes++;
			super.write(text);
		}
	}

	private static Document xml(String text, String encoding) throws Exception {
		// The charset is a parameter because the XML answers are read back as GBK bytes.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(encoding)));
	}

	@Test
	public void plainSqlByDbid() throws Exception {
		// Rows come back as Object arrays in select-list order.
		ArrayList<Object[]> rows = DAOTools.execSelectS("SELECT id, name FROM t_item ORDER BY id", "ZKM");
		assertEquals(2, rows.size());
		assertEquals("pear<&>", rows.get(1)[1]);
		// A query on a column that doesn't exist yields an empty list rather than an exception.
		assertTrue(DAOTools.execSelectS("SELECT nothing FROM t_item", "ZKM").isEmpty());

		// The return is the affected row count, 2 here, and -1 when the statement fails.
		assertEquals(2, DAOTools.execUpdateS("UPDATE t_item SET amount = amount + 1", "ZKM"));
		assertEquals(-1, DAOTools.execUpdateS("UPDATE no_such_table SET a = 1", "ZKM"));

		ArrayList<String> two = new ArrayList<String>(Arrays.asList(
				"INSERT INTO t_auto (name) VALUES ('a')", "INSERT INTO t_auto (name) VALUES ('b')"));
		// Without the key flag a successful batch returns 0; with it the generated key of the
		// insert is returned, and an unknown database id gives -1.
		assertEquals(0, DAOTools.execBatchS(two, "ZKM"));
		ArrayList<String> one = new ArrayList<String>(Arrays.asList("INSERT INTO t_auto (name) VALUES ('c')"));
		int key = DAOTools.execBatchS(one, "ZKM", true);
		assertEquals("c", DAOTools.execSelectS("SELECT name FROM t_auto WHERE id = " + key, "ZKM").get(0)[0]);
		assertEquals(-1, DAOTools.execBatchS(one, "NoSuchDb", true));

		// The ZSP_dataId_ZSP placeholder is replaced by a new t_ids id, which is returned. A
		// duplicate key, 35 below, returns null.
		String id = DAOTools.execUpdateJsonS("INSERT INTO t_ids (id) VALUES ('ZSP_dataId_ZSP')", "ZKM", "t_ids");
		assertEquals(1, DAOTools.execSelectS("SELECT id FROM t_ids WHERE id = " + id, "ZKM").size());
		assertNull(DAOTools.execUpdateJsonS("INSERT INTO t_ids (id) VALUES (35)", "ZKM", "t_ids"));
	}

	@Test
	public void preparedSqlByDbidAndConnection() throws Exception {
		List<String> params = Arrays.asList("apple");
		// Parameters bind in list order. The DATETIME column comes back as text to the second.
		List<Map> rows = DAOTools.queryMap("SELECT name, created FROM t_item WHERE name = ?", params, "ZKM");
		assertEquals("2024-05-01 10:00:00", rows.get(0).get("created"));
		assertEquals(2, DAOTools.queryMap("SELECT * FROM t_item", "ZKM").size());

		// A single value is mapped to the requested class. With Map.class the row comes back as a
		// map with text values, for example id "21", and SQL NULL stays null.
		assertEquals(Integer.valueOf(2), DAOTools.queryObject("SELECT count(*) FROM t_item", null, Integer.class, "ZKM"));
		assertEquals("pear<&>", DAOTools.queryObject("SELECT name FROM t_item WHERE id = ?", Arrays.asList("21"), String.class, "ZKM"));
		Map one = DAOTools.queryObject("SELECT id, created FROM t_item WHERE id = 21", null, Map.class, "ZKM");
		assertEquals("21", one.get("id"));
		assertNull(one.get("created"));
		// Asked for a Long from a query that yields two rows, queryObject returns null.
		assertNull(DAOTools.queryObject("SELECT id FROM t_item", null, Long.class, "ZKM"));

		DAOTools.updateForPrepared("INSERT INTO t_auto (name) VALUES (?)", Arrays.asList("prepared"), "ZKM");
		// Unlike execUpdateS, which returns -1, updateForPrepared throws a failing statement to
		// the caller.
		try {
			DAOTools.updateForPrepared("INSERT INTO no_such_table VALUES (?)", Arrays.asList("x"), "ZKM");
			fail("a failing statement is thrown to the caller");
		} catch (Exception expected) {
		}

		// A connection taken out by hand must be given back in finally, or the pool loses it;
		// every call in between runs on that one connection.
		Connection con = DAOTools.getConnectionOutS("ZKM");
		try {
			DAOTools.updateForPrepared("UPDATE t_auto SET name = ? WHERE name = ?", Arrays.asList("held", "prepared"), con);
			assertEquals(1, DAOTools.queryMap("SELECT id FROM t_auto WHERE name = ?", Arrays.asList("held"), con).size());
			assertEquals("held", DAOTools.queryObject("SELECT name FROM t_auto WHERE name = ?", Arrays.asList("held"), String.class, con));
		} finally {
			DAOTools.releaseConnectionOutS("ZKM", con);
		}

		// The filter runs its own query, names with amount over 4, and keeps only main rows whose
		// name is among them. pear has 5 or 6 and apple 3 or 4 whichever test ran first, so only
		// pear survives. initFilter must run before the filter is used.
		DataFilter filter = new DataFilter("t_item", "SELECT name FROM t_item WHERE amount > 4", "ZKM", "name");
		filter.srcIdName = "name";
		filter.initFilter();
		HashMap<String, DataFilter> filters = new HashMap<String, DataFilter>();
		filters.put("byAmount", filter);
		List kept = DAOTools.queryMap("SELECT id, name FROM t_item", "ZKM", filters);
		assertEquals(1, kept.size());
		assertEquals("pear<&>", ((Map) kept.get(0)).get("name"));
	}

	@Test
	public void queriesAsText() throws Exception {
		String sql = "SELECT * FROM t_item ORDER BY id";
		// The <&> in pear's name is escaped in the attribute and reads back intact.
		Document doc = xml(DAOTools.easyQueryXml(sql, "ZKM", "t_item", true, null), "GBK");
		assertEquals(2, doc.getElementsByTagName("item").getLength());
		assertEquals("pear<&>", doc.getDocumentElement().getElementsByTagName("item").item(1).getAttributes().getNamedItem("name").getNodeValue());

		doc = xml(DAOTools.easyQueryXml2("SELECT id, name FROM t_item ORDER BY id", "ZKM", "t_item", true, null, "encode"), "GBK");
		// The encode option percent-encodes the value, so <&> becomes %3C%26%3E.
		assertEquals("pear%3C%26%3E", ((org.w3c.dom.Element) doc.getElementsByTagName("item").item(1)).getAttribute("name"));

		Map json = JSON.readValue(DAOTools.easyQueryJSON(sql, "ZKM", "t_item", true, null), Map.class);
		assertEquals(2, ((List) json.get("Items")).size());

		// With a null writer the JSON array is returned, each map holding only the selected
		// columns.
		List rows = JSON.readValue(DAOTools.queryJsonStr("SELECT id, name FROM t_item ORDER BY id", "ZKM", "t_item", null), List.class);
		assertEquals("apple", ((Map) rows.get(0)).get("name"));
		assertEquals(2, ((Map) rows.get(0)).size());
		StringWriter written = new StringWriter();
		// With a writer the array is written to it instead.
		DAOTools.queryJsonStr(sql, "ZKM", "t_item", new PrintWriter(written));
		assertEquals("2024-05-01 10:00:00", ((Map) JSON.readValue(written.toString(), List.class).get(0)).get("created"));
		// a long result goes out in parts
		written = new StringWriter();
		CountingWriter parts = new CountingWriter(written);
		DAOTools.queryJsonStr("SELECT id FROM t_many", "ZKM", "t_many", parts);
		assertEquals(1100, JSON.readValue(written.toString(), List.class).size());
		// 1100 rows reach the writer in two write calls.
		assertEquals(2, parts.writes);

		json = JSON.readValue(DAOTools.queryJsonStr2(sql, "ZKM", "t_item"), Map.class);
		assertEquals(2, ((List) json.get("Items")).size());
		// An empty result gives retcode 1 in place of an Items list.
		assertEquals(1, JSON.readValue(DAOTools.queryJsonStr2("SELECT * FROM t_item WHERE id < 0", "ZKM", "t_item"), Map.class).get("retcode"));

		doc = xml(DAOTools.queryNVXml("SELECT id FROM t_item ORDER BY id", "ZKM", true), "GBK");
		assertEquals(2, doc.getElementsByTagName("object").getLength());
		org.w3c.dom.Element first = (org.w3c.dom.Element) doc.getElementsByTagName("object").item(0);
		// Each object element carries a column name and its value.
		assertEquals("id=11", first.getAttribute("name") + "=" + first.getAttribute("value"));

		// Each _ZSP_ is filled with the next column, and the pattern repeats per row: 11=apple;
		// then 21=pear<&>; with no escaping.
		assertEquals("11=apple;21=pear<&>;", DAOTools.queryFormatStr("SELECT id, name FROM t_item ORDER BY id", "ZKM", "_ZSP_=_ZSP_;"));
		// A failing query gives null here; querySplitorStr below joins one column's values with
		// the separator.
		assertNull(DAOTools.queryFormatStr("SELECT nothing FROM t_item", "ZKM", "_ZSP_"));
		assertEquals("apple,pear<&>", DAOTools.querySplitorStr("SELECT name FROM t_item ORDER BY id", "ZKM", ","));
	}

	@Test
	public void tableIds() throws Exception {
		// t_item's largest id of this node (seed 1, step 10) is 21
		assertEquals("31", DAOTools.getTableId("t_item", "ZKM", null, null, null));
		// Each call steps 10 past the last id handed out: 21, then 31, then 41.
		assertEquals("41", DAOTools.getTableId("t_item", "ZKM", null, null, null));
		// t_ids has no id of this node: the next one past the largest, plus 50
		String first = DAOTools.getTableId("t_ids", "ZKM", null, null, null);
		// The new id keeps this node's ending 1 and lies above t_ids' largest, 35.
		assertEquals(1, Long.parseLong(first) % 10);
		assertTrue(Long.parseLong(first) > 35);

		// a fresh start whose first ids are for a tenant dbid
		DAOTools.baseDockerIdSeed = 0;
		// Zeroing both statics forces the next call to start over from the tenant settings.
		DAOTools.idStep = 0;
		String docker1 = DAOTools.getTableId("t_item", "DY_company9", null, null, null);
		String docker2 = DAOTools.getTableId("t_item", "DY_company9", null, null, null);
		assertNotEquals(docker1, docker2);
		assertTrue(docker1, docker1.matches("\\d+1\\d{5}"));
		// no appId in the settings: no tenant id
		DAOTools.baseDockerIdSeed = 0;
		// The removed appId goes back in finally so later id calls still find it.
		Object appId = ConfInfo.pBase.remove("appId");
		try {
			DAOTools.getDockerTableId();
			fail("an unset appId gives no id");
		} catch (Exception expected) {
			assertEquals("appId not init", expected.getMessage());
		} finally {
			ConfInfo.pBase.put("appId", appId);
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tableName", "t_auto");
		// "integer" and a null type both draw table ids 10 apart; "uuid" gives a lowercase
		// hyphenated UUID and "serial" an empty string.
		String a = PrimaryKeyBuilder.getPrimaryValue("integer", params, "ZKM");
		assertEquals(Long.parseLong(a) + 10, Long.parseLong(PrimaryKeyBuilder.getPrimaryValue(null, params, "ZKM")));
		assertTrue(PrimaryKeyBuilder.getPrimaryValue("uuid", params, "ZKM").matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals("", PrimaryKeyBuilder.getPrimaryValue("serial", params, "ZKM"));
	}

	@Test
	public void tableMetadataAndObjectHelpers() throws Exception {
		// The primary key name comes from the table metadata; a missing table gives null.
		assertEquals("id", DAOTools.getTablePKFromDB("ZKM", "t_item"));
		assertNull(DAOTools.getTablePKFromDB("ZKM", "no_such_table"));
		HashMap<String, ClassInfo> columns = DAOTools.getTableClassInfoFromDB("ZKM", "t_item");
		// Column info keeps the SQL type name and the length as text.
		assertEquals("DATETIME", columns.get("created").valueType);
		assertEquals("50", columns.get("name").fieldLen);

		// The bean's field info is put into the shared classInfoMap before AddObjData and
		// defultValue run.
		DAOTools.classInfoMap.put(RecordData.class.getName(), DAOTools.getClassInfo(RecordData.class));
		assertEquals("int", DAOTools.classInfoMap.get(RecordData.class.getName()).get("talkPeriod").valueType);
		RecordData one = new RecordData();
		one.talkPeriod = 2;
		one.srn_name = "a";
		RecordData total = new RecordData();
		total.talkPeriod = 3;
		// Numeric fields are summed into total, 2 plus 3 giving 5, and the string a fills total's
		// empty srn_name.
		new DAOTools().AddObjData(one, total);
		assertEquals(5, total.talkPeriod);
		assertEquals("a", total.srn_name);
		// A second argument of another class returns null.
		assertNull(new DAOTools().AddObjData(one, "another class"));
		// Resets each field: the int to 0 and the string to null.
		DAOTools.defultValue(total);
		assertEquals(0, total.talkPeriod);
		assertNull(total.cusName);

		// With true the text is wrapped in single quotes, and its quote, double quote and newline
		// are backslash-escaped.
		assertEquals("'it\\'s \\\"x\\\"\\n'", DAOTools.escapeSql("it's \"x\"\n", true));
		assertEquals("plain", DAOTools.escapeSql("plain", false));

		// an inner Serializable bean: only its own field is listed and reset
		DAOTools.classInfoMap.put(Saved.class.getName(), DAOTools.getClassInfo(Saved.class));
		assertEquals(java.util.Collections.singleton("amount"), DAOTools.classInfoMap.get(Saved.class.getName()).keySet());
		Saved saved = new Saved();
		DAOTools.defultValue(saved);
		// amount starts at 3 and is reset to 0.
		assertEquals(0, saved.amount);
	}

	@Test
	public void connectionsAndStatementsAreGivenBack() throws Exception {
		// Equal server counts before and after ten queries show no connection stays open.
		Object connected = TestDb.threadsConnected();
		for (int i = 0; i < 10; i++) {
			assertEquals(2, DAOTools.queryFilterMap("SELECT name FROM t_item", "ZKM", "name").size());
		}
		assertEquals(connected, TestDb.threadsConnected());

		// the pool hands out first the connection given back last: its open statements tell
		Connection con = DAOTools.getConnectionOutS("ZKM");
		// Taking a connection out and giving it straight back marks which one the pool will hand
		// out next, and lets its statement count be read as a baseline.
		DAOTools.releaseConnectionOutS("ZKM", con);
		int open = ((com.mysql.jdbc.MySQLConnection) con).getActiveStatementCount();
		final List<Object> ids = new ArrayList<Object>();
		com.pelvelio.base.Interface.CallBackInterface collect = new com.pelvelio.base.Interface.CallBackInterface() {
			// Each row's first column arrives under key "0".
			public void execute(CallBackParam row) {
				ids.add(row.params.get("0"));
			}

			public void setCriteria(String name, Object value) {
			}

			public void executeEnd(CallBackParam end) {
			}
		};
		assertEquals(2, new DAOTools().execSelect("SELECT id FROM t_item", "ZKM").size());
		DAOTools.execSelectCallBackS("SELECT id FROM t_item", "ZKM", collect, "SQL_TYPE_COMMON", "");
		new DAOTools().execSelectCallBack("SELECT id FROM t_item", "ZKM", collect, "SQL_TYPE_COMMON");
		// Two callback runs over two rows give four ids.
		assertEquals(4, ids.size());
		assertSame(con, DAOTools.getConnectionOutS("ZKM"));
		DAOTools.releaseConnectionOutS("ZKM", con);
		// Back at the baseline, so the four queries closed every statement they opened.
		assertEquals(open, ((com.mysql.jdbc.MySQLConnection) con).getActiveStatementCount());
	}

	class Saved implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * A non-static inner class; the test expects only amount in its field info.
		 */
		public long amount = 3;
	}
}
