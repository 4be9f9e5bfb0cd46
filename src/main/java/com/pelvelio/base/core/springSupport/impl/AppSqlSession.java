/*
 * Extends the MyBatis SqlSession with a switch for automatic commit.
 */
package com.pelvelio.base.core.springSupport.impl;

import org.apache.ibatis.session.SqlSession;

public abstract interface AppSqlSession extends SqlSession {
	
	public abstract void setAutoCommit(boolean inTransaction);
}
