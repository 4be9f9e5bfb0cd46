/*
 * Base class for request handlers that wraps requests in RequestAdapter, looks up Spring beans
 * from the context held by AppSpringUtils, and writes responses as UTF-8 text or as JSON. Failures
 * are logged to the shared "ZDesk" logger and are not thrown to the caller.
 */
package com.pelvelio.base.core.frame;

import com.pelvelio.base.core.utils.AppSpringUtils;
import com.pelvelio.log.LogUtil;
import com.pelvelio.util.JsonUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public abstract class BaseAction {
	

	
	public static Logger SKIP_Logger = LoggerFactory.getLogger("ZDesk");
	
	

	public RequestAdapter getRequestAdapter(HttpServletRequest request) {
		return new RequestAdapter(request);
	}
	
	/**
	 * 
	 * @Title: getBean @Description: 取spring bean @param beanName @return
	 *         参数 @return 返回类型
	 */
	public Object getBean(String beanName) {
		// Returns null for a null or empty name and when no context is available; an unknown bean
		// name is passed on to Spring, which throws.
		Object retObj = null;
		if (null != beanName && beanName.length() > 0) {
			ApplicationContext applicationContext = AppSpringUtils
					.getApplicationContext();

			if (null != applicationContext) {
				retObj = applicationContext.getBean(beanName);
			} else {
				LogUtil.error(
						"BaseAction-getBean  Spring  ApplicationContext is null ", SKIP_Logger);
			}

		}
		return retObj;

	}
	
	/**
	 * 传递给客户端字符串, 原样写出, 不做转码
	 */
	public void postStrToClient(String str, HttpServletResponse response) {
		PrintWriter out = null;
		try {
			// The content type is set before getWriter so that the UTF-8 charset applies to the
			// writer; the writer is closed afterwards, so nothing more can be written to this
			// response.
			response.setContentType("text/html;charset=UTF-8");
			out = response.getWriter();
			out.write(str);
			out.flush();
			out.close();

		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}

	}
	
	/**
	 * 传递给客户端对象, 经 JsonUtils 转换为 json 写出
	 */
	public <T> void postStrToClient(T dataObj, HttpServletResponse response) {
		try {
			response.setContentType("text/html;charset=UTF-8");
			JsonUtils.genUpdateDataReturnJsonStr(dataObj,
					response.getOutputStream());
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}

	}
}
