/*
 * Reads and writes the login cookie and remembers, per thread, which database a request should
 * use. setUserCookie joins segments with "_ZSP_", encodes them twice and stores them for a year.
 * The getters map request cookies by name, undo the encoding and split the segments back out. The
 * second segment goes to getDBIdACheck, which resolves it to a connection id from static config,
 * dynamic config or the DB_DockerPools table. cookieDBId2Mem stores that id under the current
 * thread id; getMyMemDBId reads it until releaseMyDBId clears it or pauseMyMemDBId hides it.
 */
package com.pelvelio.util;

import com.qq.weixin.sdk.util.SHA1ETC;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.CryptoTools2;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.MHBO;
import com.pelvelio.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CookieUtils {


	/**
	 * Returns the first segment of the "utoken" cookie after DESUtil and CryptoTools2 decoding. It
	 * gives null when the cookie is absent or decodes to nothing, and "" when the segment is the
	 * text "null".
	 */
	public static String getCookieVal(HttpServletRequest request) throws Exception {
		String uid = null;
		
		HashMap<String, String> cookie4Req = CookieUtils.cookie2Map(request);
		String utoken = null;
		String uToken = null;
		
		if (cookie4Req.containsKey("utoken")) {
			utoken = cookie4Req.get("utoken");
			if (utoken != null && utoken.length()>0) {
				utoken = DESUtil.decodeUTF2(utoken);
				uToken = new CryptoTools2().decode(utoken);
				
				if (uToken != null && uToken.length()>0) {
					String[] tokenArr = uToken.split("_ZSP_");
					
					if (tokenArr != null && tokenArr[0] != null) {
						uid = tokenArr[0];
						if (uid.equals("null")) {
							uid = "";
						}
					}
				}
			}
		}
		
		return uid;
	}
	
	
	/**
	 * Uses req's cookies when req is given, else the passed map, and returns the first token
	 * segment, which setUserCookie fills with the user id.
	 */
	public static String getMhCardUrlByCookie(HttpServletRequest req,
			HashMap<String, String> cookie)
			throws Exception {
		HashMap<String, String> cookie4Req = null;
		if (req != null) {
			cookie4Req = CookieUtils.cookie2Map(req);
		} else {
			cookie4Req = cookie;
		}
		String[] tokenArr = CookieUtils.getNameCookieArr(cookie4Req, User_Token, false);
		String mhCardUrl = null;
		if (tokenArr != null && tokenArr.length > 0) {
			mhCardUrl = tokenArr[0];
		}

		return(mhCardUrl);
	}
	
	/**
	 * A repeated cookie name keeps its last value, since put overwrites.
	 */
	public static HashMap<String, String> cookie2Map(HttpServletRequest request) {
		HashMap<String, String> map = new HashMap<String, String>();

		Cookie[] cookies = request.getCookies();

		for (int i = 0; (cookies != null) && (i < cookies.length); i++) {
			Cookie cookie = cookies[i];

			map.put(cookie.getName(), cookie.getValue());
		}

		return map;
	}
	
	/**
	 * For the user-token name, "mhdtoken" wins and gets the extra CryptoTools2 layer whatever
	 * isAgent says; "qptoken" is tried only when it is absent, without that layer. An empty or
	 * missing value returns null.
	 */
	public static String[] getNameCookieArr(HashMap<String, String> cookie4Req, String name, boolean isAgent) throws Exception {
		String str = null;
		String[] cookieArr = null;
		
		if (name.equals(User_Token) && cookie4Req.containsKey(User_Token)) {
			str = cookie4Req.get(User_Token);
			if(StringUtils.isEmpty(str)){return null;}
			cookieArr = cookieStr2Arr(str, true);
		} else if (name.equals(User_Token) && cookie4Req.containsKey("qptoken")) {
			str = cookie4Req.get("qptoken");
			if(StringUtils.isEmpty(str)){return null;}
			cookieArr = cookieStr2Arr(str, false);
		} else {
			if (cookie4Req.containsKey(name)) {
				str = cookie4Req.get(name);
				if(StringUtils.isEmpty(str)){return null;}
				cookieArr = cookieStr2Arr(str, isAgent);
			}
		}
		
		return cookieArr;
	}
	
	/**
	 * isAgent adds a CryptoTools2 decode after DESUtil.decodeUTF2; an empty decoded string gives
	 * null.
	 */
	public static String[] cookieStr2Arr(String str, boolean isAgent) throws Exception {
		String cookie = DESUtil.decodeUTF2(str);
		if (isAgent) {
			cookie = new CryptoTools2().decode(cookie);
		}
		
		String[] uArr = null;
		if (cookie != null && cookie.length() > 0) {
			LogUtil.debug("cookieStr2Arr:" + cookie, logger);
			uArr = cookie.split("_ZSP_");
		}
		
		return uArr;
	}
	
	public static String setUserCookie(String id, String company, HttpServletResponse response) throws Exception {
		String uToken = MHBO.loadUserCompany(id, company);
		// Example: id "42" and company token "companyA" give "42_ZSP_companyA_ZSP_" plus the
		// current millis, three segments. Without a company token there are only two, which
		// getCookieDBIdAndCheckCon rejects.
		String websarr = id + "_ZSP_" + uToken + "_ZSP_" + System.currentTimeMillis();
		if (uToken == null || uToken.length() ==0) {
			websarr = id + "_ZSP_" + System.currentTimeMillis();
		}
		// Writing encodes with this CryptoTools2 and then SHA1ETC; reading runs DESUtil and then
		// the db CryptoTools2, the reverse order.
		com.qq.weixin.sdk.util.CryptoTools2 ct = new com.qq.weixin.sdk.util.CryptoTools2();
		String cvalue = ct.encode(websarr);
		cvalue = SHA1ETC.encodeUTF2(cvalue);
		CookieUtils.addCookie(response, User_Token, cvalue);
		return cvalue;
	}
	
	public static void delUserCookie(HttpServletResponse response) throws Exception {
		// Replaces the token with an empty value on the same "/" path, which getNameCookieArr
		// treats as no token.
		Cookie cookie = new Cookie(User_Token, "");
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	public static void addCookie(HttpServletResponse response, String name,
			String value) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		// 365*24*60*60 = 31,536,000 seconds, one year.
		cookie.setMaxAge(365 * 24 * 60 * 60);
		response.addCookie(cookie);
	}
	
	public static String getCookieDBIdAndCheckCon(HttpServletRequest req,
			HashMap<String, String> cookie) throws Exception {
		String id = null;
		HashMap<String, String> cookie4Req = null;
		if (req != null) {
			cookie4Req = CookieUtils.cookie2Map(req);
		} else if(cookie!=null){
			cookie4Req = cookie;
		}
		String[] tokenArr = CookieUtils.getNameCookieArr(cookie4Req, User_Token, false);
		// Needs at least three segments and a non-empty second one, else null.
		if (tokenArr != null&&tokenArr.length>2&&tokenArr[1] != null && tokenArr[1].length() > 0) {
			id = getDBIdACheck(tokenArr[1]);
		}

		return(id);
	}
	
	public static String getCookieDBIdAndCheckCon(String cookieVal) throws Exception {
		String id = null;
		String[] tokenArr = CookieUtils.cookieStr2Arr(cookieVal, true);
		// Unlike the request variant, this one decodes with the CryptoTools2 layer and needs the
		// segment to start with "company".
		if (tokenArr != null&&tokenArr.length>2&&tokenArr[1] != null && tokenArr[1].length() > 0&&tokenArr[1].startsWith("company")) {
			id = getDBIdACheck(tokenArr[1]);
		}

		return(id);
	}



	
	/**
	 * A company with its own "_userName" key in static config is returned as is. Otherwise it is
	 * mapped by getDyConName and returned if dynamic config knows it; only then is the pool table
	 * queried. Empty input gives null.
	 */
	public static String getDBIdACheck(String company) throws Exception {
		String dbid = null;
		if(!StringUtils.isEmpty(company)){
			if (ConfInfo.proerties.containsKey(company+"_userName")) {
				return company;
			}
			
			dbid = DAOTools.getDyConName(company);
			
			if (ConfInfo.proertiesDy.containsKey(dbid+"_userName")) {
				return dbid;
			}
			
			// escape quotes and backslashes before embedding the id in the SQL literal
			String safeCompany = company.replace("\\", "\\\\").replace("'", "''");
			String sql = "SELECT dbip,`name`,`password`,`port`,`type`,userName FROM DB_DockerPools WHERE `id`='"
					+ safeCompany+"'";
			
            LogUtil.debug(sql, logger);
			
			String dbip = null;
			String userName = null;
			String password = null;
			String dbname = null;
			String port = null;
			String dbtype = null;
			// Runs on the default connection. With several rows, the last one whose dbip is
			// non-null supplies all six fields.
			ArrayList<Object[]> list = DAOTools.execSelectS(sql, DAOTools.getDefaultDBId());
			for (int i = 0; i < list.size(); i++) {
				Object[] map = list.get(i);

				if (map[0] != null) {
					dbip = String.valueOf(map[0]);
					dbname = String.valueOf(map[1]);
					password = String.valueOf(map[2]);
					port = String.valueOf(map[3]);
					dbtype = String.valueOf(map[4]);
					userName = String.valueOf(map[5]);
				}
			}
			
			// Registers the looked-up connection under dbid; dbid is returned whether or not a row
			// matched.
			if (dbname != null && dbname.length() >0) {
				LogUtil.debug("insertDYInfo userName:"+userName+" word:***"+" dbip:"+dbip+" dbName:"+dbname+" port:"+port+" dbType:"+dbtype+" DBId:"+dbid, logger);
				DAOTools.insertDYInfo(userName, password, dbip, dbname, port, dbtype, dbid);
			}
		}
		
		return dbid;
	}
	
	public static void cookieDBId2Mem(HttpServletRequest req, String company) throws Exception {
		String dbid = null;
		
		String tid = String.valueOf(Thread.currentThread().getId());
		if (isLog) {
		    LogUtil.debug(tid+" cookieDBId2Mem "+isUseMemCookieDBId+" company:"+company+" req:"+req, logger);
		}
		// Does nothing while the switch is off; the request's cookie takes precedence over
		// company.
		if (isUseMemCookieDBId) {
			// Clearing first means a failed lookup leaves the thread with neither an id nor a
			// pause from an earlier call.
			releaseMyDBId();
		    LogUtil.debug("cookieDBId2Mem "+tid+" "+company+" "+req, logger);

			if (req != null) {
				dbid = CookieUtils.getCookieDBIdAndCheckCon(req, null);
			} else if(!StringUtils.isEmpty(company)){
				dbid = getDBIdACheck(company);
			}

			if (!StringUtils.isEmpty(dbid)) {
				memDBIdMap.put(tid, dbid);
				
				LogUtil.debug("cookieDBId2Mem tId:"+tid+" dbid:"+dbid, logger);
			}

		}
	}

	public static String getMyMemDBId() throws Exception {
		if(isUseMemCookieDBId){
			String tid = String.valueOf(Thread.currentThread().getId());
			// A pause hides the stored id without removing it, so startMyMemDBId brings it back.
			if (memDBIdPauseMap.containsKey(tid)) {
				return null;
			}

			if (memDBIdMap.containsKey(tid)) {
				return memDBIdMap.get(tid);
			}
		}

		return null;
	}

	public static void releaseMyDBId() throws Exception {
		String tid = String.valueOf(Thread.currentThread().getId());
		if (isLog) {
		    LogUtil.debug(tid+" releaseMyDBId "+isUseMemCookieDBId, logger);
		}
		
		if (isUseMemCookieDBId) {
			// Keys are thread ids, so entries stay until this runs on the same thread.
			if (memDBIdMap.containsKey(tid) ) {
				memDBIdMap.remove(tid);
			}
			if (memDBIdPauseMap.containsKey(tid) ) {
				memDBIdPauseMap.remove(tid);
			}
		}
	}
	
	public static void pauseMyMemDBId() {
		String tid = String.valueOf(Thread.currentThread().getId());
		if (isLog) {
		    LogUtil.debug(tid+" pauseMyMemDBId "+isUseMemCookieDBId, logger);
		}
		
		if(isUseMemCookieDBId){
			// Only the key matters; the value repeats it.
			memDBIdPauseMap.put(tid, tid);
		}
	}
	
	public static void startMyMemDBId() {
		String tid = String.valueOf(Thread.currentThread().getId());
		if (isLog) {
		    LogUtil.debug(tid+" startMyMemDBId "+isUseMemCookieDBId, logger);
		}
		
		if(isUseMemCookieDBId&&memDBIdPauseMap.containsKey(tid)){
			memDBIdPauseMap.remove(tid);
		}
	}
	
	public static boolean isMyDBIdpause() {
		String tid = String.valueOf(Thread.currentThread().getId());
		if (isLog) {
		    LogUtil.debug(tid+" isMyDBIdpause "+isUseMemCookieDBId+" "+memDBIdPauseMap.containsKey(tid), logger);
		}
		if(isUseMemCookieDBId){
			return memDBIdPauseMap.containsKey(tid);
		}
		return false;
	}
	
	/**
	 * While false, every thread-keyed method stores nothing and lookups return null or false.
	 */
	public volatile static boolean isUseMemCookieDBId = false;
	public volatile static boolean isLog = true;

	public static ConcurrentHashMap<String,String> memDBIdMap = new ConcurrentHashMap<String,String>();
	public static ConcurrentHashMap<String,String> memDBIdPauseMap = new ConcurrentHashMap<String,String>();

	/**
	 * Cookie name written by setUserCookie and checked first by getNameCookieArr.
	 */
	public static String User_Token = "mhdtoken";
	
	public static Logger logger = LoggerFactory
			.getLogger("ZDesk");
}
