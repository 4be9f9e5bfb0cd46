/*
 * Holds one shared Spring ApplicationContext in a static field. The field is filled either by
 * Spring calling setApplicationContext when this class is registered as a bean, or lazily by
 * getApplicationContext loading a fixed set of XML files. The other static helpers build fresh
 * contexts from given classpath files or fetch the web context of a request.
 */
package com.pelvelio.base.core.utils;

import javax.servlet.ServletRequest;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.servlet.support.RequestContextUtils;

public class AppSpringUtils implements ApplicationContextAware {

	/**
	 * Shared by all callers; if the lazy load runs first it stays, but any later
	 * setApplicationContext call replaces it.
	 */
	private static ApplicationContext ctx = null;

	/****
	 * init spring beans from config xml
	 * @param xmlfile
	 * @return ApplicationContext
	 */
	public static ApplicationContext getContextAsClassPath(String xmlfile) {
		// Each call builds and refreshes a new context; nothing is cached here.
		return new ClassPathXmlApplicationContext(xmlfile);
	}

	public static ApplicationContext getContextAsClassPath(String[] xmlfiles) {
		return new ClassPathXmlApplicationContext(xmlfiles);
	}

	/**
	 * Synchronized so concurrent first calls create only one context, though setApplicationContext
	 * is not synchronized.
	 */
	public static synchronized ApplicationContext getApplicationContext(){
		if(AppSpringUtils.ctx==null){
			// The wildcard entry picks up every matching beans file found in the apps packages.
			String[] beans_xmls = {"appConf/applicationContext.xml" //base configs
					,"com/pelvelio/apps/**/defXml/*-beans.xml"
					
					,"com/pelvelio/commonCurd/defXml/commonsCurd-beans.xml"
					};
			AppSpringUtils.ctx = new ClassPathXmlApplicationContext(beans_xmls);
		}
		
		return AppSpringUtils.ctx;
	}

	public static ApplicationContext getContextAsRequest(ServletRequest request) {
		return RequestContextUtils.getWebApplicationContext(request);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		AppSpringUtils.ctx = applicationContext;
	}

}
