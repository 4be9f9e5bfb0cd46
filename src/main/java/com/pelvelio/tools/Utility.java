package com.pelvelio.tools;

import com.pelvelio.util.RandomGUID;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

public class Utility {
	private static final Random RANDOM = new Random();

	/** Text made safe for XML attributes and cells. */
	public static String htmlEncode(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** XML-escaped text back to plain text, the reverse of htmlEncode. */
	public static String replaceXmlStr(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** Encoding (UTF-8 URL encoding) of values that travel in request XML; decodeStr reverses it. */
	public static String encodeStr(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	public static String decodeStr(String text) throws Exception {
		return URLDecoder.decode(text, "UTF-8");
	}

	/** A page's date format such as "Y-m-d H:i:s" as a SimpleDateFormat pattern. */
	public static String extFormatToJava(String format) {
		String from = "YymndjHGhgis";
		String[] to = { "yyyy", "yy", "MM", "M", "dd", "d", "HH", "H", "hh", "h", "mm", "ss" };
		StringBuilder sb = new StringBuilder();
		for (char c : format.toCharArray()) {
			int i = from.indexOf(c);
			sb.append(i >= 0 ? to[i] : String.valueOf(c));
		}
		return sb.toString();
	}

	/** A batch number unique per call. */
	public static String genBatchNo() {
		return new RandomGUID().toString().replace("-", "");
	}

	/** The Java type name of a column's SQL type name; unknown types are taken as text. */
	public static String getTypeStr(String sqlType) {
		String type = sqlType == null ? "" : sqlType.toUpperCase();
		if (type.startsWith("DATE") || type.startsWith("TIME")) {
			return "java.sql.Timestamp";
		} else if (type.startsWith("BIGINT")) {
			return "java.lang.Long";
		} else if (type.contains("INT") || type.startsWith("BIT")) {
			return "java.lang.Integer";
		} else if (type.startsWith("DECIMAL") || type.startsWith("NUMERIC")) {
			return "java.math.BigDecimal";
		} else if (type.startsWith("DOUBLE") || type.startsWith("FLOAT") || type.startsWith("REAL")) {
			return "java.lang.Double";
		}
		return "java.lang.String";
	}

	/** The SQL literal of an already escaped value: an empty value is '' for text, NULL otherwise. */
	public static String getDefultSql(String javaType, String value) {
		if (value == null || value.length() == 0) {
			return "java.lang.String".equals(javaType) ? "''" : "NULL";
		}
		return "'" + value + "'";
	}

	public static int getRandomInt(int bound) {
		return RANDOM.nextInt(bound);
	}

	public static BigDecimal round(String value, int scale) {
		return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP);
	}

	/** Appends the bytes from offset on to the end of the file. */
	public static void writeToFileEnd2(String path, byte[] bytes, int offset) throws Exception {
		FileOutputStream out = new FileOutputStream(path, true);
		try {
			out.write(bytes, offset, bytes.length - offset);
		} finally {
			out.close();
		}
	}
}
