/*
 * Base class that logs through an injected SLF4J logger, gated by four static level flags that
 * every subclass instance shares, and turns date-like objects into Timestamp. A subclass must call
 * init with a logger before any logging method or getClassLine runs, because each of them
 * dereferences the logger field. One setLevel call changes the flags for all instances at once.
 */
package com.pelvelio.base.absImpl;

import com.pelvelio.base.Interface.BaseInterface;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.slf4j.Logger;

abstract public class BaseAbs implements BaseInterface {

	public Logger logger = null;

	public static long logMillisSec;
	public long logMillisSecE;

	// 日志级别开关
	public static volatile boolean isDebug = true;
	public static volatile boolean isWarn = true;
	public static volatile boolean isError = true;
	public static volatile boolean isInfo = true;

	// 系统参数配置文件绝对路径
	public static String CONFIG_FILE_PATH_PROPERTIES = "/mnt/zdesk.properties";
	public static String CONFIG_FILE_PATH_PROPERTIES2 = "c:/zdesk.properties";

	public volatile HashMap<String, Connection> dbConMap;

	// 按级别名设置日志开关, 未识别的级别名不做修改
	public static void setLevel(String level) {
		// Level names are compared case-insensitively, and a null level throws
		// NullPointerException; for example "warn" turns debug and info off and leaves warn and
		// error on.
		if (level.equalsIgnoreCase("DEBUG")) {
			isDebug = true;
			isInfo = true;
			isWarn = true;
			isError = true;
		} else if (level.equalsIgnoreCase("INFO")) {
			isDebug = false;
			isInfo = true;
			isWarn = true;
			isError = true;
		} else if (level.equalsIgnoreCase("WARN")) {
			isDebug = false;
			isInfo = false;
			isWarn = true;
			isError = true;
		} else if (level.equalsIgnoreCase("ERROR")) {
			isDebug = false;
			isInfo = false;
			isWarn = false;
			isError = true;
		}
	}

	// 仅在尚未设置 logger 时生效
	protected void init(Logger logger) {
		if (this.logger == null) {
			this.logger = logger;
		}
	}

	/**
	 * Builds a tag such as "[a.B][42,17,]": the logger name, then the line number of every stack
	 * frame whose class name equals that name, each followed by a comma, so frames are found only
	 * when the logger is named after the calling class.
	 */
	public String getClassLine() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(logger.getName());
		sb.append("][");
		for (int i = 0; i < Thread.currentThread().getStackTrace().length; i++) {
			if (Thread.currentThread().getStackTrace()[i].getClassName()
					.equals(logger.getName()))
			{
				sb.append(Thread.currentThread().getStackTrace()[i]
						.getLineNumber());
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();

	}

	public void debug(String infos) {
		if (!isDebug) {
			return;
		}
		logger.debug(infos);
	}

	public void info(String infos) {
		if (!isInfo) {
			return;
		}
		logger.info(infos);
	}

	public void error(String infos) {
		if (!isError) {
			return;
		}
		logger.error(infos);
	}

	public void error(Error e) {
		if (!isError) {
			return;
		}
		StackTraceElement[] tra = e.getStackTrace();
		String err = "";
		err += e.toString() + "\n";
		for (int i = 0; i < tra.length; i++) {
			err += tra[i].toString() + "\n";
		}
		logger.error(this.getClassLine() + err);
	}

	/**
	 * Joins the exception text and each stack frame into one string, one per line, and prefixes it
	 * with getClassLine; error(Error) does the same for Errors.
	 */
	public void error(Exception e) {
		if (!isError) {
			return;
		}
		StackTraceElement[] tra = e.getStackTrace();
		String err = "";
		err += e.toString() + "\n";
		for (int i = 0; i < tra.length; i++) {
			err += tra[i].toString() + "\n";
		}

		logger.error(this.getClassLine() + err);
	}

	public void warn(String infos) {

		if (!isWarn) {
			return;
		}
		logger.warn(infos);
	}

	/**
	 * 
	 * @Title: getTimestamp @Description: 日期object 转换成 Timestamp
	 *         @param obj @param sdf @return 返回类型
	 */
	public Timestamp getTimestamp(Object obj, SimpleDateFormat sdf) {

		// Null stays null, a Timestamp is returned as is, and any other java.util.Date keeps its
		// epoch millis.
		if (null == obj) {
			return null;
		}

		if (obj instanceof Timestamp) {
			return (Timestamp) obj;
		}
		if (obj instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) obj).getTime());
		}
		// Any other object is cast to String, so a non-String input throws ClassCastException,
		// which is not caught here; a string that fails to parse is logged and yields null.
		try {
			return new Timestamp(sdf.parse((String) obj).getTime());

		} catch (ParseException e) {
			this.error(e);
		}

		return null;

	}

}
