/*
 * Wraps an HTTP request to resolve the current database id and the login name, and leaves the
 * cookie reads to CookieUtils.
 */
package com.pelvelio.base.core.frame;

import com.pelvelio.util.CookieUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将request包装成便于获取指定参数成员的适配器类	
 */
public class RequestAdapter {
	public HttpServletRequest request;

	public static Logger logger = LoggerFactory.getLogger("ZDesk"); 

	
	/**
	 * @创建一个新的实例 RequestAdapter.
	 * @param request
	 */
	public RequestAdapter(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * 获取 当前 dbid, 依次取请求参数、请求属性、cookie
	 * @return
	 */
	public String getDBId() throws Exception {
		// Checks the "idbid" parameter, then the "idbid" attribute, using each only when it is
		// non-empty, and then the cookie unless the priority parameter is "default". Null is
		// returned in that default case, and also when any step throws, after the exception is
		// logged.
		String idbid = null;
		try  {
			
			String urlDbid = request.getParameter("idbid");
			if (!StringUtils.isEmpty(urlDbid)) {
				return urlDbid;
			}

			Object dbidAttr = request.getAttribute("idbid");
			if (dbidAttr != null) {
				urlDbid = String.valueOf(dbidAttr);
				if (!StringUtils.isEmpty(urlDbid)) {
					return urlDbid;
				}
			}
			if(!"default".equals(request.getParameter("priority"))) {
				
				idbid = CookieUtils.getCookieDBIdAndCheckCon(request,null);
				logger.debug("dbid 优先级 cookie");
				
				logger.debug("id适配器 从cookie中取到dbid----" + idbid);
			}
			else {
				logger.debug("dbid 优先级 非cookie 使用默认dbid");
			}
			
		} catch (Exception e) {
			logger.error("适配器取到dbid 使用默认dbid",e);
			e.printStackTrace();
		}
		return idbid;
	}
	
	public String getLoginName() {
		// Returns null when the cookie read throws.
		String loginName = null;
		try {
			loginName = CookieUtils.getCookieVal(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginName;
	}

}
