/*
 * Checks the settings DAOTools start-up reads from conf/zdesk.properties and how the pool maps
 * database ids to connections. It then reparses a temporary copy of the settings holding an
 * encrypted password and key. That test swaps static state, the properties path, ECBTools.DESkey
 * and ConfInfo.proertiesDy, and restores each in finally so later tests see the shipped
 * configuration.
 */
package com.pelvelio.db;

import static org.junit.Assert.*;

import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.tools.ECBTools;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest {

	@BeforeClass
	public static void setUp() {
		TestDb.init();
	}

	@Test
	public void startUpReadsSettingsAndPoolHandsOutConnectionsByDbid() throws Exception {
		assertEquals("zdesk", ConfInfo.proerties.getProperty("ZQC_name"));
		assertEquals("utf8", ConfInfo.confMapDBConf.get("conCode"));
		assertEquals("roles", ConfInfo.dynamicFields.get("logTable").get("suSecurityRole"));

		Connection zkm = DAOTools.getConnectionOutS("ZKM");
		Connection zqc = DAOTools.getConnectionOutS("ZQC");
		assertNotSame(zkm, zqc);
		// The pool records each connection's database id, which is why the release without one
		// just below still works.
		assertEquals("ZKM", DAOTools.pool._objTypeIndexMap.get(zkm));
		DAOTools.releaseConnectionOutS(zkm);
		DAOTools.releaseConnectionOutS("ZQC", zqc);
		// given back without its dbid, the connection is handed out again for ZKM
		assertSame(zkm, DAOTools.getConnectionOutS("ZKM"));
		DAOTools.releaseConnectionOutS("ZKM", zkm);

		// An unknown database id gives null, not an exception.
		assertNull(DAOTools.getConnectionOutS("NoSuchDb"));

		// without WXSDK or ZDesk rows the default dbid is the DY_Conf connection
		assertEquals("ZDesk", DAOTools.getDefaultDBId());
		// Without ZDesk_userName the default falls back to DY_Conf; the value goes back in
		// finally.
		Object zdesk = ConfInfo.proerties.remove("ZDesk_userName");
		try {
			assertEquals("DY_Conf", DAOTools.getDefaultDBId());
		} finally {
			ConfInfo.proerties.put("ZDesk_userName", zdesk);
		}
	}

	@Test
	public void encryptedPasswordAndKeyAreDecoded() throws Exception {
		CryptoTools2 ct = new CryptoTools2();
		File file = File.createTempFile("zdesk", ".properties");
		Properties p = new Properties();
		p.load(new java.io.FileInputStream("conf/zdesk.properties"));
		p.setProperty("isPasswordCncrypt", "true");
		// The encrypted values are written with CryptoTools2.encode, and parseConfDB must decode
		// them to the originals.
		p.setProperty("password", ct.encode(""));
		p.setProperty("bockey", ct.encode("abcdefghijklmnopqrstuvwx"));
		FileWriter out = new FileWriter(file);
		p.store(out, null);
		out.close();

		String path = BaseAbs.CONFIG_FILE_PATH_PROPERTIES;
		byte[] key = ECBTools.DESkey;
		Properties dy = ConfInfo.proertiesDy;
		try {
			BaseAbs.CONFIG_FILE_PATH_PROPERTIES = file.getPath();
			ConfInfo.proertiesDy = new Properties();
			// Clearing hasParse makes parseConfDB read the settings again rather than skip.
			ConfInfo.hasParse = false;
			ConfInfo.parseConfDB();
			assertEquals("", ConfInfo.proertiesDy.getProperty("DY_Conf_password"));
			assertEquals("abcdefghijklmnopqrstuvwx", new String(ECBTools.DESkey));
			// a fresh DY_Conf connection is made with the decoded password
			Connection con = (Connection) new ConfInfo().makeObject("DY_Conf");
			assertFalse(con.isClosed());
			con.close();
		} finally {
			BaseAbs.CONFIG_FILE_PATH_PROPERTIES = path;
			ECBTools.DESkey = key;
			ConfInfo.proertiesDy = dy;
			file.delete();
		}
	}
}
