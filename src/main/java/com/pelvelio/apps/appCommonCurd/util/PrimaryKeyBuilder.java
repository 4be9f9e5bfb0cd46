/*
 * Produces a primary-key string for a new row, either from DAOTools.getTableId for the table named
 * in params or from a RandomGUID, depending on the type, and returns an empty string when neither
 * applies.
 */
package com.pelvelio.apps.appCommonCurd.util;

import com.pelvelio.db.DAOTools;
import com.pelvelio.util.RandomGUID;

import java.util.Map;

public class PrimaryKeyBuilder {

	/**
	 * 构建主键数据
	 * 
	 * @param primaryType
	 *            主键类型
	 * @param params
	 *            参数包
	 * @param dbName
	 *            数据库名称
	 */
	public static String getPrimaryValue(String primaryType, Map params,
			String dbName) {

		// Null, empty and "integer" all go to DAOTools. A missing "tableName" throws inside the
		// try, is printed, and ends at the empty return below.
		if (primaryType == null || "".equals(primaryType)
				|| "integer".equals(primaryType)) {

			try {

				return DAOTools.getTableId(params.get("tableName").toString(),
						dbName, null, null, null);

			} catch (Exception e) {

				e.printStackTrace();

			}

		} else if ("uuid".equals(primaryType)) {
			RandomGUID randomGUID = new RandomGUID();
			return randomGUID.toString();
		}

		return "";
	}

	public static void main(String[] args) {

		try {

			Object object = DAOTools.getTableId("test", "ZDesk", null, null, null);
			System.out.println(object);			

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}
