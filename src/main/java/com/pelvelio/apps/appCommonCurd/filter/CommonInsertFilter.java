/*
 * Builds insert parameters from a JSON array of row objects. freeFilter collects the namespace,
 * table name, database id, primary key column and key type. spellMyIbatisInsertOrUpdate then
 * parses the rows, fills in missing keys and resolves special "@type_id" values through
 * OtherParamsParse. It writes the column list and the rows into the nested column map. Generated
 * key values go to the outer result under "primarykeyList", which is returned alongside the
 * database id, namespace and nested map.
 */
package com.pelvelio.apps.appCommonCurd.filter;

import com.pelvelio.apps.appCommonCurd.filter.interfaces.ParamsFilterInterface;
import com.pelvelio.apps.appCommonCurd.util.CharactersFilterUtil;
import com.pelvelio.apps.appCommonCurd.util.PrimaryKeyBuilder;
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
 * @Description:通用增加
 */
public class CommonInsertFilter implements ParamsFilterInterface {
	
	public static Logger logger = LoggerFactory.getLogger("ZDesk");
	
/*	UPDATE table SET columnName = 【 @ + 类型_值 】
		类型可以是：
		* sql   语句id    执行对应语句，取结果集唯一一行的第一个值
		* cookie   cookie键 Cookie中读取指定名称的键值对
		* session   session键  从sessio指定名称的键值对 */
	@Override
	public Map freeFilter(Map params, HttpServletRequest request) throws Exception {
		Map result = new HashMap();
		Map columnValues = new HashMap();
		String nameSpace = params.get(Params.NAMESPACE) == null ? "" : params.get(Params.NAMESPACE).toString();
		//表名最简单的安全过滤
		String tableName = params.get(Params.TABLE_NAME) == null ? "" : params.get(Params.TABLE_NAME).toString();
		String dbid = params.get(Params.DBID) == null ? Params.DEFAULT_DBID : params.get(Params.DBID).toString();
		columnValues.put(Params.TABLE_NAME, CharactersFilterUtil.filterTableName(tableName));
		String primarykey = params.get(Params.PRIMARYKEY) == null ? "" : params.get(Params.PRIMARYKEY).toString();
		// The cast requires a String key type, and a non-String value throws ClassCastException; a
		// missing type passes null on to PrimaryKeyBuilder.
		String primarykeyType = params.get(Params.PRIMARYKEY_TYPE) == null ? null: (String)params.get(Params.PRIMARYKEY_TYPE);// 如果主键为空，获取一个类型
		spellMyIbatisInsertOrUpdate(params.get(Params.COLUMN_VALUES) == null ? "" : params.get(Params.COLUMN_VALUES).toString(), primarykey, columnValues, primarykeyType, result, dbid, request);
		result.put(Params.DBID, dbid );
		result.put(Params.COLUMN_VALUES, columnValues);
		result.put(Params.NAMESPACE, nameSpace);
		return result;
	}

	/**
	 * The column list comes from the first row's keys only, so columns found only in later rows
	 * stay in those row maps but are not listed in "IUfields". A parse error is logged and
	 * swallowed; "IUfields" and "column_valus_list" are then left unset, but params is still
	 * returned.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map spellMyIbatisInsertOrUpdate(String column_values, String primarykey, Map params,
			String primarykeyType, Map result, String dbid, HttpServletRequest request) {
		List allColumn = null;
		Map map = null;
		Object key = null;
		String value = "null";
		List primarkeyList = new ArrayList();
		try {
			allColumn = (List) JsonUtils.stringToJSON(column_values, List.class);
			List Fields = new ArrayList();
			if (allColumn.size() > 0) {
				for (int i = 0; i < allColumn.size(); i++) {
					map = (Map) allColumn.get(i);
					if (i == 0) {
						Fields.addAll(map.keySet());
					}
					// A key is generated when the row's key value is null or an empty string. For
					// rows [{"id":""},{"id":"7"}] only the first row gets a new key, which is also
					// added to primarkeyList.
					if (!(map.get(primarykey) != null && !"".equals(map.get(primarykey)))) {
						value = PrimaryKeyBuilder.getPrimaryValue(primarykeyType, params, dbid);
						primarkeyList.add(value);
						map.put(primarykey, value);
					}
					// Each value, including a generated key, is turned into a String (null stays
					// null) and passed through OtherParamsParse, so "@session_x" is replaced by
					// that session attribute.
					for (Iterator it1 = map.entrySet().iterator(); it1.hasNext();) {
						Map.Entry entry1 = (Map.Entry) it1.next();
						key = entry1.getKey();
						value = entry1.getValue() == null ? null : String.valueOf(entry1.getValue());
						//检测是否是特殊参数
						String paramsValue = OtherParamsParse.parseOtherParam(value,request);
						map.put(key, paramsValue);
					}
				}
				// The first row's keys were copied before its key was generated, so without this
				// step a generated key column would be missing from the column list.
				if(!Fields.contains(primarykey)){
					Fields.add(primarykey);
				}
			}
			result.put("primarykeyList", primarkeyList);
			params.put("IUfields", Fields);
			params.put("column_valus_list", allColumn);
		} catch (Exception e) {
			logger.error("CommonParamsFilter--spellMyIbatisInsertOrUpdate:" + e.getMessage());
			e.printStackTrace();
		}
		return params;
	}

}
