package com.meltatra.xslui.xslutil;

import java.util.ArrayList;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions relative to a DOM element, through the JDK's javax.xml.xpath.
 */
public class XPathTools {

    /**
     * The nodes the path selects from el, in document order; empty when it selects none.
     */
    public static ArrayList getNodesByXPath(Element el, String xpath) throws XSLProcessingException {
	NodeList nl;
	try {
	    nl = (NodeList)XPathFactory.newInstance().newXPath().evaluate(xpath, el, XPathConstants.NODESET);
	} catch (XPathExpressionException e) {
	    throw new XSLProcessingException(e.getMessage());
	}
	ArrayList nodes = new ArrayList();
	for (int i = 0; i < nl.getLength(); i++) {
	    nodes.add(nl.item(i));
	}
	return nodes;
    }

    /**
     * The string value of the first node the path selects, or null when it selects none.
     */
    public static String getValueByXPath(Element el, String xpath) throws XSLProcessingException {
	ArrayList nodes = getNodesByXPath(el, xpath);
	if (nodes.isEmpty()) {
	    return null;
	}
	return ((Node)nodes.get(0)).getTextContent();
    }

    /**
     * The string values of every node the path selects, in document order; empty when none.
     */
    public static String[] getValuesByXPath(Element el, String xpath) throws XSLProcessingException {
	ArrayList nodes = getNodesByXPath(el, xpath);
	String[] values = new String[nodes.size()];
	for (int i = 0; i < values.length; i++) {
	    values[i] = ((Node)nodes.get(i)).getTextContent();
	}
	return values;
    }
}
