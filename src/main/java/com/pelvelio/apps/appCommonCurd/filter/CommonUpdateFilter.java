/*
 * Builds update parameters from a JSON object that maps columns to values. spellMyIbatisUpdateMap
 * separates the primary key entry from the other columns and writes both into the nested map.
 * freeFilter then adds the filtered table name and wraps the result with the database id and
 * namespace. Each value first passes through OtherParamsParse, so "@type_id" values are resolved
 * from SQL, a cookie or the session.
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
 * @Description:通用更新方法
 */
public class CommonUpdateFilter implements ParamsFilterInterface {
	public static Logger logger = LoggerFactory.getLogger("ZDesk");
	
	//update table set a = '@sql_sqlid'

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map freeFilter(Map params,HttpServletRequest request) throws Exception {
		Map result = new HashMap();
		Map columnValues = new HashMap();
		String nameSpace = params.get(Params.NAMESPACE) == null ? "" : params.get(Params.NAMESPACE).toString();
		String tableName = CharactersFilterUtil.filterTableName((params.get(Params.TABLE_NAME) == null ? "" : params.get(Params.TABLE_NAME).toString()));
		String primarykey = params.get(Params.PRIMARYKEY) == null ? "" : params.get(Params.PRIMARYKEY).toString();
		spellMyIbatisUpdateMap(params.get(Params.COLUMN_VALUES) == null ? "" : params.get(Params.COLUMN_VALUES).toString()
				, primarykey, columnValues,request);// Upate 修改
		// If the key value was empty, the fresh map returned by spellMyIbatisUpdateMap is ignored
		// here, so columnValues keeps any columns written before the key entry was reached.
		columnValues.put(Params.TABLE_NAME, tableName);
		result.put(Params.DBID, params.get(Params.DBID) == null ?Params.DEFAULT_DBID : params.get(Params.DBID).toString());
		result.put(Params.COLUMN_VALUES, columnValues);
		result.put(Params.NAMESPACE, nameSpace);
		return result;
	}

	/**
	 * With {"id":"3,5","name":"x"} and primarykey "id", it stores primarykey="id",
	 * primaryKeyValue=["3","5"], name="x" and update_fields=["name"]. A parse error is logged and
	 * the partly filled map is returned.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map spellMyIbatisUpdateMap(String column_values, String primarykey, Map params, HttpServletRequest request) {
		Map column_valus = null;
		Object key = null;
		String value = "null";
		List updataefiled = new ArrayList();
		try {
			column_valus = (Map) JsonUtils.stringToJSON(column_values, Map.class);
			for (Iterator it = column_valus.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				key = entry.getKey();
				value =entry.getValue()==null?null:String.valueOf(entry.getValue()) ;
				//检测是否是特殊参数
				value = OtherParamsParse.parseOtherParam(value, request);
				// Null or empty keys are skipped, but only after their value has already been
				// resolved.
				if (key == null || "".equals(key))
					continue;
				if (key.equals(primarykey)) { // who is primarykey
					// An empty key value stops the loop early, so "update_fields" is never written
					// into params.
					if (value == null || "".equals(value)) {
						logger.debug("通用修改方法 主键值不能为空");
						return new HashMap();
					}
					params.put("primarykey", key);
					params.put("primaryKeyValue", value.split(","));// 多个主键
					continue;
				}
				updataefiled.add(key);
				params.put(key, value);
			}
			params.put("update_fields", updataefiled);
		} catch (Exception e) {
			logger.error("CommonParamsFilter--spellMyIbatisUpdateMap", e);
			e.printStackTrace();
		}
		return params;
	}
}
