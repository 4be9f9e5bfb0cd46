/*
 * Returns the request map unchanged, so the "@type_id" resolution and the default database id
 * applied by other filters do not happen here.
 */
package com.pelvelio.apps.appCommonCurd.filter;

import com.pelvelio.apps.appCommonCurd.filter.interfaces.ParamsFilterInterface;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZQCpropExcel implements ParamsFilterInterface {
	public static Logger logger = LoggerFactory.getLogger("ZDesk");

@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map freeFilter(Map map,HttpServletRequest request) throws Exception{
		return map;
	}
}
