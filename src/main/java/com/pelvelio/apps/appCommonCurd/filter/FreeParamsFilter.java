/*
 * Processes a request map in place. It defaults "dbid" to "ZKM", then replaces every value with
 * its String form after OtherParamsParse resolution, so a null value becomes the string "null".
 */
package com.pelvelio.apps.appCommonCurd.filter;

import com.pelvelio.apps.appCommonCurd.filter.interfaces.ParamsFilterInterface;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 默认过滤
 */
public class FreeParamsFilter implements ParamsFilterInterface {

	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map freeFilter(Map params,HttpServletRequest request) throws Exception {
		params.put("dbid", params.get("dbid") ==null?"ZKM":params.get("dbid").toString());
		// Values are only overwritten under existing keys, so the map gains no entries during the
		// loop.
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String value = String.valueOf(entry.getValue());
			value =  OtherParamsParse.parseOtherParam(value, request);
			params.put((entry.getKey()), value);
		}
		return params;
	}
}
