/*
 * Pairs a reflected Field with descriptive strings and reads or writes that field on a given
 * object.
 */
package com.pelvelio.db;

import java.lang.reflect.Field;

public class ClassInfo {

	public Field fd = null;
	
	public String valueType = null;
	
	public String fieldName = null;
	
	public String fieldLen = null;
	
	public String remarks = null;

	/**
	 * fd must be assigned first, and Field access rules apply, so a private field needs
	 * setAccessible beforehand or IllegalAccessException is thrown.
	 */
	public Object getValue(Object ref) throws IllegalArgumentException, IllegalAccessException {
		return fd.get(ref);
	}
	
	public void setValue(Object ref,Object value) throws IllegalArgumentException, IllegalAccessException {
		fd.set(ref,value);
	}
}
