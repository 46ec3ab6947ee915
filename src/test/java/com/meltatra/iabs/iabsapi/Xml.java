package com.meltatra.iabs.iabsapi;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Test helper: parses XML text and lists an element's children.
 */
final class Xml {

    static Element parse(String xml) throws Exception {
	return DocumentBuilderFactory.newInstance().newDocumentBuilder()
	    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /** The element children of el as "name=text", separated by spaces. */
    static String children(Element el) {
	StringBuilder sb = new StringBuilder();
	for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
	    if (n.getNodeType() == Node.ELEMENT_NODE) {
		sb.append(sb.length() == 0 ? "" : " ").append(n.getNodeName()).append('=').append(n.getTextContent());
	    }
	}
	return sb.toString();
    }
}
