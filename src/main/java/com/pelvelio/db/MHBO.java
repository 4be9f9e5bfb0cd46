/*
 * Reads a login's card URL and company from the default database. Each lookup escapes its argument
 * with DAOTools.escapeSql before building the query. loadUserCompany chains the two company
 * lookups and prefers the company of the card URL.
 */
package com.pelvelio.db;

import com.pelvelio.log.LogUtil;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MHBO {
  public static Logger logger = LoggerFactory.getLogger("ZDesk");

  public static String getMHCardUrlByZDeskUser(String zdeskUserLoginName) {
    // Returned when no row, or only null values, are found; when several rows match, the last
    // non-null value wins.
    String _reVal = "nocardurl";
    zdeskUserLoginName = DAOTools.escapeSql(zdeskUserLoginName, false);
    String sqlTmp = "SELECT cardUrl FROM chatWorkflow_binding WHERE zdeskUserLoginName='"
            + zdeskUserLoginName + "'";
    LogUtil.debug(sqlTmp, logger);
    ArrayList al = DAOTools.execSelectS(sqlTmp, DAOTools.getDefaultDBId());
    Object[] v = null;
    for (int i = 0; i < al.size(); i++) {
      v = (Object[]) al.get(i);
      if (v[0] != null) {
        _reVal = String.valueOf(v[0]);
      }
    }
    return _reVal;
  }

  /**
   * Returns null when neither lookup yields a non-empty companyId.
   */
  public static String loadUserCompany(String cardUrl, String zdeskUserLoginName) {
    String _reVal = loadCardUrlCompany(cardUrl);
    if (!StringUtils.isEmpty(_reVal)) {
      return _reVal;
    }
    _reVal = loadZDeskUserCompany(zdeskUserLoginName);
    if (!StringUtils.isEmpty(_reVal)) {
      return _reVal;
    }
    return null;
  }

  public static String loadCardUrlCompany(String cardUrl) {
    // A null cardUrl is not escaped and ends up as the text null inside the quoted query value.
    if (cardUrl != null) {
      cardUrl = DAOTools.escapeSql(cardUrl, false);
    }
    String sql = "SELECT companyId FROM cardUser where cardUrl='" + cardUrl + "'";
    String _reVal = null;
    ArrayList rs = DAOTools.execSelectS(sql, DAOTools.getDefaultDBId());
    Object[] v = null;
    // Returns the first non-empty companyId. If only empty ones are found, the last of them is
    // returned, and null is returned when no row has a value.
    for (int v_i = 0; v_i < rs.size(); v_i++) {
      v = (Object[]) rs.get(v_i);
      if (v[0] != null) {
        _reVal = String.valueOf(v[0]);
        if (_reVal != null && _reVal.length() > 0) {
          return _reVal;
        }
      }
    }
    return _reVal;
  }

  public static String loadZDeskUserCompany(String loginName) {
    loginName = DAOTools.escapeSql(loginName, false);
    String sql = "SELECT companyId FROM MH_ZDeskUserCompany where loginName='" + loginName + "'";
    String _reVal = null;
    ArrayList rs = DAOTools.execSelectS(sql, DAOTools.getDefaultDBId());
    Object[] v = null;
    // Same selection rule as loadCardUrlCompany: first non-empty value, else the last empty one,
    // else null.
    for (int v_i = 0; v_i < rs.size(); v_i++) {
      v = (Object[]) rs.get(v_i);
      if (v[0] != null) {
        _reVal = String.valueOf(v[0]);
        if (_reVal != null && _reVal.length() > 0) {
          return _reVal;
        }
      }
    }
    return _reVal;
  }
}
