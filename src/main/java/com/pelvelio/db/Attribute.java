/*
 * Keeps an element's attributes as a mutable name-to-value HashMap read once at construction, with
 * get, set and remove helpers.
 */
package com.pelvelio.db;

import com.pelvelio.tools.DOMTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Attribute {
	public HashMap<String, String> attributes = null;

	/**
	 * The constructor never sets this, so it stays null until a caller assigns it.
	 */
	public ArrayList<Attribute> subAttributes = null;

	/**
	 * The node must be an Element, or the cast throws ClassCastException.
	 */
	public Attribute(Node node) {
		attributes = DOMTool.getAttributeValues((Element)node);
	}

	/**
	 * An absent name and a name mapped to null both return null.
	 */
	public String getAttrValue(String attrName) {
		if (attributes.get(attrName) != null) {
			return attributes.get(attrName);
		} else {
			return null;
		}
	}
	
	public void setAttrValue(String attrName,String attrValue){
		attributes.put(attrName, attrValue);
	}
	
	public void removeAttr(String attrName){
		attributes.remove(attrName);
	}
}
