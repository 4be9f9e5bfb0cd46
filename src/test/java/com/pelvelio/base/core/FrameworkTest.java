/*
 * Tests helpers of BaseAction and BaseService through anonymous subclasses. It covers bean lookup,
 * writing a string or a map to the response, and building MyBatis parameter maps from a request
 * map. It also covers how RequestAdapter picks a database id from a parameter, an attribute or
 * user cookies, and how the action gets a login name. setUp adds a pool row and a cardUser row
 * that links card-fw to company1 for the cookie case.
 */
package com.pelvelio.base.core;

import static org.junit.Assert.*;

import com.pelvelio.apps.appCommonCurd.filter.CommonSelectFilter;
import com.pelvelio.base.core.frame.BaseAction;
import com.pelvelio.base.core.frame.BaseService;
import com.pelvelio.base.core.frame.RequestAdapter;
import com.pelvelio.base.core.springSupport.impl.AppSqlSessionDbid;
import com.pelvelio.db.CryptoTools2;
import com.pelvelio.db.TestDb;
import com.pelvelio.util.CookieUtils;
import com.qq.weixin.sdk.util.SHA1ETC;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class FrameworkTest {
	private final BaseAction action = new BaseAction() {
	};
	private final BaseService service = new BaseService() {
		// No test here needs the service's own session, so it returns null.
		public AppSqlSessionDbid getServiceSqlSession() {
			return null;
		}
	};

	@BeforeClass
	public static void setUp() {
		TestDb.init();
		TestDb.exec("REPLACE INTO DB_DockerPools VALUES ('company1', '127.0.0.1', 'zdesk_company1', '', '3306', 'mysql', 'root')",
				"CREATE DATABASE IF NOT EXISTS zdesk_company1",
				"DELETE FROM cardUser WHERE cardUrl = 'card-fw'",
				"INSERT INTO cardUser (cardUrl, companyId) VALUES ('card-fw', 'company1')");
	}

	@Test
	public void beansAndAnswersToTheClient() throws Exception {
		assertTrue(action.getBean("commonSelectFilter") instanceof CommonSelectFilter);
		assertTrue(service.getBean("commonSelectFilter") instanceof CommonSelectFilter);
		// An empty bean id gives null rather than an exception.
		assertNull(action.getBean(""));

		MockHttpServletResponse text = new MockHttpServletResponse();
		action.postStrToClient("<b>状态</b>", text);
		// A string goes out unchanged as UTF-8 HTML text, while a map is written as JSON.
		assertEquals("text/html;charset=UTF-8", text.getContentType());
		assertEquals("<b>状态</b>", text.getContentAsString());
		MockHttpServletResponse json = new MockHttpServletResponse();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("retcode", 0);
		data.put("Items", Arrays.asList("a"));
		action.postStrToClient(data, json);
		assertEquals("{\"Items\":[\"a\"],\"retcode\":0}", json.getContentAsString());
		MockHttpServletResponse serviceText = new MockHttpServletResponse();
		service.postStrToClient("ok", serviceText);
		assertEquals("ok", serviceText.getContentAsString());
	}

	@Test
	public void myBatisParameterMaps() {
		Map<String, String> in = new HashMap<String, String>();
		in.put("id", "7");
		in.put("name", "a");
		in.put("r", "0.5");
		in.put("zkm_userName", "u");
		// Without the id flag, name is the only insert field, and id, r and zkm_userName are left
		// out. With the flag there are two values, and id is also copied to the top level of the
		// map.
		assertEquals(Arrays.asList("name"), service.spellMyIbatisInsertMap(in, false).get("appFrameInsertfields"));
		Map withId = service.spellMyIbatisInsertMap(in, true);
		assertEquals(2, ((java.util.List) withId.get("appFrameInsertvalues")).size());
		assertEquals("7", withId.get("id"));
		// The update map lists two fields and holds the input map itself as its values. The select
		// map lists two fields, and null input gives null.
		Map update = service.spellMyIbatisUpdateMap(in);
		assertEquals(2, ((java.util.List) update.get("appFrameUpdatefields")).size());
		assertSame(in, update.get("appFrameUpdatevalues"));
		assertEquals(2, ((java.util.List) service.spellMyIbatisSelectMap(in).get("appFrameSelectfields")).size());
		assertNull(service.spellMyIbatisSelectMap(null));
	}

	@Test
	public void requestAdapterDbidAndLoginName() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("idbid", "ZQC");
		// An idbid request parameter is taken as the database id; the next case shows a request
		// attribute of that name works too.
		assertEquals("ZQC", new RequestAdapter(request).getDBId());

		request = new MockHttpServletRequest();
		request.setAttribute("idbid", "ZKM");
		assertEquals("ZKM", new RequestAdapter(request).getDBId());

		request = new MockHttpServletRequest();
		String card = CookieUtils.setUserCookie("card-fw", "nobody", new MockHttpServletResponse());
		// utoken is a CryptoTools2-encrypted text made cookie-safe by SHA1ETC.encodeUTF2. The
		// adapter reads it back as the login name agent.
		String utoken = SHA1ETC.encodeUTF2(new CryptoTools2().encode("agent_ZSP_" + System.currentTimeMillis()));
		request.setCookies(new Cookie(CookieUtils.User_Token, card), new Cookie("utoken", utoken));
		// The card cookie maps through cardUser to company1, which gives the database id
		// DY_company1.
		assertEquals("DY_company1", new RequestAdapter(request).getDBId());
		assertEquals("agent", action.getRequestAdapter(request).getLoginName());
		request.addParameter("priority", "default");
		// Once a priority parameter of default is added, getDBId returns null even though the
		// cookies are still there.
		assertNull(new RequestAdapter(request).getDBId());
	}
}
