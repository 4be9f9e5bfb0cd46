package com.pelvelio.apps.appCommonCurd.util;

import java.util.regex.Pattern;

public class CharactersFilterUtil {

	public static void main(String[] args) {
		
		String str = "* from baiao --";
		
		System.out.println(isContainSpecialcharacters(str));
	}

	/**
	 * 过滤表名中包含的特殊字符
	 */
	public static String filterTableName(String tableName) {

		// The leading and trailing .* make this pattern span the whole name, line breaks included
		// ((?s)). So a name containing a quote, a semicolon or "--" becomes a single space, and any
		// other name comes back unchanged.
		String regex = "(?s).*([';]+|(--)+).*";
		String realName = tableName.replaceAll(regex, " ");
		return realName;
	}

	public static String filterColumn(String columnName) {
		
		return columnName.replace("'", "");
	}
	
	public static boolean isContainSpecialcharacters(String str){
		
		// Whole-string match, line breaks included ((?s)): this is true when str contains a quote, a
		// semicolon or "--". A null str throws.
		String regex = "(?s).*([';]+|(--)+).*";
		Pattern pattern = Pattern.compile(regex);
		boolean b = pattern.matcher(str).matches();
		
		return b;
	}

}
