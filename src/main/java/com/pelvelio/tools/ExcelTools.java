/*
 * Streams the result of a SQL query into an Excel XML Spreadsheet file and returns the number of
 * bytes written. sql2ExcelFile picks the target path, creates the file and prepares a
 * CallBackExcel that holds the caller's parameter map. It then hands the query to
 * DAOTools.execSelectCallBackS in stream mode. Each execute call on the callback appends one data
 * row, and the first call also writes the workbook header. executeEnd appends the closing markup.
 * Both add to fileLen, the count of GBK bytes that sql2ExcelFile returns.
 */
package com.pelvelio.tools;

import com.pelvelio.base.Interface.CallBackInterface;
import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.db.CallBackParam;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.FileInfo;
import com.pelvelio.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelTools extends BaseAbs{

	/**
	 * Sample run. DAOTools.initAllStatic must run before any query, and the map carries the keys
	 * sql2ExcelFile reads.
	 */
	public static void main(String[] args) {
		DAOTools.initAllStatic();
		HashMap<String, String> hsmp = new HashMap<String, String>();

		hsmp.put("fileName", "MMCZ.xls");
		hsmp.put("fTitle", "密码重置工单");
		hsmp.put("attrNames", "id@code");
		hsmp.put("sql", "select id,code from DicData");
		hsmp.put("dbID", "Report");
		hsmp.put("userName", "admin");
		sql2ExcelFile(hsmp);
		
	}
	/**
	 * Reads the keys sql, dbID, fileNameAndPath, fileName and userName, plus fTitle, attrNames and
	 * statistical through the callback. A missing userName becomes "". When fileNameAndPath is
	 * empty, fileName is required, because toString on a null value throws NullPointerException.
	 */
	public static int sql2ExcelFile(HashMap<String, String> param){
		CallBackExcel excelCall = new CallBackExcel();
		String sql = param.get("sql");
		String dbId = param.get("dbID");
		String fileNameAndPath = param.get("fileNameAndPath") == null ? "" : param.get("fileNameAndPath"); 
		File f = null;
		String userName = param.get("userName") == null ? "" : param.get("userName");
		// Puts the callback in its start state: colNum -1 makes the first execute read COL_NUM,
		// and initHead false makes it write the header.
		excelCall.criteriaMap.clear();
		excelCall.initHead = false;
		excelCall.fileEndPos = 0;
		excelCall.fileName = null;
		excelCall.colNum = -1;
		excelCall.fTitle = null;
		excelCall.rowCount = 0;
		excelCall.fileLen = 0;
		// execute and executeEnd read fTitle, attrNames and statistical from this map under the
		// key "paramap".
		excelCall.setCriteria("paramap", param);
		LogUtil.debug("qqqqqqqqqqqqqqqqqqqqqqqqqqq--1",ExcelTools.SKIP_Logger);
		// A non-empty fileNameAndPath wins; otherwise "MMCZ.xls" becomes
		// "/usr/local/nginx/html/excel/MMCZ.xls".
		if(fileNameAndPath.length()>0){
			f = new File(fileNameAndPath);
		}else{
			f = new File(EXCEL_FILE_PATH +param.get("fileName").toString());
		}
		
		LogUtil.debug("qqqqqqqqqqqqqqqqqqqqqqqqqqq--2",ExcelTools.SKIP_Logger);

		excelCall.fInfo = new FileInfo();
		excelCall.fInfo.maxMsgLine = 200;
		excelCall.fInfo.fileDir = "";
		excelCall.fInfo.fileName = f.getPath();
		LogUtil.debug("qqqqqqqqqqqqqqqqqqqqqqqqqqq--3",ExcelTools.SKIP_Logger);
		LogUtil.debug(param.get("fTitle")+" fTitle "+ param.get("attrNames")+ " fileName:"+ param.get("fileName"),SKIP_Logger);

		// createNewFile leaves an existing file in place and returns false; an IOException is only
		// logged, and the query still runs.
		try {
			f.createNewFile();
		} catch (IOException ioe) {
			LogUtil.error(ioe,ExcelTools.SKIP_Logger);
		}

		LogUtil.debug("Excel sql:"+sql,ExcelTools.SKIP_Logger);
		DAOTools.execSelectCallBackS(sql, dbId,excelCall, "CALL_BACK_SQL_TYPE_STREAM",userName);
		LogUtil.debug(" excelCall.fileLen "+excelCall.fileLen,ExcelTools.SKIP_Logger);
		// Holds whatever the callback accumulated during the call above.
		return excelCall.fileLen;
		
	}
	

	//=========================Excel call back===========================================================
	static class CallBackExcel implements CallBackInterface {

		public CallBackExcel() {
			criteriaMap.clear();
			initHead = false;
			fileEndPos = 0;
			fileName = null;
			colNum = -1;
			fTitle = null;
			rowCount = 0;
			fileLen = 0;
		}

		/**
		 * Builds one XML chunk per call (header plus row on the first call, row only afterwards)
		 * and appends it to the file before returning.
		 */
		public void execute(CallBackParam callBackParam) {
			StringBuffer tmpSB = new StringBuffer();

			// COL_NUM is read from the first row's parameters only; later rows reuse the cached
			// count.
			if (colNum == -1) {
				colNum = Integer.parseInt(String.valueOf(callBackParam.params
						.get("COL_NUM")));
				fTitle = (String) ((HashMap) criteriaMap.get("paramap")).get("fTitle");
				fileName = (String) ((HashMap) criteriaMap.get("paramap")).get("fileName");
			}

			
			// For attrNames "id@code" the split gives ["id","code"]. The header loop indexes this
			// array up to colNum, so it needs at least colNum names or it throws
			// ArrayIndexOutOfBoundsException.
			if (!initHead) {

				
				String fTitle = Utility.htmlEncode((String) ((HashMap) criteriaMap.get("paramap")).get("fTitle"));
				String attrNames = (String) ((HashMap) criteriaMap.get("paramap")).get("attrNames");
				String attrNames1[] = attrNames.split("@");
				LogUtil.debug("excel attrNames length" + attrNames1.length,ExcelTools.SKIP_Logger);

				for (int kk = 0; kk < attrNames1.length; kk++) {
					LogUtil.debug("excel attrNames[kk]" + attrNames1[kk],ExcelTools.SKIP_Logger);

				}

				// The declaration names gbk, which is why fileLen counts bytes with the GBK
				// charset.
				tmpSB
						.append("<?xml version=\"1.0\" encoding=\"gbk\"?><ss:Workbook xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\" xmlns:o=\"urn:schemas-microsoft-com:office:office\">");
				tmpSB.append("<o:DocumentProperties><o:Title>\n");
				tmpSB.append(fTitle);
				tmpSB.append("</o:Title></o:DocumentProperties><ss:ExcelWorkbook>\n");
				tmpSB
						.append("<ss:ProtectStructure>False</ss:ProtectStructure><ss:ProtectWindows>False</ss:ProtectWindows></ss:ExcelWorkbook>\n");

				tmpSB
						.append("<ss:Styles><ss:Style ss:ID=\"Default\"><ss:Alignment ss:Vertical=\"Top\" ss:WrapText=\"1\" /><ss:Font ss:FontName=\"arial\" ss:Size=\"10\" />\n");
				tmpSB
						.append("<ss:Borders><ss:Border ss:Color=\"#e4e4e4\" ss:Weight=\"1\" ss:LineStyle=\"Continuous\" ss:Position=\"Top\" />\n");
				tmpSB
						.append("<ss:Border ss:Color=\"#e4e4e4\" ss:Weight=\"1\" ss:LineStyle=\"Continuous\" ss:Position=\"Bottom\" />\n");
				tmpSB
						.append("<ss:Border ss:Color=\"#e4e4e4\" ss:Weight=\"1\" ss:LineStyle=\"Continuous\" ss:Position=\"Left\" />\n");
				tmpSB
						.append("<ss:Border ss:Color=\"#e4e4e4\" ss:Weight=\"1\" ss:LineStyle=\"Continuous\" ss:Position=\"Right\" />\n");
				tmpSB
						.append("</ss:Borders><ss:Interior /><ss:NumberFormat /><ss:Protection /></ss:Style><ss:Style ss:ID=\"title\"><ss:Borders />\n");
				tmpSB
						.append("<ss:Font /><ss:Alignment ss:WrapText=\"1\" ss:Vertical=\"Center\" ss:Horizontal=\"Center\" /><ss:NumberFormat ss:Format=\"@\" />\n");
				tmpSB
						.append("</ss:Style><ss:Style ss:ID=\"headercell\"><ss:Font ss:Bold=\"1\" ss:Size=\"10\" /><ss:Alignment ss:WrapText=\"1\" ss:Horizontal=\"Center\" />\n");
				tmpSB
						.append("<ss:Interior ss:Pattern=\"Solid\" ss:Color=\"#A3C9F1\" /></ss:Style><ss:Style ss:ID=\"even\"><ss:Interior ss:Pattern=\"Solid\" ss:Color=\"#CCFFFF\" />\n");
				tmpSB
						.append("</ss:Style><ss:Style ss:Parent=\"even\" ss:ID=\"evendate\"><ss:NumberFormat ss:Format=\"yyyy-mm-dd\" /></ss:Style><ss:Style ss:Parent=\"even\" ss:ID=\"evenint\">\n");
				tmpSB
						.append("<ss:NumberFormat ss:Format=\"0\" /></ss:Style><ss:Style ss:Parent=\"even\" ss:ID=\"evenfloat\"><ss:NumberFormat ss:Format=\"0.00\" />\n");
				tmpSB
						.append("</ss:Style><ss:Style ss:ID=\"odd\"><ss:Interior ss:Pattern=\"Solid\" ss:Color=\"#CCCCFF\" /></ss:Style><ss:Style ss:Parent=\"odd\" ss:ID=\"odddate\">\n");
				tmpSB
						.append("<ss:NumberFormat ss:Format=\"yyyy-mm-dd\" /></ss:Style><ss:Style ss:Parent=\"odd\" ss:ID=\"oddint\"><ss:NumberFormat ss:Format=\"0\" />\n");
				tmpSB
						.append("</ss:Style><ss:Style ss:Parent=\"odd\" ss:ID=\"oddfloat\"><ss:NumberFormat ss:Format=\"0.00\" /></ss:Style></ss:Styles>\n");

				// The escaped title also names the worksheet and the Print_Titles range, which
				// covers rows 1 and 2, the title row and the header row.
				tmpSB.append("<ss:Worksheet ss:Name=\"");
				tmpSB.append(fTitle);
				tmpSB.append("\">\n");
				tmpSB
						.append("<ss:Names><ss:NamedRange ss:Name=\"Print_Titles\" ss:RefersTo=\"='"
								+ fTitle + "'!R1:R2\" /></ss:Names>\n");
				tmpSB.append("<ss:Table x:FullRows=\"1\" x:FullColumns=\"1\">\n");

				for (int kk = 0; kk < colNum; kk++) {
					tmpSB.append("<ss:Column ss:AutoFitWidth=\"1\" ss:Width=\"152\" />\n");
				}

				// MergeAcross counts extra cells, so with colNum 2 the value is 1 and the title
				// spans both columns.
				tmpSB
						.append("<ss:Row ss:Height=\"38\"><ss:Cell ss:StyleID=\"title\" ss:MergeAcross=\""
								+ (colNum - 1) + "\">");
				tmpSB
						.append("<ss:Data xmlns:html=\"http://www.w3.org/TR/REC-html40\" ss:Type=\"String\">\n");
				tmpSB.append("<html:B>" + fTitle
						+ "</html:B></ss:Data><ss:NamedCell ss:Name=\"Print_Titles\" /></ss:Cell></ss:Row>\n");
				tmpSB.append("<ss:Row ss:AutoFitHeight=\"1\">\n");

				for (int kk = 0; kk < colNum; kk++) {

					tmpSB
							.append("<ss:Cell ss:StyleID=\"headercell\"><ss:Data ss:Type=\"String\">"
									+ Utility.htmlEncode(attrNames1[kk])
									+ "</ss:Data><ss:NamedCell ss:Name=\"Print_Titles\" /></ss:Cell>\n");
				}

				tmpSB.append("</ss:Row>\n");
				initHead = true;

			}

			Object val = null;
			String valStr = "";
			tmpSB.append("<ss:Row>\n");
			// Post-increment: the first data row sees 0 and gets "even", the second gets "odd",
			// and so on.
			String style = rowCount++ % 2 == 0 ? "even" : "odd";
			for (int kk = 0; kk < colNum; kk++) {
				// Column values are keyed by their index as a string, "0", "1" and so on.
				val = callBackParam.params.get(kk + "");
				valStr = "";

				tmpSB.append("<ss:Cell ss:StyleID=\"" + style
						+ "\"><ss:Data ss:Type=\"String\">");
				// A null value gives an empty cell, and a Timestamp is formatted as yyyy-MM-dd
				// HH:mm:ss. Every cell is typed String and passed through htmlEncode.
				if (val != null) {
					if (val instanceof Timestamp) {
						valStr = format.format((Timestamp) val);
					} else {
						valStr = String.valueOf(val);
					}

				}

				tmpSB.append(Utility.htmlEncode(valStr));

				tmpSB.append("</ss:Data></ss:Cell>\n");
			}
			tmpSB.append("</ss:Row>\n");

			// Counted before the write, so a failed write is logged but still adds to fileLen.
			fileLen += tmpSB.toString().getBytes(GBK).length;
			try {
				fInfo.appendMsg(tmpSB.toString());
				fInfo.toFile(false);
			} catch (Exception eee) {
				LogUtil.error(eee,ExcelTools.SKIP_Logger);
			}
		}

		/**
		 * Must run after the last execute: it closes the Table, Worksheet and Workbook elements
		 * opened by the header.
		 */
		public void executeEnd(CallBackParam callBackParam) {
			String strEnd = "";
			String statistical = (String) ((HashMap) criteriaMap.get("paramap")).get("statistical");
			// The statistical text is inserted as given, without htmlEncode, so it must already be
			// valid XML character data.
			if(statistical!=null && statistical.length()>0){
				strEnd = strEnd + "<ss:Row><ss:Cell><ss:Data ss:Type=\"String\">"+statistical +"</ss:Data></ss:Cell></ss:Row>";
			}
			strEnd = strEnd + "</ss:Table><x:WorksheetOptions><x:PageSetup><x:Layout x:CenterHorizontal=\"1\" x:Orientation=\"Landscape\" /><x:Footer x:Data=\"Page &amp;P of &amp;N\" x:Margin=\"0.5\" /><x:PageMargins x:Top=\"0.5\" x:Right=\"0.5\" x:Left=\"0.5\" x:Bottom=\"0.8\" /></x:PageSetup>"
					+ "<x:FitToPage /><x:Print><x:PrintErrors>Blank</x:PrintErrors><x:FitWidth>1</x:FitWidth><x:FitHeight>32767</x:FitHeight><x:ValidPrinterInfo /><x:VerticalResolution>600</x:VerticalResolution></x:Print><x:Selected /><x:DoNotDisplayGridlines /><x:ProtectObjects>False</x:ProtectObjects><x:ProtectScenarios>False</x:ProtectScenarios></x:WorksheetOptions></ss:Worksheet>"
					+ "</ss:Workbook>";
			fileLen += strEnd.getBytes(GBK).length;
			try {
				fInfo.appendMsg(strEnd.toString());
				// Passes true here, where every execute call passes false.
				fInfo.toFile(true);
			} catch (Exception eee) {
				LogUtil.error(eee,ExcelTools.SKIP_Logger);
			}
		}

		public void setCriteria(String param, Object val) {
			criteriaMap.put(param, val);
		}

		public int getFileEndPos() {
			return fileEndPos;
		}

		/**
		 * One map per callback instance, filled by setCriteria before the query runs.
		 */
		HashMap<String, Object> criteriaMap = new HashMap<String, Object>();

		boolean initHead = false;
		/**
		 * Each callback has its own formatter, used only by that callback's execute.
		 */
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		public int fileEndPos = 0;

		String fileName = null;
		/**
		 * -1 marks that COL_NUM has not yet been read.
		 */
		int colNum = -1;
		String fTitle = null;
		int rowCount = 0;
		/**
		 * An int byte count covering the header, every row and the closing markup.
		 */
		int fileLen = 0;
		FileInfo fInfo = null;
	}

	/**
	 * Ends with a slash because fileName is appended directly.
	 */
	public static final String EXCEL_FILE_PATH = "/usr/local/nginx/html/excel/";
	// the encoding the file declares and FileInfo writes
	static final java.nio.charset.Charset GBK = java.nio.charset.Charset.forName("GBK");
	/**
	 * The logger passed to every LogUtil call in this class.
	 */
	public static Logger SKIP_Logger = LoggerFactory.getLogger("ZDesk");
	
}
