/*
 * Converts a query request into the nested map used by a select statement. freeFilter requires a
 * namespace and passes the table name, column list and order-by through CharactersFilterUtil. It
 * then builds condition lists for four comparison kinds by calling spellMyIbatisSelectMap once per
 * kind against the same column-value JSON. When pagination is requested, it copies the key, key
 * value, row count and offset into the nested map and repeats the flag at the top level.
 */
package com.pelvelio.apps.appCommonCurd.filter;

import com.pelvelio.apps.appCommonCurd.filter.interfaces.ParamsFilterInterface;
import com.pelvelio.apps.appCommonCurd.util.CharactersFilterUtil;
import com.pelvelio.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description:通用查询方法解析
 */
public class CommonSelectFilter implements ParamsFilterInterface {
	
	public static Logger logger = LoggerFactory.getLogger("ZDesk");

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map freeFilter(Map params, HttpServletRequest request) throws Exception {
		
		Map result = new HashMap();
		Map columnValues = new HashMap();
		String nameSpace = params.get(Params.NAMESPACE) == null ? "" : params.get(Params.NAMESPACE).toString();
		if("".equals(nameSpace))//命名空间参数不能为空
			throw new Exception("NAMESPACE参数不能为空");
		//表名最简单的安全过滤
		columnValues.put(Params.TABLE_NAME, CharactersFilterUtil.filterTableName(params.get(Params.TABLE_NAME) == null ? "" : params.get(Params.TABLE_NAME).toString()));
		// When no columns are given, "*" is used as is, without going through the filter.
		columnValues.put(Params.SELECT_COLUMNS, params.get(Params.SELECT_COLUMNS) == null ? "*" : CharactersFilterUtil.filterTableName(params.get(Params.SELECT_COLUMNS).toString()));
		// Missing JSON inputs default to "{}" rather than "", so spellMyIbatisSelectMap goes on to
		// parse them instead of returning early.
		String column_values = params.get(Params.COLUMN_VALUES) == null ? "{}" : params.get(Params.COLUMN_VALUES).toString();
		String mt = params.get(Params.SLELEC_MORETHAN) == null ? "{}" : params.get(Params.SLELEC_MORETHAN).toString();
		String lt = params.get(Params.SLELEC_LESSTHAN) == null ? "{}" : params.get(Params.SLELEC_LESSTHAN).toString();
		String eq = params.get(Params.SLELEC_EQUAL) == null ? "{}" : params.get(Params.SLELEC_EQUAL).toString();
		String like = params.get(Params.SLELEC_LIKES) == null ? "{}" : params.get(Params.SLELEC_LIKES).toString();
		spellMyIbatisSelectMap(mt, column_values, "morethan", columnValues, request);
		spellMyIbatisSelectMap(lt, column_values, "lessthan", columnValues, request);
		spellMyIbatisSelectMap(eq, column_values, "equal", columnValues, request);
		spellMyIbatisSelectMap(like, column_values, "like", columnValues, request);
		
		String order_by = params.get(Params.SELECT_ORDER_BY) == null ?"" : params.get(Params.SELECT_ORDER_BY).toString();//排序
	
		if(!"".equals(order_by))
			columnValues.put(Params.SELECT_ORDER_BY, CharactersFilterUtil.filterTableName(order_by));
		// String.valueOf turns a missing flag into "null"; only the string "true" or Boolean true
		// enables pagination.
		String isPagination = String.valueOf(params.get(Params.SELECT_ISPAGINATION));
		if("true".equals(isPagination)){//若是分页查询
			// These casts require String values, so a number sent for rows or offset throws
			// ClassCastException.
			String primarykey = (String) params.get(Params.PRIMARYKEY);// 主键是什么
			String primaryKeyValue = (String) params.get(Params.PRIMARYKEY_VALUE);// 主键值是什么
			String rows =(String) params.get(Params.SELECT_PROWS);
			String offset = (String) params.get(Params.SELECT_POFFSET);
			
			columnValues.put(Params.PRIMARYKEY, primarykey);
			columnValues.put(Params.PRIMARYKEY_VALUE, primaryKeyValue);
			columnValues.put(Params.SELECT_PROWS, rows);
			columnValues.put(Params.SELECT_POFFSET, offset);
			columnValues.put(Params.SELECT_ISPAGINATION, isPagination);
			//返回最上层isPagination
			result.put(Params.SELECT_ISPAGINATION, isPagination);
		}
		result.put(Params.DBID, params.get(Params.DBID) == null ? Params.DEFAULT_DBID : params.get(Params.DBID).toString());
		result.put(Params.COLUMN_VALUES, columnValues);
		result.put(Params.NAMESPACE, nameSpace);
		return result;
	}

	/**
	 * 
	 * 将设置的查询语句解析为map.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map spellMyIbatisSelectMap(String mt, String column_values, String mark, Map params, HttpServletRequest request) throws Exception {
		if ("".equals(mt) || "".equals(column_values))
			return params;
		try {
			Map mtMap = (Map) JsonUtils.stringToJSON(mt, Map.class);
			Map column_valuesMap = (Map) JsonUtils.stringToJSON(column_values, Map.class);
			List Fields = new ArrayList();
			for (Iterator it = mtMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				if (key != null && value != null) {
					Object columnValue = column_valuesMap.get(key);
					// A missing column gives the string "null" here, so it is the null check on
					// columnValue, not the string, that skips absent columns; empty values are
					// skipped too.
					value = String.valueOf(columnValue);
					if (columnValue != null && !value.equals("")) {
						Fields.add(entry.getValue());
						//检测是否是特殊参数
						String paramsValue = OtherParamsParse.parseOtherParam(value,request);
						// Suffixing the field with the mark lets all four condition kinds share
						// one nested map without overwriting each other.
						params.put(entry.getValue() + "_" + mark, paramsValue);
					}
				}
			}
			params.put("fields_" + mark, Fields);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("CommonParamsFilter--spellMyIbatisSelectMap:" + e.getMessage());
			throw e;
		}
		return params;
	}
	
	/**
	 * Prints false, since a String array never equals a String.
	 */
	public static void main(String args[]) {
		System.out.println("".split(",").equals(""));

	}

}
