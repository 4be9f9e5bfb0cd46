package com.pelvelio.db;

import com.pelvelio.base.absImpl.BaseAbs;

/** Points start-up at the shipped settings before DAOTools loads, then starts the data layer. */
public class TestDb {
	public static void init() {
		BaseAbs.CONFIG_FILE_PATH_PROPERTIES = "conf/zdesk.properties";
		DAOTools.initAllStatic();
	}

	/** Runs the statements on ZKM, failing on the first that does not run. */
	public static void exec(String... sqls) {
		for (String sql : sqls) {
			if (DAOTools.execUpdateS(sql, "ZKM") < 0) {
				throw new IllegalStateException("failed: " + sql);
			}
		}
	}

	/** The server's count of open connections. */
	public static Object threadsConnected() {
		return DAOTools.execSelectS("SHOW STATUS LIKE 'Threads_connected'", "ZKM").get(0)[1];
	}
}
