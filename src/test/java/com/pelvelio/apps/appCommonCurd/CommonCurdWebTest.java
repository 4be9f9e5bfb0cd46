/*
 * Drives the commonCurd endpoints end to end through MockMvc against the TestDb database. Each
 * test rebuilds two tables and a cardUser row, posts form parameters, and reads the JSON answer
 * into a Map. It then checks retcode and Items, and checks the stored rows through DAOTools.
 * Covered are select conditions, ordering and paging, insert keys and @ values, update and delete
 * by key lists, and filters chosen by beanId.
 */
package com.pelvelio.apps.appCommonCurd;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.TestDb;
import com.pelvelio.util.CookieUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = { "classpath:appConf/applicationContext.xml",
		"classpath*:com/pelvelio/apps/**/defXml/*-beans.xml",
		"classpath:com/pelvelio/commonCurd/defXml/commonsCurd-beans.xml" })
public class CommonCurdWebTest {
	private static final ObjectMapper JSON = new ObjectMapper();

	@Autowired
	private WebApplicationContext context;

	private MockMvc mvc;

	@BeforeClass
	public static void setUpDb() {
		TestDb.init();
	}

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from the same three rows. They are ids 1, 11
		// and 21, with qty 3, 7 and 5 and owners x, y and x. The cardUser row maps card-web to an
		// empty companyId.
		TestDb.exec("DROP TABLE IF EXISTS t_curd", "DROP TABLE IF EXISTS t_curd_uuid",
				"CREATE TABLE t_curd (id BIGINT PRIMARY KEY, name VARCHAR(50), qty INT, owner VARCHAR(50))",
				"CREATE TABLE t_curd_uuid (id VARCHAR(36) PRIMARY KEY, name VARCHAR(50))",
				"INSERT INTO t_curd VALUES (1, 'apple', 3, 'x'), (11, 'banana', 7, 'y'), (21, 'cherry', 5, 'x')",
				"DELETE FROM cardUser WHERE cardUrl = 'card-web'",
				"INSERT INTO cardUser (cardUrl, companyId) VALUES ('card-web', '')");
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	private Map call(MockHttpServletRequestBuilder request) throws Exception {
		MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
		// The body is JSON, so retcode arrives as an Integer and Items as a List of Maps.
		return JSON.readValue(response.getContentAsString(), Map.class);
	}

	private static MockHttpServletRequestBuilder op(String operation, String table) {
		// Every request built here names the commonCurd namespace and a table; the failure check
		// below builds its request without nameSpace.
		return post("/commonCurd/" + operation).param("nameSpace", "commonCurd").param("tableName", table);
	}

	private static List<String> names(Map answer) {
		// The whole answer is the assertion message, so a failed call shows its retcode and
		// message.
		assertEquals(answer.toString(), 0, answer.get("retcode"));
		List<String> names = new java.util.ArrayList<String>();
		for (Object row : (List) answer.get("Items")) {
			names.add((String) ((Map) row).get("name"));
		}
		return names;
	}

	@Test
	public void selectWithConditionsOrderAndPages() throws Exception {
		// Owner x keeps apple and cherry, and qty desc puts cherry (5) before apple (3).
		assertEquals(java.util.Arrays.asList("cherry", "apple"), names(call(op("select", "t_curd")
				.param("columnValues", "{\"o\":\"x\"}").param("equal", "{\"o\":\"owner\"}").param("orderBy", "qty desc"))));
		// The qty range alone would also admit cherry (5); the like on name for "an" leaves only
		// banana (7).
		assertEquals(java.util.Arrays.asList("banana"), names(call(op("select", "t_curd")
				.param("columnValues", "{\"n\":\"an\",\"min\":\"3\",\"max\":\"8\"}").param("like", "{\"n\":\"name\"}")
				.param("moreThan", "{\"min\":\"qty\"}").param("lessThan", "{\"max\":\"qty\"}"))));
		// By id the rows are apple, banana and cherry. Offset 1 skips apple, and rows 2 takes the
		// next two.
		assertEquals(java.util.Arrays.asList("banana", "cherry"), names(call(op("select", "t_curd")
				.param("orderBy", "id").param("isPagination", "true").param("rows", "2").param("offset", "1"))));

		// quoted text in the columns or the order never reaches the statement: the select finds nothing
		assertEquals(new java.util.ArrayList(), names(call(op("select", "t_curd").param("columns", "'x' AS name"))));
		assertEquals(new java.util.ArrayList(), names(call(op("select", "t_curd").param("orderBy", "name = 'banana' desc"))));

		// Without nameSpace the filter throws, and the action answers retcode 1 with the filter's
		// message text.
		Map failed = call(post("/commonCurd/select").param("tableName", "t_curd"));
		assertEquals(1, failed.get("retcode"));
		assertEquals("NAMESPACE参数不能为空", failed.get("message"));
	}

	@Test
	public void insertBuildsKeysAndSpecialValues() throws Exception {
		// The user cookie for card-web is what @cookie_cardUrl reads back as the first row's
		// owner.
		String card = CookieUtils.setUserCookie("card-web", "nobody", new MockHttpServletResponse());
		// In one two-row insert, @cookie_ takes a cookie value and @sql_ takes the result of a
		// curdTest statement. The checks below expect owner card-web in the first row, and name
		// apple with owner dark in the second.
		Map answer = call(op("insert", "t_curd").param("primarykey", "id").param("primarykeyType", "integer")
				.param("columnValues", "[{\"name\":\"date\",\"qty\":\"1\",\"owner\":\"@cookie_cardUrl\"},"
						+ "{\"name\":\"@sql_curdTest.firstName\",\"qty\":\"2\",\"owner\":\"@cookie_theme\"}]")
				.cookie(new Cookie(CookieUtils.User_Token, card), new Cookie("theme", "dark")));
		// With integer keys, Items holds one generated id per row in row order, which is how each
		// row is found again.
		List keys = (List) answer.get("Items");
		assertEquals(2, keys.size());
		assertEquals("card-web", DAOTools.queryObject("SELECT owner FROM t_curd WHERE id = " + keys.get(0), null, String.class, "ZKM"));
		assertEquals("apple|dark", DAOTools.queryObject("SELECT concat(name, '|', owner) FROM t_curd WHERE id = " + keys.get(1), null, String.class, "ZKM"));
		// a value a later row leaves out is stored as NULL
		assertEquals(0, call(op("insert", "t_curd").param("primarykey", "id").param("primarykeyType", "integer")
				.param("columnValues", "[{\"name\":\"quince\",\"qty\":\"4\"},{\"name\":\"rowan\"}]")).get("retcode"));
		assertEquals(Integer.valueOf(1), DAOTools.queryObject("SELECT count(*) FROM t_curd WHERE name = 'rowan' AND qty IS NULL", null, Integer.class, "ZKM"));
		// JSON numbers are values too
		assertEquals(0, call(op("insert", "t_curd").param("primarykey", "id").param("primarykeyType", "integer")
				.param("columnValues", "[{\"name\":\"sloe\",\"qty\":4}]")).get("retcode"));
		assertEquals(Integer.valueOf(4), DAOTools.queryObject("SELECT qty FROM t_curd WHERE name = 'sloe'", null, Integer.class, "ZKM"));

		// uuid keys come out as 36-character strings. @session_who takes the session attribute
		// who, so the second row is stored as u2.
		answer = call(op("insert", "t_curd_uuid").param("primarykey", "id").param("primarykeyType", "uuid")
				.param("columnValues", "[{\"name\":\"u1\"},{\"name\":\"@session_who\"}]").sessionAttr("who", "u2"));
		assertEquals(2, ((List) answer.get("Items")).size());
		assertEquals(Integer.valueOf(2), DAOTools.queryObject("SELECT count(*) FROM t_curd_uuid WHERE name IN ('u1', 'u2') AND length(id) = 36", null, Integer.class, "ZKM"));
	}

	@Test
	public void updateAndDeleteByKeys() throws Exception {
		assertEquals(0, call(op("update", "t_curd").param("primarykey", "id").param("columnValues", "{\"id\":\"1,11\",\"qty\":\"9\"}")).get("retcode"));
		assertEquals(Integer.valueOf(2), DAOTools.queryObject("SELECT count(*) FROM t_curd WHERE qty = 9", null, Integer.class, "ZKM"));
		// a JSON null is stored as NULL
		assertEquals(0, call(op("update", "t_curd").param("primarykey", "id").param("columnValues", "{\"id\":\"1\",\"owner\":null}")).get("retcode"));
		assertEquals(Integer.valueOf(1), DAOTools.queryObject("SELECT count(*) FROM t_curd WHERE id = 1 AND owner IS NULL", null, Integer.class, "ZKM"));
		// no key value: nothing is updated
		assertEquals(1, call(op("update", "t_curd").param("primarykey", "id").param("columnValues", "{\"id\":\"\",\"qty\":\"0\"}")).get("retcode"));
		assertEquals(Integer.valueOf(0), DAOTools.queryObject("SELECT count(*) FROM t_curd WHERE qty = 0", null, Integer.class, "ZKM"));

		assertEquals(0, call(op("delete", "t_curd").param("primarykey", "id").param("columnValues", "1,21")).get("retcode"));
		assertEquals(java.util.Arrays.asList("banana"), names(call(op("select", "t_curd"))));
	}

	@Test
	public void freeFiltersByBeanId() throws Exception {
		assertEquals(java.util.Arrays.asList("apple", "cherry"), names(call(post("/commonCurd/select")
				.param("beanId", "freeParamsFilter").param("nameSpace", "curdTest").param("owner", "@session_owner").sessionAttr("owner", "x"))));
		assertEquals(java.util.Arrays.asList("banana"), names(call(post("/commonCurd/select")
				.param("beanId", "ZQCpropExcel").param("dbid", "ZKM").param("nameSpace", "curdTest").param("owner", "y"))));
	}
}
