package com.meltatra.xslui.xslutil;

/**
 * Thrown by XPathTools when a path cannot be compiled or evaluated. The message gives the reason.
 */
public class XSLProcessingException extends Exception {

    public XSLProcessingException(String message) {
	super(message);
    }
}
