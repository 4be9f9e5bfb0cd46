/*
 * Caches a lookup map produced by a query and tests records against it. initFilter loads or
 * refreshes filterMap and stores the load time in it under the extra key lastUpdateTime.
 * doFilterForMap then checks one field of a record against that map. srcIdName must be assigned
 * before filtering, since the constructor does not set it.
 */
package com.pelvelio.db;

import com.pelvelio.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFilter {
  public String tableName;
  public String sql;
  public String dbID;
  public String idName;
  public String srcIdName;
  public String filterName;
  /**
   * Query result as DAOTools.queryFilterMap builds it, plus a lastUpdateTime entry in
   * milliseconds.
   */
  public HashMap<String, String> filterMap;
  public static void main(String[] args) {


  }
   
  public DataFilter(String tableName_arg,String sql_arg,String dbID_arg,String idName_arg) {
    tableName=tableName_arg;
    sql=sql_arg;
    dbID=dbID_arg;
    idName = idName_arg;
    filterMap=new HashMap<String, String>();
  }
  public void initFilter() throws Exception {
      long thisTime=System.currentTimeMillis();
      LogUtil.warn("doFilterForMap sql:"+sql+" dbID:"+dbID+" idName:"+idName, SKIP_Logger);
      // Reloads only when the cached map is at least 3 * 60 * 1000 = 180000 ms old. The time entry
      // keeps the map non-empty even when the query returned nothing, so an empty result is not
      // queried again on every call.
      if(filterMap.size()>0){
        if(thisTime-Long.parseLong(filterMap.get("lastUpdateTime")) >=3*60*1000){
          filterMap =DAOTools.queryFilterMap(sql, dbID, idName);
          filterMap.put("lastUpdateTime",String.valueOf(thisTime));
        }
      }else{
        filterMap =DAOTools.queryFilterMap(sql, dbID, idName);
        filterMap.put("lastUpdateTime", String.valueOf(thisTime));
      }
      for(Map.Entry entry : filterMap.entrySet()){
        String value = (String) entry.getValue();
        String key =entry.getKey().toString();
        LogUtil.warn("initFilter kye:"+key+" filter:"+value, SKIP_Logger);
      }  
  }
   
  /**
   * Looks up the record's srcIdName value and passes the record only if the map holds that value
   * as a key mapped to itself. A missing key or a different mapped value fails.
   */
  public boolean doFilterForMap(HashMap<String, String> map){

    String srcVluae=map.get(srcIdName);
    String targetValue="";
    LogUtil.warn("doFilterForMap srcIdName:"+srcIdName+" filterName:"+filterName+" srcVluae:"+srcVluae, SKIP_Logger);
    for(Map.Entry entry : filterMap.entrySet()){
      String value = (String) entry.getValue();
      String key =entry.getKey().toString();
      LogUtil.warn("doFilterForMap kye:"+key+" filter:"+value, SKIP_Logger);
    }
    if(filterMap.containsKey(srcVluae)){
      targetValue= filterMap.get(srcVluae);
      LogUtil.warn("doFilterForMap  srcVluae:"+srcVluae+" targetValue:"+targetValue, SKIP_Logger);
      if(targetValue!=null &&targetValue.equals(srcVluae)){
        return true;
      }
    }
    return false;
  }
  /**
   * Same test for any Map; a HashMap argument resolves to the overload above.
   */
  public boolean doFilterForMap(Map<String, String> map){
    String srcVluae=map.get(srcIdName);
    String targetValue="";
    LogUtil.warn("doFilterForMap srcIdName:"+srcIdName+" filterName:"+filterName+" srcVluae:"+srcVluae, SKIP_Logger);
    for(Map.Entry entry : filterMap.entrySet()){
      String value = (String) entry.getValue();
      String key =entry.getKey().toString();
      LogUtil.warn("doFilterForMap kye:"+key+" filter:"+value, SKIP_Logger);
    }
    if(filterMap.containsKey(srcVluae)){
      targetValue= filterMap.get(srcVluae);
      LogUtil.warn("doFilterForMap  srcVluae:"+srcVluae+" targetValue:"+targetValue, SKIP_Logger);
      if(targetValue!=null &&targetValue.equals(srcVluae)){
        return true;
      }
    }
    return false;
  }
  public static Logger SKIP_Logger = LoggerFactory.getLogger("ZDesk");
   
}
