/*
 * Reads an XML stream into a map from each direct child element of the root to its trimmed text;
 * parser and IO errors go to the caller.
 */
package com.veltanix.utils.baseutil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析 version.xml：根元素下每个子元素的 标签名 -> 文本，
 * 如 &lt;update&gt;&lt;version&gt;246&lt;/version&gt;&lt;name&gt;..&lt;/name&gt;&lt;url&gt;..&lt;/url&gt;
 * &lt;begin&gt;..&lt;/begin&gt;&lt;content&gt;..&lt;/content&gt;&lt;end&gt;..&lt;/end&gt;&lt;/update&gt;
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
		NodeList childNodes = document.getDocumentElement().getChildNodes();
		// Only element nodes count; whitespace text and comments between tags are skipped.
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) childNode;
				// getTextContent joins the text of all descendants, and a repeated tag name keeps
				// the last value.
				hashMap.put(childElement.getNodeName(), childElement.getTextContent().trim());
			}
		}
		return hashMap;
	}
}
