/*
 * Static helpers over the standard W3C DOM. They parse a file into a Document, find elements by
 * tag name at any depth, and read attributes either one at a time or as a name-to-value map. They
 * also serialize a document back to text. getSingleAttributeValue chains getSingleNode and
 * getAttributeValue.
 */
package com.pelvelio.tools;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMTool {

	public static Document loadDocumentFromFile(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/** Elements of that tag name at any depth below the node. */
	public static NodeList getMultiNodes(Node node, String tagName) {
		if (node instanceof Document) {
			return ((Document) node).getElementsByTagName(tagName);
		}
		// Any node that is neither a Document nor an Element fails this cast with a
		// ClassCastException.
		return ((Element) node).getElementsByTagName(tagName);
	}

	/** The first element of that tag name, or null. */
	public static Node getSingleNode(Node node, String tagName) {
		// item(0) of an empty NodeList is null, which is where the null result comes from.
		return getMultiNodes(node, tagName).item(0);
	}

	/** Null when the element has no such attribute. */
	public static String getAttributeValue(Element element, String name) {
		// getAttribute alone returns "" for a missing attribute, so hasAttribute is what tells an
		// empty value from an absent one.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public static HashMap<String, String> getAttributeValues(Element element) {
		HashMap<String, String> values = new HashMap<String, String>();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			// Attribute names are unique within one element, so no entry overwrites another.
			values.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		return values;
	}

	/** The attribute of the first element of that tag name, or null. */
	public static String getSingleAttributeValue(Document doc, String tagName, String name) {
		Node node = getSingleNode(doc, tagName);
		return node == null ? null : getAttributeValue((Element) node, name);
	}

	public static String toXmlString(Document doc, boolean withHead) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// With withHead true the XML declaration is written; with false it is left out.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, withHead ? "no" : "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
