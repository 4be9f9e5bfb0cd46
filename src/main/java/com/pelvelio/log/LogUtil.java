/*
 * Provides static logging helpers over SLF4J with Logback underneath. The two-argument methods
 * write to a caller-supplied logger only when the matching BaseAbs level flag is set. The
 * one-argument methods always write to the shared SKIP_Logger. getLogger resets and reconfigures a
 * Logback context from logback.xml and returns a logger named after the application; if that
 * fails, it returns a plain class-named SLF4J logger.
 */
package com.pelvelio.log;

import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.selector.ContextSelector;

import com.pelvelio.base.absImpl.BaseAbs;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.StaticLoggerBinder;

public class LogUtil {
	public static LogUtil impl;

	/**
	 * Shared logger named "ZDesk" that all the one-argument overloads write to, with no BaseAbs
	 * flag check.
	 */
	public static Logger SKIP_Logger = LoggerFactory.getLogger("ZDesk");
	
	// ********************************************
	public static void init() {
		
	}
	
	/**
	 * The BaseAbs flag is checked before the logger's own level, so both must allow the message
	 * for it to be written.
	 */
	public static void info(String combinedEvent, Logger logger){
		if(BaseAbs.isInfo) 
			logger.info(combinedEvent);
	}

	public static void warn(String combinedEvent, Logger logger) {
		if(BaseAbs.isWarn) 
			logger.warn(combinedEvent);
	}

	public static void debug(String combinedEvent, Logger logger) {
		if(BaseAbs.isDebug) 
			logger.debug(combinedEvent);
	}

	public static void error(String combinedEvent, Logger logger) {
		if(BaseAbs.isError) 
			logger.error(combinedEvent);
	}

	/**
	 * 同时打印出调用堆栈,便于跟踪调试
	 */
	public static void error(Exception e, Logger logger) {
		 
		// Builds one multi-line message: the cause's message if there is a cause, then
		// e.toString(), then one line per stack frame. For example, an exception with a cause and
		// two frames gives four lines.
		if(BaseAbs.isError){
			String errMsg = "";
			if(e.getCause()!=null)
				errMsg+=e.getCause().getMessage()+"\n";
			StackTraceElement[] ls = e.getStackTrace();
			errMsg+=e.toString()+"\n";
			for(int i=0;i<ls.length;i++)
				errMsg+=ls[i].toString()+"\n";
			logger.error(errMsg);
		}
		
	}
	 
	/**
	 * Private so the class is used only through its static methods.
	 */
	private LogUtil(){
		
	}
	 
	/**
	 * Every call resets and reloads the whole Logback context, so calling it per class repeats the
	 * configuration work and drops any appenders added at runtime.
	 */
	public static Logger getLogger(Class cls,String appName){
		Object loggerLogback = null;
		
		try {
			// Throws ClassNotFoundException when Logback or its SLF4J binder is not on the
			// classpath; the catch then leads to the fallback below.
			Class cc = Class.forName("ch.qos.logback.classic.selector.ContextSelector");
			cc = Class.forName("org.slf4j.impl.StaticLoggerBinder");		 
			Method[] mm  = cc.getDeclaredMethods();  
			for(Method m: mm){
				if(m.getName().equals("getContextSelector")){
					StaticLoggerBinder binder = StaticLoggerBinder.getSingleton();
					ContextSelector selector = (ContextSelector) binder.getClass().getMethod("getContextSelector").invoke(binder);
					LoggerContext loggerContext = null;
					// The named context is tried first, then the selector's current context, then
					// its default context, so a null or empty appName skips the first lookup.
					if(appName !=null && appName.length()>0){
						loggerContext = selector.getLoggerContext(appName);
					}
					if(loggerContext ==null)
						loggerContext = selector.getLoggerContext();
					if(loggerContext ==null)
						loggerContext = selector.getDefaultLoggerContext();
					loggerContext.reset();
					
					JoranConfigurator jc = new JoranConfigurator();
					jc.setContext(loggerContext);
					String cfgFile = "logback.xml";
					// The configuration file name is relative, so how it resolves depends on the
					// working directory rather than the classpath.
					jc.doConfigure(cfgFile);
					loggerLogback = loggerContext.getLogger(appName);
					break;
				}
				
			}
		} catch (Exception e) {
			System.err.printf("Exception %s", e.getMessage());
		}
		// Reached when the reflection path throws or the binder has no getContextSelector, and
		// falls back to a logger named after cls.
		if(loggerLogback ==null){
			loggerLogback = LoggerFactory.getLogger(cls);
		}
		
		return (Logger)loggerLogback;
	}

	public static void info(String combinedEvent){
			SKIP_Logger.info(combinedEvent);
	}

	public static void warn(String combinedEvent) {
			SKIP_Logger.warn(combinedEvent);
	}

	public static void debug(String combinedEvent) {
			SKIP_Logger.debug(combinedEvent);
	}

	public static void error(String combinedEvent) {
			SKIP_Logger.error(combinedEvent);
	}

	/**
	 * 同时打印出调用堆栈,便于跟踪调试
	 */
	public static void error(Exception e) {
		 
			String errMsg = "";
			StackTraceElement[] ls = e.getStackTrace();
			errMsg+=e.toString()+"\n";
			for(int i=0;i<ls.length;i++)
				errMsg+=ls[i].toString()+"\n";
			SKIP_Logger.error(errMsg);
		
	}

}
