/*
 * Runs the page-configuration data layer against the ZKM database. setUp builds t_call, t_state
 * and the security role, permission and role-map rows once for the whole class. Each test then
 * sends a parsed request document, a client element naming table t_call and client c1 followed by
 * rows elements, through ConfXmlObj. It checks either the XML answer or the table contents read
 * back with DAOTools. Tests share t_call: the save test leaves two agent a7 rows behind, while the
 * search test removes its own a9 rows. The userName and userRole fields of the built UserInfo2
 * decide what searches and menus return.
 */
package com.pelvelio.db;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataWindowTest {
	/**
	 * Page configuration directory read by the search and save calls; the menu and permission
	 * calls read MENU_PAGES instead.
	 */
	private static final String PAGES = "src/test/resources/pages";
	private static final String MENU_PAGES = "conf/pages";

	@BeforeClass
	public static void setUp() {
		// Must run before any DAOTools call, because it points start-up at conf/zdesk.properties
		// and then starts the data layer.
		TestDb.init();
		// Agent a1 owns five calls and a2 one. The DELETEs empty the security tables first so the
		// menu counts below are exact. Role lead is mapped to p1 to p5, with p3 disabled ('0'). p4
		// is a button under module m2 whose parent is m1. The doubled quote in p5 stores the id
		// and parent as chef's.
		TestDb.exec("DROP TABLE IF EXISTS t_call", "DROP TABLE IF EXISTS t_state",
				"CREATE TABLE t_call (id INT AUTO_INCREMENT PRIMARY KEY, agent VARCHAR(20), name VARCHAR(50), state INT, callTime DATETIME, roleName VARCHAR(20))",
				"CREATE TABLE t_state (label VARCHAR(20))",
				"INSERT INTO t_state VALUES ('busy'), ('idle')",
				"INSERT INTO t_call (agent, name, state, callTime, roleName) VALUES "
						+ "('a1', 'alpha', 1, '2024-03-01 08:30:00', 'lead'), ('a1', 'alpine', 2, '2024-03-02 09:00:00', 'lead'), "
						+ "('a2', 'alps', 1, '2024-03-03 10:00:00', 'lead'), ('a1', 'beta', 1, '2024-03-04 10:00:00', 'lead'), "
						+ "('a1', 'alto', 9, '2024-03-05 10:00:00', 'lead'), ('a1', 'alda', 1, '2025-01-01 10:00:00', 'lead')",
				"DELETE FROM suSecurityPermission", "DELETE FROM suSecurityRoleMapPermission", "DELETE FROM suSecurityRole",
				"INSERT INTO suSecurityRole (name) VALUES ('lead')",
				"INSERT INTO suSecurityPermission (name, attrIndex, modleId, modleName, parentIndex, typeName) VALUES "
						+ "('p1', 1, 'm1', 'Calls', 'root', 'menu'), ('p2', 2, 'm1', 'Reports', 'root', 'menu'), "
						+ "('p3', 3, 'm1', 'Hidden', 'root', 'menu'), ('p4', 4, 'm2', 'Export', 'm1', 'button'), "
						+ "('p5', 5, 'chef''s', 'Recipes', 'chef''s', 'menu')",
				"INSERT INTO suSecurityRoleMapPermission (roleName, name, modleId, typeName, isEnabled) VALUES "
						+ "('lead', 'p1', 'm1', 'menu', '1'), ('lead', 'p2', 'm1', 'menu', '1'), ('lead', 'p3', 'm1', 'menu', '0'), "
						+ "('lead', 'p4', 'm2', 'button', '1'), ('lead', 'p5', 'chef''s', 'menu', '1')");
	}

	static Document parse(String xml) throws Exception {
		// The text is turned into GBK bytes and given to a fresh DOM builder; both outgoing
		// requests and returned answers are read this way.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("GBK")));
	}

	private static UserInfo2 user(String userName, String role) {
		// Only userName and userRole are set; a null or empty role is how these tests model a user
		// without a role.
		UserInfo2 user = new UserInfo2();
		user.fields.put("userName", userName);
		user.fields.put("userRole", role);
		return user;
	}

	private static Document request(String rows) throws Exception {
		// The client element names table t_call by id and the caller by clientId c1; the save test
		// registers c1 in UserInfo2.allUsers so its changes are logged for a known user.
		return parse("<request><client id=\"t_call\" clientId=\"c1\"/>" + rows + "</request>");
	}

	@Test
	public void searchByPageConfiguration() throws Exception {
		// agent is a multi-value field, name a like search, callTime a time range
		Document search = request("<rows operation=\"search\" id=\"\" agent=\"a1;a2\" name=\"al\" state=\"1\" callTime=\"2024-01-01 00:00:00\" callTimetimeend=\"2024-12-31 00:00:00\" roleName=\"\"/>");
		// With a null writer the answer comes back as a string. Only alpha passes: alpine fails
		// state, beta the name, alto the state, alda the time range. alps matches every filter but
		// belongs to a2, and the empty search below shows only the requesting user's calls are
		// returned.
		String xml = ConfXmlObj.loadXmlData(search, PAGES, user("a1", "lead"), null);
		NodeList items = parse(xml).getElementsByTagName("item");
		assertEquals(1, items.getLength());
		Element item = (Element) items.item(0);
		assertEquals("alpha", item.getAttribute("name"));
		// The answer formats callTime to the minute, dropping the seconds stored in the table.
		assertEquals("2024-03-01 08:30", item.getAttribute("callTime"));
		assertEquals(2, parse(xml).getElementsByTagName("object").getLength());

		StringWriter written = new StringWriter();
		// With a PrintWriter the answer is written to it rather than returned; empty filter values
		// add no condition, so a1's five calls minus alto leave four.
		ConfXmlObj.loadXmlData(request("<rows operation=\"search\" agent=\"\" name=\"\" state=\"\" callTime=\"\"/>"), PAGES, user("a1", "lead"), new PrintWriter(written));
		// all of a1's calls but the one in state 9
		assertEquals(4, parse(written.toString()).getElementsByTagName("item").getLength());

		// a long result goes out in parts
		TestDb.exec("INSERT INTO t_call (agent, name, state, roleName) SELECT 'a9', concat('many', seq), 1, 'lead' FROM seq_1_to_1100");
		// The a9 rows inserted just before come from the MariaDB seq_1_to_1100 sequence table, one
		// row per number from 1 to 1100.
		written = new StringWriter();
		SqlJobsTest.CountingWriter parts = new SqlJobsTest.CountingWriter(written);
		ConfXmlObj.loadXmlData(request("<rows operation=\"search\" agent=\"\"/>"), PAGES, user("a9", "lead"), parts);
		// Removed before any assertion, so a failed check still leaves no a9 rows for the other
		// searches.
		TestDb.exec("DELETE FROM t_call WHERE agent = 'a9'");
		assertEquals(1100, parse(written.toString()).getElementsByTagName("item").getLength());
		// 1100 items reach the writer in two write(String) calls, so a long answer is streamed in
		// parts, not as one string.
		assertEquals(2, parts.writes);

		// a user with no role sees nothing
		xml = ConfXmlObj.loadXmlData(request("<rows operation=\"search\" agent=\"\"/>"), PAGES, user("a1", null), null);
		// A null role still yields a parseable answer, just with no items.
		assertEquals(0, parse(xml).getElementsByTagName("item").getLength());
	}

	@Test
	public void saveByPageConfiguration() throws Exception {
		// t_call changes are logged for the client's user
		ConfInfo.dynamicFields.get("logTable").put("t_call", "calls");
		// Together with the logTable entry mapping t_call to calls, this makes each change write a
		// Z_DBModifyLog row for user logger; neither entry is shared with other clients.
		UserInfo2.allUsers.put("c1", user("logger", "lead"));
		// Clears earlier logger rows so the count of one below counts only this add.
		DAOTools.execUpdateS("DELETE FROM Z_DBModifyLog WHERE optUser = 'logger'", "ZKM");
		// The add returns the new auto-increment id, which later steps use as the update and
		// delete key.
		int added = ConfXmlObj.doXmlToDB(request("<rows operation=\"add\" id=\"\" agent=\"a7\" name=\"new one\" state=\"3\" callTime=\"2024-06-01 12:00:00\"/>"), PAGES);
		assertEquals("new one", DAOTools.queryObject("SELECT name FROM t_call WHERE id = " + added, null, String.class, "ZKM"));
		assertEquals(Integer.valueOf(1), DAOTools.queryObject("SELECT count(*) FROM Z_DBModifyLog WHERE optUser = 'logger' AND optTable = 't_call' AND optTableName = 'calls'", null, Integer.class, "ZKM"));
		// Two adds in one request return 1, yet the count of three below shows both rows were
		// saved, including the one with an empty state.
		assertEquals(1, ConfXmlObj.doXmlToDB(request("<rows operation=\"add\" agent=\"a7\" name=\"two\" state=\"\"/><rows operation=\"add\" agent=\"a7\" name=\"three\" state=\"4\"/>"), PAGES));
		assertEquals(Integer.valueOf(3), DAOTools.queryObject("SELECT count(*) FROM t_call WHERE agent = 'a7'", null, Integer.class, "ZKM"));
		// the insert key agent is empty: nothing is added
		assertEquals(-1, ConfXmlObj.doXmlToDB(request("<rows operation=\"add\" agent=\"\" name=\"none\"/>"), PAGES));

		// Update is keyed by id; the quote in the new name is stored intact, as the next check
		// shows.
		assertEquals(1, ConfXmlObj.doXmlToDB(request("<rows operation=\"update\" id=\"" + added + "\" name=\"it's renamed\" state=\"5\"/>"), PAGES));
		assertEquals("it's renamed", DAOTools.queryObject("SELECT name FROM t_call WHERE id = " + added, null, String.class, "ZKM"));
		// An empty id on update returns -1, and the count below proves no row was written.
		assertEquals(-1, ConfXmlObj.doXmlToDB(request("<rows operation=\"update\" id=\"\" name=\"lost\"/>"), PAGES));
		assertEquals(Integer.valueOf(0), DAOTools.queryObject("SELECT count(*) FROM t_call WHERE name = 'lost'", null, Integer.class, "ZKM"));

		// a row with no delete key value runs nothing, whatever the row before it set
		assertEquals(1, ConfXmlObj.doXmlToDB(request("<rows operation=\"delete\" id=\"" + added + "\"/><rows operation=\"delete\" name=\"zzz\"/>"), PAGES));
		// Of the three a7 rows only the one with id added is gone; the name zzz row deleted
		// nothing.
		assertEquals(Integer.valueOf(2), DAOTools.queryObject("SELECT count(*) FROM t_call WHERE agent = 'a7'", null, Integer.class, "ZKM"));
		UserInfo2.allUsers.remove("c1");
	}

	@Test
	public void saveByTableColumnsWithLastIdsAndModifyLog() throws Exception {
		// Client c9 is logged as user editor; the adds below are logged under the table name
		// roles, which start-up maps to suSecurityRole.
		UserInfo2.allUsers.put("c9", user("editor", "lead"));
		DAOTools.execUpdateS("DELETE FROM Z_DBModifyLog WHERE optUser = 'editor'", "ZKM");
		// With no page configuration, each row names its own table in tagTableName and its match
		// column in tagValidateKey.
		String rows = "<rows operation=\"add\" tagTableName=\"suSecurityRole\" tagValidateKey=\"name\" name=\"r1\" remark=\"first\"/>"
				+ "<rows operation=\"add\" tagTableName=\"suSecurityRole\" tagValidateKey=\"name\" name=\"r2\" remark=\"second\"/>";
		// The answer carries one item per added row, its lastId attribute holding the new key.
		String answer = ConfXmlObj.easyToDBXml("ZKM", parse("<request><client clientId=\"c9\"/>" + rows + "</request>"), false);
		NodeList lastIds = parse(answer).getElementsByTagName("item");
		assertEquals(2, lastIds.getLength());
		String r1 = ((Element) lastIds.item(0)).getAttribute("lastId");
		assertEquals("r1", DAOTools.queryObject("SELECT name FROM suSecurityRole WHERE id = " + r1, null, String.class, "ZKM"));
		assertEquals(Integer.valueOf(2), DAOTools.queryObject("SELECT count(*) FROM Z_DBModifyLog WHERE optUser = 'editor' AND optTableName = 'roles'", null, Integer.class, "ZKM"));

		// The &quot; entities are decoded by the parser, so the stored remark holds real double
		// quotes.
		String change = "<rows operation=\"update\" tagTableName=\"suSecurityRole\" tagValidateKey=\"id\" id=\"" + r1 + "\" remark=\"&quot;changed&quot;\"/>"
				+ "<rows operation=\"replace\" tagTableName=\"suSecurityRole\" tagValidateKey=\"name\" name=\"r2\" remark=\"replaced\"/>";
		answer = ConfXmlObj.easyToDBXml("ZKM", parse("<request><client clientId=\"false\"/>" + change + "</request>"), false);
		// Update and replace rows report no lastId items.
		assertEquals(0, parse(answer).getElementsByTagName("item").getLength());
		assertEquals("\"changed\"", DAOTools.queryObject("SELECT remark FROM suSecurityRole WHERE id = " + r1, null, String.class, "ZKM"));
		assertEquals("replaced", DAOTools.queryObject("SELECT remark FROM suSecurityRole WHERE name = 'r2'", null, String.class, "ZKM"));

		// Delete matches on the validate key column, here name r1.
		ConfXmlObj.easyToDBXml("ZKM", parse("<request><client clientId=\"false\"/><rows operation=\"delete\" tagTableName=\"suSecurityRole\" tagValidateKey=\"name\" name=\"r1\"/></request>"), false);
		assertEquals(Integer.valueOf(0), DAOTools.queryObject("SELECT count(*) FROM suSecurityRole WHERE name = 'r1'", null, Integer.class, "ZKM"));
		// a delete with no key value runs nothing
		assertEquals("execNo", ConfXmlObj.easyToDBXml("ZKM", parse("<request><client clientId=\"false\"/><rows operation=\"delete\" tagTableName=\"suSecurityRole\" tagValidateKey=\"name\" name=\"\"/></request>"), false));
		// an add with no validate key is saved as it is
		ConfXmlObj.easyToDBXml("ZKM", parse("<request><client clientId=\"false\"/><rows operation=\"add\" tagTableName=\"suSecurityRole\" name=\"r3\"/></request>"), false);
		// Without tagValidateKey the add still inserts r3.
		assertEquals(Integer.valueOf(1), DAOTools.queryObject("SELECT count(*) FROM suSecurityRole WHERE name = 'r3'", null, Integer.class, "ZKM"));
		// a last row that builds nothing leaves the rows before it to run
		ConfXmlObj.easyToDBXml("ZKM", parse("<request><client clientId=\"false\"/><rows operation=\"add\" tagTableName=\"suSecurityRole\" name=\"r4\"/>"
				+ "<rows operation=\"update\" tagTableName=\"suSecurityRole\" tagValidateKey=\"id\" id=\"\" remark=\"none\"/></request>"), false);
		// r4 is saved even though the update after it, with an empty id, builds no statement.
		assertEquals(Integer.valueOf(1), DAOTools.queryObject("SELECT count(*) FROM suSecurityRole WHERE name = 'r4'", null, Integer.class, "ZKM"));
		// r1 was deleted above; the remaining test roles go here.
		DAOTools.execUpdateS("DELETE FROM suSecurityRole WHERE name IN ('r2', 'r3', 'r4')", "ZKM");
	}

	@Test
	public void menusAndPermissionsByRole() throws Exception {
		// Under parent root only p1 and p2 come back: p3 is disabled, p4's parent is m1 and p5's
		// is chef's. They arrive Reports then Calls, the reverse of their attrIndex order.
		Document menu = parse(ConfXmlObj.loadMenuXml(MENU_PAGES, user("a1", "lead"), "ZKM", "root"));
		NodeList items = menu.getElementsByTagName("item");
		assertEquals(2, items.getLength());
		assertEquals("Reports", ((Element) items.item(0)).getAttribute("modleName"));
		assertEquals("Calls", ((Element) items.item(1)).getAttribute("modleName"));

		// Modules m1 and m2 hold four permission rows for lead; three come back, and the one left
		// over matches p3, the only disabled row.
		Document agent = parse(ConfXmlObj.loadAgentXml(MENU_PAGES, user("a1", "lead"), "ZKM", new ArrayList<String>(Arrays.asList("m1", "m2"))));
		assertEquals(3, agent.getElementsByTagName("item").getLength());
		// a parent or module id with a quote is a value like any other
		assertEquals(1, parse(ConfXmlObj.loadMenuXml(MENU_PAGES, user("a1", "lead"), "ZKM", "chef's")).getElementsByTagName("item").getLength());
		assertEquals(1, parse(ConfXmlObj.loadAgentXml(MENU_PAGES, user("a1", "lead"), "ZKM", new ArrayList<String>(Arrays.asList("chef's")))).getElementsByTagName("item").getLength());

		// With no role, the menu call returns null instead of an XML answer; an empty role does
		// the same for the permission call below.
		assertNull(ConfXmlObj.loadMenuXml(MENU_PAGES, user("a1", null), "ZKM", "root"));
		assertNull(ConfXmlObj.loadAgentXml(MENU_PAGES, user("a1", ""), "ZKM", new ArrayList<String>(Arrays.asList("m1"))));
	}
}
