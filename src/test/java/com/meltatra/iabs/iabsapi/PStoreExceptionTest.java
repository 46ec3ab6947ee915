/*
 * Checks how PStoreException maps numeric reason codes to message text and formats details into
 * its message. It also checks the round trip through a DOM element with exceptionToElement and
 * elementToException, including what happens to an unknown, non-numeric or foreign element.
 */
package com.meltatra.iabs.iabsapi;

import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Element;

public class PStoreExceptionTest {

    @Test
    public void reasonOutOfRangeIsUnknownReason() {
	// Codes outside the table, such as 99 or -1, map to UNKNOWN_REASON, whose text carries a
	// leading space.
	PStoreException e = new PStoreException(99);
	assertEquals(PStoreException.UNKNOWN_REASON, e.getReason());
	assertEquals(" Unknown reason", e.getMessage());
	assertEquals(" Unknown reason", PStoreException.getDetailsForReason(-1));
    }

    @Test
    public void messageJoinsTableTextAndDetails() {
	// The message is the table text, " : ", then the details, e.g. " Invalid XML : bad". Extra
	// details stay out of the message, and null details are kept as "".
	PStoreException e = new PStoreException(PStoreException.INVALID_XML, "bad", "more");
	assertEquals(" Invalid XML : bad", e.getMessage());
	assertEquals("bad", e.getDetails());
	assertEquals("more", e.getExtraDetails());
	assertEquals("", new PStoreException(PStoreException.DB_ERROR, null).getDetails());
    }

    @Test
    public void elementRoundTripKeepsReasonAndDetails() throws Exception {
	// The reason is written as a decimal attribute, so NO_SUCH_ENTRYID appears as "4". Reading the
	// element back restores the code and the details e1.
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

    @Test
    public void noSuchEntryIdInSubscribedBookKeepsItsCodeAndMessage() throws Exception {
	// Without details, the message has no " : ". After the round trip the details read back as "",
	// so the message gains a trailing " : ".
	PStoreException e = new PStoreException(PStoreException.NO_SUCH_ENTRYID_IN_SUBSCRIBED_BOOK);
	assertEquals(PStoreException.NO_SUCH_ENTRYID_IN_SUBSCRIBED_BOOK, e.getReason());
	assertEquals(" No such entryID in subscribed book", e.getMessage());
	PStoreException back = PStoreException.elementToException(
	    PStoreException.exceptionToElement(e, Xml.parse("<x/>").getOwnerDocument()));
	assertEquals(PStoreException.NO_SUCH_ENTRYID_IN_SUBSCRIBED_BOOK, back.getReason());
	assertEquals(" No such entryID in subscribed book : ", back.getMessage());
    }
}
