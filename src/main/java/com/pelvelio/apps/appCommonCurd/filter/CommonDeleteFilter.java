/*
 * Turns a delete request into the nested map that a delete statement expects. It reads the
 * namespace, the filtered table name, the primary key column and a comma-separated id string. It
 * returns the database id, the namespace and a nested map holding the id array. A missing or empty
 * id string returns an empty map, so neither database id nor namespace is set.
 */
package com.pelvelio.apps.appCommonCurd.filter;

import com.pelvelio.apps.appCommonCurd.filter.interfaces.ParamsFilterInterface;
import com.pelvelio.apps.appCommonCurd.util.CharactersFilterUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description:通用删除
 */
public class CommonDeleteFilter implements ParamsFilterInterface{
	public static Logger logger = LoggerFactory.getLogger("ZDesk");
	@Override
	public Map freeFilter(Map map,HttpServletRequest request) throws Exception{
		Map result = new HashMap();
		String nameSpace= map.get(Params.NAMESPACE) == null ?"":map.get(Params.NAMESPACE).toString();
		//表名最简单的安全过滤
		String tableName = CharactersFilterUtil.filterTableName(map.get(Params.TABLE_NAME)==null?"":map.get(Params.TABLE_NAME).toString());
		Map params = new HashMap();
		String primarykey = map.get(Params.PRIMARYKEY) == null ? "": map.get(Params.PRIMARYKEY).toString();
		String ids = map.get(Params.COLUMN_VALUES) == null ? "": map.get(Params.COLUMN_VALUES).toString(); // 1,2,4
		if("".equals(ids))//没有删除什么
			return result;
		// For "1,2,4" the array is ["1","2","4"]; the ids are not trimmed, so "1, 2" yields " 2"
		// as the second element.
		String[] idss = ids.split(",");
		params.put(Params.PRIMARYKEY, primarykey);
		params.put(Params.TABLE_NAME, tableName);
		params.put("delete_ids", idss);
		result.put(Params.DBID, map.get(Params.DBID)==null?Params.DEFAULT_DBID:map.get(Params.DBID).toString());
		result.put(Params.COLUMN_VALUES, params);
		result.put(Params.NAMESPACE, nameSpace);
		return result;
	}
}
