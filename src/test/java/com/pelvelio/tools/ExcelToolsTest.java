/*
 * Exports a ZKM query through ExcelTools.sql2ExcelFile and reads the file back as XML. It checks
 * the worksheet title, header, records and statistical row, and that a failing query leaves the
 * file empty.
 */
package com.pelvelio.tools;

import static org.junit.Assert.*;

import com.pelvelio.db.TestDb;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExcelToolsTest {

	@BeforeClass
	public static void setUp() {
		TestDb.init();
		TestDb.exec("DROP TABLE IF EXISTS t_export",
				"CREATE TABLE t_export (id INT, name VARCHAR(50), created DATETIME)",
				"INSERT INTO t_export VALUES (1, '甲 & <b>', '2024-05-01 10:00:00'), (2, 'second', NULL)");
	}

	private static HashMap<String, String> params(File file, String sql) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("fileNameAndPath", file.getPath());
		param.put("fTitle", "导出");
		// @ separates the header labels, one per selected column in order.
		param.put("attrNames", "编号@name@created");
		param.put("sql", sql);
		param.put("dbID", "ZKM");
		// This text becomes the sheet's last row.
		param.put("statistical", "total 2");
		return param;
	}

	@Test
	public void queryIsWrittenAsSpreadsheetXml() throws Exception {
		File file = File.createTempFile("export", ".xls");
		// Only the unique name is wanted: the export creates the file, and its return equals the
		// file's length.
		file.delete();
		int length = ExcelTools.sql2ExcelFile(params(file, "SELECT id, name, created FROM t_export ORDER BY id"));
		assertEquals(file.length(), length);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		assertEquals("导出", doc.getElementsByTagName("ss:Worksheet").item(0).getAttributes().getNamedItem("ss:Name").getNodeValue());
		NodeList rows = doc.getElementsByTagName("ss:Row");
		// title, header, two records, statistical row
		assertEquals(5, rows.getLength());
		assertEquals("编号namecreated", rows.item(1).getTextContent().replaceAll("\\s", ""));
		// The & and <b> in the name read back as text, so the export escaped them.
		assertEquals("1甲 & <b>2024-05-01 10:00:00", rows.item(2).getTextContent().replace("\n", ""));
		assertEquals("total 2", rows.item(4).getTextContent());
		file.delete();

		// a query that fails writes nothing
		File failed = File.createTempFile("export", ".xls");
		// A failing query returns 0 and leaves the file empty.
		assertEquals(0, ExcelTools.sql2ExcelFile(params(failed, "SELECT id FROM no_such_table")));
		assertEquals(0, failed.length());
		failed.delete();
	}
}
