/*
 * Contract for a free filter: it takes a parameter Map and the servlet request, returns a Map, and
 * may throw.
 */
package com.pelvelio.apps.appCommonCurd.filter.interfaces;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ParamsFilterInterface {

	/****************************************
	 * 自由过滤匹配器<br />
	 * 
	 **********************************/
	public Map freeFilter(Map para,HttpServletRequest request) throws Exception;
	
}
