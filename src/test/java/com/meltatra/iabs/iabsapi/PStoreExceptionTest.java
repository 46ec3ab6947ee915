package com.meltatra.iabs.iabsapi;

import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Element;

public class PStoreExceptionTest {

    @Test
    public void reasonOutOfRangeIsUnknownReason() {
	PStoreException e = new PStoreException(99);
	assertEquals(PStoreException.UNKNOWN_REASON, e.getReason());
	assertEquals(" Unknown reason", e.getMessage());
	assertEquals(" Unknown reason", PStoreException.getDetailsForReason(-1));
    }

    @Test
    public void messageJoinsTableTextAndDetails() {
	PStoreException e = new PStoreException(PStoreException.INVALID_XML, "bad", "more");
	assertEquals(" Invalid XML : bad", e.getMessage());
	assertEquals("bad", e.getDetails());
	assertEquals("more", e.getExtraDetails());
	assertEquals("", new PStoreException(PStoreException.DB_ERROR, null).getDetails());
    }

    @Test
    public void elementRoundTripKeepsReasonAndDetails() throws Exception {
	Element el = PStoreException.exceptionToElement(
	    new PStoreException(PStoreException.NO_SUCH_ENTRYID, "e1"), Xml.parse("<x/>").getOwnerDocument());
	assertEquals("4", el.getAttribute(PStoreException.ATTR_REASON));
	PStoreException back = PStoreException.elementToException(el);
	assertEquals(PStoreException.NO_SUCH_ENTRYID, back.getReason());
	assertEquals("e1", back.getDetails());
	assertEquals(" No such entryID : e1", back.getMessage());
    }

    @Test
    public void nonNumericReasonOrForeignElement() throws Exception {
	PStoreException e = PStoreException.elementToException(
	    Xml.parse("<PStoreException reason=\"abc\" details=\"x\"/>"));
	assertEquals(PStoreException.UNKNOWN_REASON, e.getReason());
	assertEquals("Illegal reason: abcx", e.getDetails());
	assertNull(PStoreException.elementToException(Xml.parse("<error reason=\"3\"/>")));
    }
}
