package com.pelvelio.db;

import com.pelvelio.tools.Utility;

import java.util.ArrayList;

/**
 * Buffers messages and appends them, GBK-encoded, to fileDir + fileName once maxMsgLine are
 * waiting or when told it is the end.
 */
public class FileInfo {
	public int maxMsgLine = 100;
	public String fileDir = "";
	public String fileName = null;

	private final ArrayList<String> msgs = new ArrayList<String>();

	public void appendMsg(String msg) {
		msgs.add(msg);
	}

	public void toFile(boolean isEnd) throws Exception {
		if (msgs.isEmpty() || (!isEnd && msgs.size() < maxMsgLine)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String msg : msgs) {
			sb.append(msg);
		}
		Utility.writeToFileEnd2(fileDir + fileName, sb.toString().getBytes("GBK"), 0);
		msgs.clear();
	}
}
