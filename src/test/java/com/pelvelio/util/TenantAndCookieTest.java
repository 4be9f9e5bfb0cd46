/*
 * Runs tenant routing, user cookies and chat-record saving against the test database. setUp builds
 * a zdesk_company1 schema with two tenant rows and an empty id table, and registers it in
 * DB_DockerPools under company1. It also links the login agent and card card-1 to that company,
 * while card-2 has an empty company. Tests then reach the schema either through the DY_company1 id
 * or by switching the ZKM connection, and check which schema a connection is on with SELECT
 * database().
 */
package com.pelvelio.util;

import static org.junit.Assert.*;

import com.pelvelio.db.CryptoTools2;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.MHBO;
import com.pelvelio.db.TestDb;
import com.qq.weixin.sdk.util.SHA1ETC;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TenantAndCookieTest {

	@BeforeClass
	public static void setUp() {
		TestDb.init();
		TestDb.exec("CREATE DATABASE IF NOT EXISTS zdesk_company1",
				"CREATE TABLE IF NOT EXISTS zdesk_company1.t_tenant (name VARCHAR(50))",
				"DELETE FROM zdesk_company1.t_tenant",
				"INSERT INTO zdesk_company1.t_tenant VALUES ('t1'), ('t2')",
				"CREATE TABLE IF NOT EXISTS zdesk_company1.t_ids (id BIGINT)", "DELETE FROM zdesk_company1.t_ids",
				"REPLACE INTO DB_DockerPools VALUES ('company1', '127.0.0.1', 'zdesk_company1', '', '3306', 'mysql', 'root')",
				"DELETE FROM cardUser", "DELETE FROM MH_ZDeskUserCompany", "DELETE FROM chatWorkflow_binding",
				"INSERT INTO cardUser (cardUrl, companyId) VALUES ('card-1', 'company1'), ('card-2', '')",
				"INSERT INTO MH_ZDeskUserCompany (loginName, companyId) VALUES ('agent', 'company1')",
				"INSERT INTO chatWorkflow_binding (zdeskUserLoginName, cardUrl) VALUES ('agent', 'card-1')");
	}

	private static String database(Connection con) throws Exception {
		// MySQL's database() names the schema the connection is currently using.
		java.sql.ResultSet rs = con.createStatement().executeQuery("SELECT database()");
		rs.next();
		return rs.getString(1);
	}

	private static String databaseOf(String dbid) throws Exception {
		Connection con = DAOTools.getConnectionOutS(dbid);
		// The connection is handed back in finally even when the query fails.
		try {
			return database(con);
		} finally {
			DAOTools.releaseConnectionOutS(dbid, con);
		}
	}

	@Test
	public void tenantConnectionsByCompany() throws Exception {
		// A company with a pool row maps to "DY_" plus its id, while ZKM comes back unchanged.
		assertEquals("DY_company1", CookieUtils.getDBIdACheck("company1"));
		assertEquals(2, DAOTools.execSelectS("SELECT name FROM t_tenant", "DY_company1").size());
		assertEquals("ZKM", CookieUtils.getDBIdACheck("ZKM"));
		// a tenant id is stored as it is answered
		String id = DAOTools.execUpdateJsonS("INSERT INTO t_ids VALUES ('ZSP_dataId_ZSP')", "DY_company1", "t_ids");
		assertEquals(id, String.valueOf(DAOTools.execSelectS("SELECT id FROM t_ids", "DY_company1").get(0)[0]));
		// a company with no pool row has no connection
		assertTrue(DAOTools.execSelectS("SELECT 1", CookieUtils.getDBIdACheck("company404")).isEmpty());

		// While this static flag is set, cookieDBId2Mem sends later ZKM connections to company1's
		// schema; pause and start switch that off and on, and release drops it so zdesk is used
		// again.
		CookieUtils.isUseMemCookieDBId = true;
		try {
			CookieUtils.cookieDBId2Mem(null, "company1");
			assertEquals("zdesk_company1", databaseOf("ZKM"));
			CookieUtils.pauseMyMemDBId();
			assertEquals("zdesk", databaseOf("ZKM"));
			CookieUtils.startMyMemDBId();
			assertEquals("zdesk_company1", databaseOf("ZKM"));
			CookieUtils.releaseMyDBId();
			assertEquals("zdesk", databaseOf("ZKM"));
		} finally {
			// The switch is released again and the flag cleared so neither can reach the other
			// tests.
			CookieUtils.releaseMyDBId();
			CookieUtils.isUseMemCookieDBId = false;
		}

		// The tenant can be named by pool id or by company id, and both give its schema.
		Connection byName = DAOTools.getConnectionOutS("ZKM", null, "DY_company1");
		Connection byTrace = DAOTools.getConnectionOutS("ZKM", "company1", null);
		assertEquals("zdesk_company1", database(byName));
		assertEquals("zdesk_company1", database(byTrace));
		// These connections are handed back without naming the pool id.
		DAOTools.releaseConnectionOutS(byName);
		DAOTools.releaseConnectionOutS(byTrace);
	}

	@Test
	public void userCookieIsWrittenAndReadBack() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		String value = CookieUtils.setUserCookie("card-1", "agent", response);
		assertEquals(value, response.getCookie(CookieUtils.User_Token).getValue());

		MockHttpServletRequest request = new MockHttpServletRequest();
		// The second cookie carries "agent_ZSP_" plus the current time, encrypted with
		// CryptoTools2 and URL-encoded.
		String utoken = SHA1ETC.encodeUTF2(new CryptoTools2().encode("agent_ZSP_" + System.currentTimeMillis()));
		request.setCookies(new Cookie(CookieUtils.User_Token, value), new Cookie("utoken", utoken));
		// From these two cookies the card, the tenant id and the login are read back, and the same
		// tenant id comes from the bare cookie value.
		assertEquals("card-1", CookieUtils.getMhCardUrlByCookie(request, null));
		assertEquals("DY_company1", CookieUtils.getCookieDBIdAndCheckCon(request, null));
		assertEquals("DY_company1", CookieUtils.getCookieDBIdAndCheckCon(value));
		assertEquals("agent", CookieUtils.getCookieVal(request));

		// a card and a login with no company: the cookie names no tenant
		MockHttpServletResponse noCompany = new MockHttpServletResponse();
		String plain = CookieUtils.setUserCookie("card-2", "nobody", noCompany);
		assertNull(CookieUtils.getCookieDBIdAndCheckCon(plain));

		// Clearing adds a second cookie with an empty value to the response.
		CookieUtils.delUserCookie(response);
		assertEquals("", response.getCookies()[1].getValue());

		// A login with no binding gives the "nocardurl" marker. card-9 has no row, so its company
		// is found through the login agent. card-2, with an empty company, paired with a login
		// that has no row gives null.
		assertEquals("card-1", MHBO.getMHCardUrlByZDeskUser("agent"));
		assertEquals("nocardurl", MHBO.getMHCardUrlByZDeskUser("nobody"));
		assertEquals("company1", MHBO.loadUserCompany("card-9", "agent"));
		assertNull(MHBO.loadUserCompany("card-2", "nobody"));
	}

	@Test
	public void chatRecordIsSavedAsFileAndRow() throws Exception {
		long begin = 1700000000000L;
		String day = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date(begin));
		File dir = new File(DAOTools.SSC_ZIM_RECORD_DIR + day);
		dir.mkdirs();
		for (File old : dir.listFiles()) {
			old.delete();
		}
		DAOTools.execUpdateS("DELETE FROM SU_QC_SOURCE_RECORD_DATA WHERE srn_name = '10.9.9.9'", "ZQC");
		// The two records are a second apart, with call numbers 1000 and 1001, which ORDER BY
		// call_number below keeps in that order.
		for (int i = 0; i < 2; i++) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("recordText", "<body>你好 " + i + "</body>");
			params.put("recordType", "chat");
			params.put("beginTime", String.valueOf(begin + i * 1000));
			params.put("endTime", String.valueOf(begin + 60000));
			params.put("callNumber", "100" + i);
			params.put("callerNumber", "200");
			params.put("colineIP", "10.9.9.9");
			params.put("talkPeriod", "12.6");
			DAOTools.saveIMRecord(params);
		}
		ArrayList<Object[]> rows = DAOTools.execSelectS("SELECT file_name, texte_longueur, is_mp3, file_size FROM SU_QC_SOURCE_RECORD_DATA WHERE srn_name = '10.9.9.9' ORDER BY call_number", "ZQC");
		assertEquals(2, rows.size());
		assertEquals(13, rows.get(0)[1]);
		// is_mp3 holds "txt" for a chat record.
		assertEquals("txt", rows.get(0)[2]);
		File file = new File(dir, (String) rows.get(1)[0]);
		// the file is in the GBK it declares, and file_size is its length
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "GBK").endsWith("<body>你好 1</body>"));
		assertEquals(file.length(), ((Number) rows.get(1)[3]).longValue());

		// no begin time: nothing is saved
		HashMap<String, String> noTime = new HashMap<String, String>();
		noTime.put("recordText", "x");
		noTime.put("recordType", "chat");
		noTime.put("colineIP", "10.9.9.9");
		DAOTools.saveIMRecord(noTime);
		assertEquals(2, DAOTools.execSelectS("SELECT id FROM SU_QC_SOURCE_RECORD_DATA WHERE srn_name = '10.9.9.9'", "ZQC").size());
	}
}
