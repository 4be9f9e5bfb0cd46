package com.pelvelio.util;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;

/**
 * JSON reading and writing through Jackson.
 */
public class JsonUtils {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static Object stringToJSON(String text, Class<?> type) throws Exception {
		return MAPPER.readValue(text, type);
	}

	/** The text as a JSON string literal, quotes included. */
	public static String quote(String text) {
		return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(text)) + "\"";
	}

	public static void genUpdateDataReturnJsonStr(Object data, OutputStream out) throws Exception {
		MAPPER.writeValue(out, data);
	}
}
