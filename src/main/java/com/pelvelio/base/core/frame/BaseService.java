/*
 * Base class for service objects that looks up Spring beans, writes plain-text responses, and
 * reshapes a parameter map into the keyed lists that MyBatis insert, update and select statements
 * read. Each spell method skips null or empty keys and the keys "zkm_userName" and "r", copies
 * every kept key and its value into a new map, and adds a field list plus a values entry under
 * fixed names. Subclasses supply the SQL session through getServiceSqlSession.
 */
package com.pelvelio.base.core.frame;

import com.pelvelio.base.core.springSupport.impl.AppSqlSessionDbid;
import com.pelvelio.base.core.utils.AppSpringUtils;
import com.pelvelio.log.LogUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * 
 * @ClassName: BaseService @Description: 业务层基类,放置一些和Spring 业务层相关的逻辑
 * 
 */
public abstract class BaseService {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("ZDesk");

	

	private ServletRequest request;

	public ServletRequest getRequest() {
		return request;
	}

	public void setRequest(ServletRequest request) {
		this.request = request;
	}

	public ApplicationContext serviceApplicationContext;
	public static ApplicationContext serviceContext;

	/**
	 * 取spring bean
	 */
	public Object getBean(String beanName) {

		Object retObj = null;
		if (null != beanName && beanName.length() > 0) {
			ApplicationContext applicationContext = AppSpringUtils
					.getApplicationContext();

			if (null != applicationContext) {
				retObj = applicationContext.getBean(beanName);
			} else {
				LogUtil.error("BaseService ApplicationContext is null", SKIP_Logger);
			}

		}
		return retObj;
	}

	/**
	 * 给mybatis 拼插入数据
	 * 
	 * 1,拼要插入的字段 appFrameInsertfields 2,拼要插入的值 appFrameInsertvalues<br/>
	 * 
	 * @param map
	 * @param bidBid
	 *            是否保留 id 字段
	 * @return
	 */
	public Map spellMyIbatisInsertMap(Map map, boolean bidBid) {
		// Keys and non-null values must be Strings, or the casts throw ClassCastException; a null
		// map is returned unchanged. For example, with bidBid false, {id:"7", name:"a", r:"x"}
		// loses id and r and becomes {name:"a", appFrameInsertfields:[name],
		// appFrameInsertvalues:["a"]}, with the two lists index-aligned.
		if (null != map) {

			Map retMap = new HashMap();
			List fields = new ArrayList();
			List values = new ArrayList();
			String field, value;
			Iterator set = map.entrySet().iterator();
			while (set.hasNext()) {
				Map.Entry entry = (Map.Entry) set.next();
				if (entry.getKey() != null && ((String) entry.getKey()).length() > 0) {
					if (!((String) entry.getKey()).equals("zkm_userName")
							&& !((String) entry.getKey()).equals("r")
							&& ((bidBid == true) || (!((String) entry.getKey()).equals("id")))) {
						field = (String) entry.getKey();
						// A null value becomes an empty string, so the fields and values lists
						// always have the same length.
						value = (entry.getValue() == null ? "" : (String) entry.getValue());

						fields.add(field);
						values.add(value);
						retMap.put(field, value);
					}
				}
			}
			retMap.put("appFrameInsertfields", fields);
			retMap.put("appFrameInsertvalues", values);
			return retMap;
		} else {
			return map;
		}
	}

	// 更新 参数 0-所有其他参数， 1-更新字段， 2-更新字段值
	public Map spellMyIbatisUpdateMap(Map map) {
		if (null != map) {
			Map retMap = new HashMap();
			List fields = new ArrayList();
			String field, value;
			Iterator set = map.entrySet().iterator();
			while (set.hasNext()) {
				Map.Entry entry = (Map.Entry) set.next();
				if (entry.getKey() != null && ((String) entry.getKey()).length() > 0) {
					if (!((String) entry.getKey()).equals("zkm_userName")
							&& !((String) entry.getKey()).equals("r")) {
						field = (String) entry.getKey();
						value = (entry.getValue() == null ? "" : (String) entry.getValue());
						fields.add(field);
						retMap.put(field, value);
					}
				}
			}
			retMap.put("appFrameUpdatefields", fields);
			// Unlike the insert form, the values entry is the caller's original map, so it still
			// holds the skipped keys and any null values.
			retMap.put("appFrameUpdatevalues", map);
			return retMap;
		} else {
			return map;
		}
	}

	// 查找 参数 0-所有其他参数， 1-查找字段， 2-查找字段值
	public Map spellMyIbatisSelectMap(Map map) {
		if (null != map) {
			Map retMap = new HashMap();
			List fields = new ArrayList();
			String field, value;
			Iterator set = map.entrySet().iterator();
			while (set.hasNext()) {
				Map.Entry entry = (Map.Entry) set.next();
				if (entry.getKey() != null && ((String) entry.getKey()).length() > 0) {
					if (!((String) entry.getKey()).equals("zkm_userName")
							&& !((String) entry.getKey()).equals("r")) {
						field = (String) entry.getKey();
						value = (entry.getValue() == null ? "" : (String) entry.getValue());
						fields.add(field);
						retMap.put(field, value);
					}
				}
			}
			// Filtering is the same as in the update form, and the select values entry is likewise
			// the unchanged input map.
			retMap.put("appFrameSelectfields", fields);
			retMap.put("appFrameSelectvalues", map);
			return retMap;
		} else {
			return map;
		}
	}

	/**
	 * 获取mybatis sqlSession
	 * 
	 * @return
	 * 
	 */
	public abstract AppSqlSessionDbid getServiceSqlSession();

	/**
	 * 传递给客户端字符串, 原样写出, 不做转码
	 */
	public void postStrToClient(String str, HttpServletResponse response) {
		PrintWriter out = null;
		try {
			// The content type is set before getWriter so that UTF-8 applies to the writer;
			// closing the writer ends output for this response.
			response.setContentType("text/html;charset=UTF-8");
			out = response.getWriter();
			out.write(str);
			out.flush();
			out.close();

		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}

	}
}
