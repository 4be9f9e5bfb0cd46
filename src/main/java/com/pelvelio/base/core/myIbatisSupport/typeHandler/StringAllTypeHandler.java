/*
 * MyBatis type handler that reads columns back as text and binds most parameters as strings.
 * Reading by column name turns Timestamp values into "yyyy-MM-dd HH:mm:ss" text with a per-thread
 * formatter and passes other values through unchanged, while reading by index always uses
 * getString.
 */
package com.pelvelio.base.core.myIbatisSupport.typeHandler;

import com.pelvelio.util.DateUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;

/**
 * Mybatis 可变String 映射对象
 */
public class StringAllTypeHandler implements TypeHandler {

	// SimpleDateFormat is not thread-safe: one per thread
	private static ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss"));

	public Object getResult(ResultSet rs, String name) throws SQLException {
		Object obj = rs.getObject(name);
		// Only Timestamp values are formatted; other column types, numbers included, come back as
		// the driver's own objects.
		if (obj instanceof Timestamp) {
			return sdf.get().format(obj);
		}
		return obj;
	}

	public Object getResult(ResultSet rs, int index) throws SQLException {
		return rs.getString(index);
	}

	public Object getResult(CallableStatement cs, int index) throws SQLException {
		return cs.getString(index);
	}

	public void setParameter(PreparedStatement ps, int index, Object param,
			JdbcType jdbcType) throws SQLException {
		// A null parameter is bound as a null string, whatever the jdbcType, which no branch
		// reads.
		if (null == param) {
			ps.setString(index, null);
		} else if (param instanceof java.util.Date) {
			// java.util.Date 超类 java.sql.Timestamp 子类 java.sql.Date
			ps.setString(index,
					DateUtil.convertDateToString((java.util.Date) param,
							"yyyy-MM-dd HH:mm:ss"));
		} else if (param instanceof Integer) {
			// Integers are bound as decimal text, so 42 becomes "42"; any type that no branch
			// matches falls back to String.valueOf.
			ps.setString(index, String.valueOf(param));
		} else if (param instanceof java.sql.Date){
			ps.setDate(index, (java.sql.Date) param);
		} else if (param instanceof Timestamp) {
			ps.setTimestamp(index, (Timestamp)param);
		} else if (param instanceof String) {
			ps.setString(index, (String) param);
		} else {
			ps.setString(index, String.valueOf(param));
		}
	}

}
