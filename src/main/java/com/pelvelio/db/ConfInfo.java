/*
 * Loads the program's configuration and also serves as the keyed factory that builds, checks and
 * closes JDBC connections for the pool. parseConfDB reads the local properties file into pBase and
 * seeds proertiesDy with the DY_Conf connection settings. It then queries the DataItemAllocation
 * table and spreads its rows over proerties, confMapDBConf and dynamicFields, derives the numeric
 * and skill settings, picks myIPEndNess and loads the XML file. makeObject later reads those same
 * static maps, so parseConfDB must have run before connections for non-DY_ keys are made. All of
 * this state is static and shared by every instance.
 */
package com.pelvelio.db;

import com.qp.tools.base.KeyedPoolableObjectFactory;
import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.DOMTool;
import com.pelvelio.tools.ECBTools;
import com.pelvelio.tools.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ConfInfo extends BaseAbs implements KeyedPoolableObjectFactory {
  /**
   * Set before any loading starts, so a second call to parseConfDB returns at once; nothing here
   * resets it, so a load that throws part way is not repeated.
   */
  public static boolean hasParse = false;
  /**
   * Last octet of the local IPv4 address that matches a configured dbip, or a random value when
   * none matches; set by initMySelf.
   */
  public static int myIPEndNess = 0;
  public static Document doc = null;
  public static String procMode;
  public static int minGranularity;
  /**
   * Milliseconds, derived from the forwardInterval setting, which is given in minutes.
   */
  public static long forwardInterval;
  public static String[] initSkipSkill = null;
  public static String initSkipSkillStr = null;
  public static String[] virtualSkill = null;
  public static String virtualSkillStr = null;

  /**
   * Per productionId, the name/value pairs of the dynamicField rows.
   */
  public static HashMap<String, HashMap<String, String>> dynamicFields = new HashMap<String, HashMap<String, String>>();
  /**
   * Connection settings keyed productionId_name from database rows, plus one id entry; makeObject
   * reads them for keys without the DY_ prefix.
   */
  public static Properties proerties = null;
  /**
   * Connection settings for DY_-prefixed keys, seeded from the local properties file.
   */
  public static Properties proertiesDy = null;
  /**
   * Name/value pairs of conf, record and group rows; a later duplicate name overwrites the earlier
   * one.
   */
  public static HashMap<String, String> confMapDBConf = new HashMap<String, String>();
  public static Properties pBase = new Properties();
  public static Logger SKIP_Logger = LoggerFactory.getLogger("ZDesk");

  static {
    if (!DAOTools.hasInitStatic) {
      DAOTools.initAllStatic();
      DAOTools.hasInitStatic = true;
    }
  }

  public static String getIPEndNess(String ipStr) throws Exception {
    String _reVal = "";
    if (ipStr != null && ipStr.length() != 0 && ipStr.indexOf(".") >= 0) {
      String[] d = ipStr.split("\\.");
      _reVal = d[3];
    }

    return _reVal;
  }

  /**
   * Needs proerties already filled by parseConfDB. For each key containing dbip whose value is not
   * the loopback address, it scans the IPv4 addresses of every local interface. On the first exact
   * match it stores that address's last octet and returns; if that octet fails to parse, the scan
   * simply continues.
   */
  public static synchronized void initMySelf() throws Exception {
    LogUtil.debug("initMySelf begin " + proerties.keys().toString(), SKIP_Logger);
    Enumeration eKey = proerties.keys();
    Object keyO = null;

    String hostAddress_v4 = null;
    while (eKey.hasMoreElements()) {
      keyO = eKey.nextElement();
      if (keyO != null) {
        String k = String.valueOf(keyO);
        String ips = proerties.getProperty(k);
        if (k.indexOf("dbip") >= 0 && !ips.equals("127.0.0.1")) {
          Enumeration NInfs = NetworkInterface.getNetworkInterfaces();
          while (NInfs.hasMoreElements()) {
            Enumeration inetAddresses = ((NetworkInterface) NInfs.nextElement()).getInetAddresses();
            while (inetAddresses.hasMoreElements()) {
              InetAddress InetAddress_v4 = (InetAddress) inetAddresses.nextElement();
              if (!(InetAddress_v4 instanceof Inet6Address)) {
                hostAddress_v4 = InetAddress_v4.getHostAddress().toString();
                if (ips.equals(hostAddress_v4)) {
                  try {
                    myIPEndNess = Integer.parseInt(getIPEndNess(ips));
                    return;
                  } catch (Exception ignore) {
                  }
                }
              }
            }
          }
        }
      }

    }
    // Reached only when no configured dbip is one of this host's addresses.
    myIPEndNess = Utility.getRandomInt(50000);
    LogUtil.debug("myIPEndNess:" + myIPEndNess, SKIP_Logger);
  }

  public static synchronized void parseConfDB() throws Exception {
    LogUtil.debug(" init conf begin " + hasParse + " "
            + Thread.currentThread().getName(), SKIP_Logger);
    if (hasParse) {
      return;
    }
    LogUtil.debug(" init conf begin " + hasParse + " properites names : " + CONFIG_FILE_PATH_PROPERTIES + "  :  " + CONFIG_FILE_PATH_PROPERTIES2, SKIP_Logger);
    // Raised before the files are read, so callers waiting on the lock also skip loading, even if
    // the steps below throw.
    hasParse = true;
    BufferedInputStream inputStreamBase = null;
    // Opens the primary properties path and falls back to the secondary one if that fails; an
    // error on the fallback propagates.
    try {
      inputStreamBase = new BufferedInputStream(new FileInputStream(
              CONFIG_FILE_PATH_PROPERTIES));

    } catch (Exception e) {
      inputStreamBase = new BufferedInputStream(new FileInputStream(
              CONFIG_FILE_PATH_PROPERTIES2));
    }

    pBase.load(inputStreamBase);
    inputStreamBase.close();

    String typeName = "DY_Conf";

    String isPasswordCncrypt = pBase.getProperty("isPasswordCncrypt");
    String password = pBase.getProperty("password");
    // Only the exact value "true" triggers decoding; otherwise the password is used as written.
    if (isPasswordCncrypt != null && isPasswordCncrypt.equals("true")) {
      CryptoTools2 ct = new CryptoTools2();
      password = ct.decode(password);
    }
    // A non-empty bockey is decoded and installed as the shared ECBTools key before any query
    // runs.
    String isbockey = pBase.getProperty("bockey");
    if (isbockey != null && isbockey.length()>0) {
      CryptoTools2 ct = new CryptoTools2();
      ECBTools.DESkey = ct.decode(isbockey).getBytes();
      LogUtil.debug("ECBTools.DESkey:******",SKIP_Logger);
    }
    LogUtil.debug(" password: [******]", SKIP_Logger);

    if (proertiesDy == null) {
      proertiesDy = new Properties();
    }
    // Seeds the DY_Conf_* entries only when they are absent, so values already in proertiesDy take
    // precedence; makeObject builds DY_Conf connections from these entries.
    if (!proertiesDy.containsKey(typeName + "_" + "userName")) {

      proertiesDy.put(typeName + "_" + "userName", pBase
              .getProperty("userName"));

      proertiesDy.put(typeName + "_" + "password", password);

      proertiesDy.put(typeName + "_" + "dbip", pBase.getProperty("dbip"));
      proertiesDy.put(typeName + "_" + "name", pBase.getProperty("name"));
      proertiesDy.put(typeName + "_" + "port", pBase.getProperty("port"));
      proertiesDy.put(typeName + "_" + "type", pBase.getProperty("type"));
    }

    // Each row is an Object array in select order: item name, value, bItem, productionId. Sorting
    // by bItem and productionId fixes which duplicate is seen last.
    ArrayList rs = DAOTools.execSelectS(
            "select a.`peizhiItem`,a.`peizhiItemValue`,a.`bItem`,a.`productionId` FROM DataItemAllocation a order by a.`bItem` ,a.`productionId`",
            typeName);

    Object[] v = null;

    for (int v_i = 0; v_i < rs.size(); v_i++) {
      v = (Object[]) rs.get(v_i);
      String bItem = v[2].toString();
      String productionId = v[3].toString();
      String name = v[0].toString();
      String peizhiItemValue = v[1].toString();
      // A database row named userName under productionId 7 is stored as 7_userName.
      if (bItem.equals("database")) {
        if (proerties == null) {
          proerties = new Properties();
        }
        if (!name.equals("id")) {
          proerties.setProperty(productionId + "_" + name, peizhiItemValue);
        } else {
          proerties.setProperty("id", productionId);
        }

      } else if (bItem.equals("conf") || bItem.equals("record") || bItem.equals("group")) {
        LogUtil.debug(name + " conf info bItem:" + bItem, SKIP_Logger);
        // Duplicates are logged but still stored, so the later row replaces the earlier one.
        if (confMapDBConf.containsKey(name)) {
          LogUtil.error("ConfException /mnt/ConfZDesk.xml " + name + "[0 same name ]", SKIP_Logger);

        }
        confMapDBConf.put(name, peizhiItemValue);
      } else if (bItem.equals("dynamicField")) {
        LogUtil.debug("dynamicField " + productionId + " " + name, SKIP_Logger);
        // Creates the inner map on the first row for a productionId and adds to it afterwards.
        if (!ConfInfo.dynamicFields.containsKey(productionId)) {
          HashMap<String, String> h = new HashMap<String, String>();
          h.put(name, peizhiItemValue);
          dynamicFields.put(productionId, h);
        } else {
          dynamicFields.get(productionId).put(name, peizhiItemValue);
        }
      }
    }
    String minGranularityS = confMapDBConf.get("minGranularity");
    if (minGranularityS != null) {
      minGranularity = Integer.parseInt(minGranularityS);
    }

    minGranularityS = confMapDBConf.get("forwardInterval");
    if (minGranularityS != null) {
      // Minutes to milliseconds: a value of 5 gives 1000 * 60 * 5 = 300000.
      forwardInterval = 1000L * 60L * Long.parseLong(minGranularityS);
    }


    initSkipSkillStr = confMapDBConf.get("initSkipSkill");
    if (initSkipSkillStr != null) {
      // Dollar-separated list: "a$b" becomes {"a","b"}. When the setting is absent, the earlier
      // array is kept.
      initSkipSkill = initSkipSkillStr.split("\\$");
    }

    virtualSkillStr = confMapDBConf.get("virtualSkill");
    if (virtualSkillStr != null) {
      virtualSkill = virtualSkillStr.split("\\$");
    }

    // Runs after the query, so proerties already holds the database dbip entries that it scans.
    initMySelf();


    LogUtil.debug(" init conf end " + hasParse + " "
            + Thread.currentThread().getName(), SKIP_Logger);
    parseConf();

  }

  /**
   * Loads the fixed XML path and reads procMode from it; load errors are logged and not thrown. It
   * sets hasParse too, so calling it before parseConfDB makes parseConfDB return without loading
   * anything.
   */
  public static void parseConf() throws Exception {
    hasParse = true;
    LogUtil.debug("parseConf begin  13-12-29", SKIP_Logger);
    try {
      doc = DOMTool.loadDocumentFromFile(new File("/mnt/ConfZDesk.xml"));
      procMode = DOMTool.getSingleAttributeValue(doc, "procMode", "value");

    } catch (Exception e) {
      LogUtil.error("error in parseConf load /mnt/ConfZDesk.xml",SKIP_Logger);
      LogUtil.error(e, SKIP_Logger);
    }

  }

  public ConfInfo() {
    init(SKIP_Logger);
  }

  /**
   * Pool hook for handing out a connection. The result of isClosed is not used; only an exception
   * from it is logged and rethrown to the caller.
   */
  @Override
  public void activateObject(Object type, Object conObj)
          throws Exception {
    try {
      ((Connection) conObj).isClosed();
    } catch (Exception e) {
      error("error in activateObject");
      error(e);
      throw e;
    }

  }

  /**
   * Drops the connection from the pool's type index before closing it; close errors are logged and
   * not rethrown.
   */
  @Override
  public void destroyObject(Object type, Object conObj) throws Exception {
    Connection con = null;
    if (conObj != null) {
      if (DAOTools.pool._objTypeIndexMap.containsKey(conObj)) {
        LogUtil.debug("destroyObject remove " + conObj.hashCode(), SKIP_Logger);
        DAOTools.pool._objTypeIndexMap.remove(conObj);
      }
      con = (Connection) conObj;
      try {
        info("destroyObject type:" + type);
        con.close();
      } catch (Exception e) {
        error("error in destroyObject");
        error(e);
      }
    } else {
      warn("destroyObject null type : " + type);
    }
  }

  /**
   * Builds a new JDBC connection for a pool key. It reads key_userName, key_password, key_dbip,
   * key_name, key_port, key_type, key_charset and key_route from proertiesDy for DY_ keys, or from
   * proerties otherwise.
   */
  @Override
  public Object makeObject(Object type) throws Exception {
    String dbKey = type.toString();
    String userName = null;
    String password = null;
    String dbip = null;
    String name = null;
    String port = null;
    String typeName = null;
    String charSet = null;
    String dbRoute = null;
    Connection _reVal_con = null;

    // DY_ keys come from the local properties file, the others from the DataItemAllocation table
    if (!dbKey.startsWith("DY_")) {

      userName = proerties.getProperty(dbKey + "_userName");

      password = proerties.getProperty(dbKey + "_password");
      dbip = proerties.getProperty(dbKey + "_dbip");
      name = proerties.getProperty(dbKey + "_name");
      port = proerties.getProperty(dbKey + "_port");
      typeName = proerties.getProperty(dbKey + "_type");
      if (proerties.containsKey(dbKey + "_charset")) {
        charSet = proerties.getProperty(dbKey + "_charset");
      } else {
        charSet = confMapDBConf.get("conCode");
      }
      dbRoute = proerties.getProperty(dbKey + "_route");

    } else {
      userName = proertiesDy.getProperty(dbKey + "_userName");
      password = proertiesDy.getProperty(dbKey + "_password");
      dbip = proertiesDy.getProperty(dbKey + "_dbip");
      name = proertiesDy.getProperty(dbKey + "_name");
      port = proertiesDy.getProperty(dbKey + "_port");
      typeName = proertiesDy.getProperty(dbKey + "_type");
      if (proertiesDy.containsKey(dbKey + "_charset")) {
        charSet = proertiesDy.getProperty(dbKey + "_charset");
      } else {
        charSet = confMapDBConf.get("conCode");
      }
      dbRoute = proertiesDy.getProperty(dbKey + "_route");

    }
    // The charset falls back from the per-key setting to the conCode conf value and finally to
    // utf8.
    if (charSet == null || charSet.length() == 0) {
      charSet = "utf8";
    }
    debug(userName + "------" + dbip + "------+" + name + "--------"
            + "******" + "----------" + typeName);

    String MDriver_II = null;
    String url = dbip + ":" + port + "/" + name;
    // With a route, a second host is listed on the same port: dbip h1, route h2, port 3306 and
    // name db give h1:3306,h2:3306/db.
    if (dbRoute != null && dbRoute.length() > 0) {
      url = dbip + ":" + port + "," + dbRoute + ":" + port + "/" + name;

    }
    if (typeName.startsWith("mysql")) {

      // Routed MySQL URLs add failOverReadOnly=false, which is the only difference between the two
      // branches.
      if (dbRoute != null && dbRoute.length() > 0) {
        url = "jdbc:mysql://" + url + "?useUnicode=true&characterEncoding=" + charSet
                + "&transformedBitIsBoolean=true&failOverReadOnly=false&zeroDateTimeBehavior=round&useOldAliasMetadataBehavior=true&autoReconnect=true";

      } else {
        url = "jdbc:mysql://" + url + "?useUnicode=true&characterEncoding=" + charSet
                + "&transformedBitIsBoolean=true&zeroDateTimeBehavior=round&useOldAliasMetadataBehavior=true&autoReconnect=true";
      }
      logger.debug("connStr------ : " + url);
      MDriver_II = "com.mysql.jdbc.Driver";
    } else if (typeName.startsWith("sybase")) {
      url = "jdbc:sybase:Tds:" + url + "?charset=cp936&jconnect_version=0";
      MDriver_II = "com.sybase.jdbc3.jdbc.SybDriver";
    } else if (typeName.startsWith("sqlserv")) {
      // SQL Server rebuilds the address from scratch, so any route is ignored for this type.
      url = dbip + ":" + port + ";DatabaseName=" + name;
      url = "jdbc:sqlserver://" + url;
      MDriver_II = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    try {
      // Loading the driver class by name registers it with DriverManager before the connection is
      // requested.
      Class.forName(MDriver_II);
      _reVal_con = DriverManager.getConnection(url, userName, password);
    } catch (ClassNotFoundException e1) {
      error(e1);
      throw e1;
    } catch (SQLException e) {
      error(e);
      throw e;
    }

    return _reVal_con;
  }

  @Override
  public void passivateObject(Object type, Object conObj)
          throws Exception {

  }

  /**
   * Pings through the MySQL driver's own Connection type and returns true only if the connection
   * is still open afterwards. Any exception, including a failed cast for another driver, yields
   * false.
   */
  @Override
  public boolean validateObject(Object type, Object conObj) {
    boolean _reVal = false;
    if (conObj != null) {

      Connection con = null;
      con = (Connection) conObj;
      try {

        ((com.mysql.jdbc.Connection) con).ping();

        if (!con.isClosed()) {
          return true;
        }
      } catch (java.lang.Exception e) {
        error("error in validateObject");
        error(e);
        _reVal = false;
        con = null;
      }

    }
    return _reVal;

  }

  /**
   * Runs a sample query through DAOTools and prints the XML it returns.
   */
  public static void main(String[] args) {
    try {
        DAOTools.initAllStatic();

      String sql = "SELECT id,`name`,`value` FROM gf_test";
      String outStr = DAOTools.easyQueryXml(sql, "ZDesk", "gf_test", true, null);
      System.out.println(outStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
