/*
 * Resolves values written as "@type_id". "sql" runs the named mapped statement and takes the first
 * column of its single row. "cookie" reads a cookie, with its own path for "cardUrl", and
 * "session" reads a session attribute. Values without a leading "@" or an "_" come back unchanged,
 * as do unknown types.
 */
package com.pelvelio.apps.appCommonCurd.filter;

import com.pelvelio.base.core.springSupport.MybaitsConfigInit;
import com.pelvelio.base.core.utils.SqlHelper;
import com.pelvelio.db.DAOTools;
import com.pelvelio.log.LogUtil;
import com.pelvelio.util.CookieUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 特殊参数解析
 */
public class OtherParamsParse {
	
	public static HashMap map = new HashMap();
	public static Logger logger = LoggerFactory.getLogger("ZDesk");
	
	public static String parseOtherParam(String paramsValue,HttpServletRequest request) throws Exception{
		if (paramsValue == null || "".equals(paramsValue))
			return paramsValue;
		if(!(paramsValue.charAt(0)=='@')) return paramsValue;
		
		int index = paramsValue.indexOf("_");
		if (index < 0) return paramsValue;
		// 解析失败时保留原值
		String value=paramsValue;
		// For "@session_userId" the index is 8, so type is "session" and ids is "userId"; the
		// split is at the first "_", so "@sql_a_b" gives id "a_b".
		String type = paramsValue.substring(1,index);
		String ids = paramsValue.substring(index + 1, paramsValue.length());
		
		if("sql".equals(type)){
			Map sqlMap = SqlHelper.getNamespaceSqlAndParams(
					MybaitsConfigInit.configuration, ids, "");
			String sql = (String) sqlMap.get("sql");
			try {
				List list = DAOTools.queryMap(sql, "ZDesk");
				// A row count other than one, or a query error, is printed, and value keeps the
				// original "@sql_..." string.
				if(list.size()!=1)  throw new Exception("OtherParamsParse.class parseOtherParam method  结果集错误");
				Map<String, Object> valueMap = (Map<String, Object>)list.get(0);
				value = String.valueOf(valueMap.get(valueMap.keySet().iterator().next()));
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}else if("cookie".equals(type)){
			if(ids.equals("cardUrl")){
				String mhCookie = CookieUtils.getMhCardUrlByCookie(request,null);
				if (mhCookie!=null && mhCookie.length()>0){
					value = mhCookie;
				}else{
					LogUtil.error("Excepton parseOtherParam cardUrl null cookie", logger);
				}
			}else{
				Map cookieMap = (Map) CookieUtils.cookie2Map(request);
				// A missing cookie yields the string "null" rather than null.
				value = String.valueOf(cookieMap.get(ids));
			}
		}else if("session".equals(type)){
			// A missing session attribute also yields the string "null".
			value = String.valueOf(request.getSession().getAttribute(ids));
		}else{
			value = paramsValue;
		}
		return value;		
	}
}
