/*
 * Serves four web endpoints for generic select, insert, update and delete. Each one flattens the
 * request parameters and passes them through a filter bean. It then runs the statement whose id is
 * the operation name, on a DbidSqlsession whose dbid and namespace come from the filter's result.
 * Success or failure is written to the client as one map through postStrToClient.
 */
package com.pelvelio.apps.appCommonCurd.action;

import com.pelvelio.apps.appCommonCurd.filter.Params;
import com.pelvelio.apps.appCommonCurd.filter.interfaces.ParamsFilterInterface;
import com.pelvelio.base.core.frame.BaseAction;
import com.pelvelio.base.core.springSupport.DbidSqlsession;
import com.pelvelio.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The common CRUD web API: the request parameters go through the filter named by beanId, then the
 * operation's statement runs in the filter's nameSpace on the filter's dbid. The answer is
 * {"retcode":0,"Items":[...]}, or retcode 1 with the message.
 */
@Controller
@RequestMapping("/commonCurd")
public class CommonCurdAction extends BaseAction {

	@RequestMapping("/select")
	public void select(HttpServletRequest request, HttpServletResponse response) {
		handle("select", "commonSelectFilter", request, response);
	}

	@RequestMapping("/insert")
	public void insert(HttpServletRequest request, HttpServletResponse response) {
		handle("insert", "commonInsertFilter", request, response);
	}

	@RequestMapping("/update")
	public void update(HttpServletRequest request, HttpServletResponse response) {
		handle("update", "commonUpdateFilter", request, response);
	}

	@RequestMapping("/delete")
	public void delete(HttpServletRequest request, HttpServletResponse response) {
		handle("delete", "commonDeleteFilter", request, response);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void handle(String operation, String defaultBeanId, HttpServletRequest request, HttpServletResponse response) {
		Map answer = new HashMap();
		try {
			Map params = new HashMap();
			for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
				// Only the first value of a repeated parameter is kept, so a request with a=1 and
				// a=2 gives the filter "1".
				params.put(entry.getKey(), entry.getValue()[0]);
			}
			// A beanId parameter replaces the operation's default filter bean, so any filter bean
			// in the context can be chosen per request.
			String beanId = params.get(Params.BEAN_ID) == null ? defaultBeanId : params.get(Params.BEAN_ID).toString();
			Map filtered = ((ParamsFilterInterface) getBean(beanId)).freeFilter(params, request);
			// filters that hand the parameters back as they are give the statement all of them
			Object statementParams = filtered == params ? filtered : filtered.get(Params.COLUMN_VALUES);

			DbidSqlsession session = new DbidSqlsession();
			// The filter decides both the database and the namespace, and the statement id is the
			// operation name, so that namespace must define a statement of that name.
			session.setDbid((String) filtered.get(Params.DBID));
			session.setNamespance((String) filtered.get(Params.NAMESPACE));
			if ("select".equals(operation)) {
				answer.put("Items", session.db_selectList(operation, statementParams));
			} else {
				int done = "insert".equals(operation) ? session.db_insert(operation, statementParams)
						: "update".equals(operation) ? session.db_update(operation, statementParams)
						: session.db_delete(operation, statementParams);
				// Any write count other than 1 becomes an exception, answered with retcode 1 and
				// the message "<operation> failed".
				if (done != 1) {
					throw new Exception(operation + " failed");
				}
				// A filter can hand back generated keys under primarykeyList; without them Items
				// is an empty list.
				Object keys = filtered.get("primarykeyList");
				answer.put("Items", keys == null ? new ArrayList() : keys);
			}
			answer.put("retcode", 0);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			answer.put("retcode", 1);
			answer.put("message", e.getMessage());
		}
		postStrToClient(answer, response);
	}
}
