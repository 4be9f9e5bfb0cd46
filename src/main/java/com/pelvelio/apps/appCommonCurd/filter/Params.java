/*
 * Shared key names that the filters read from incoming request maps and write into the nested maps
 * they return. DEFAULT_DBID is used when a request gives no database id.
 */
package com.pelvelio.apps.appCommonCurd.filter;

/**
 * @Description:对外开放的参数名定义
 */
public interface Params {
	// 对外开放的参数名定义
	public static final String TABLE_NAME = "tableName";
	public static final String NAMESPACE = "nameSpace"; // 命名空间
	public static final String SELECT_POFFSET = "offset";
	public static final String SELECT_PROWS = "rows"; // sql rows
	public static final String SELECT_COLUMNS = "columns";
	public static final String SELECT_ORDER_BY = "orderBy"; // order by
	/**
	 * Names both the incoming JSON of column values and the nested map key in each filter's
	 * result.
	 */
	public static final String COLUMN_VALUES = "columnValues";// while
															// update/insert
															// /select /delete
															// to
															// specified colmn
	public static final String SLELEC_EQUAL = "equal"; // where table
	public static final String SLELEC_LIKES = "like"; // where table
	/**
	 * In CommonSelectFilter these two keys produce condition entries marked "morethan" and
	 * "lessthan".
	 */
	public static final String SLELEC_MORETHAN = "moreThan";
	public static final String SLELEC_LESSTHAN = "lessThan";
	public static final String PRIMARYKEY = "primarykey";
	public static final String PRIMARYKEY_VALUE = "primaryKeyValue";
	public static final String PRIMARYKEY_TYPE = "primarykeyType";
	public static final String BEAN_ID = "beanId";
	public static final String SELECT_ISPAGINATION = "isPagination";
	public static final String DBID = "dbid";
	public static final String DEFAULT_DBID = "ZKM";
}
