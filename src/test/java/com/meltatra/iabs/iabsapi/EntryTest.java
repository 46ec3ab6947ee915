/*
 * Checks that Entry reads an abperson element. It takes the ID and display name from its entry
 * child, group and book membership from memberofgroup and memberofbook children, and an ACL from
 * the acl child. It also checks that malformed input or paths surface as PStoreException with
 * reason INVALID_XML.
 */
package com.meltatra.iabs.iabsapi;

import static org.junit.Assert.*;

import org.junit.Test;

public class EntryTest {

    @Test
    public void wrapsEntryElement() throws Exception {
	// Paths are evaluated relative to the abperson element, so Entry.XPATH_EMAIL selects both
	// email children.
	Entry entry = new Entry(Xml.parse("<abperson><entry entryID=\"e1\"><displayname>Bob</displayname></entry>"
	    + "<email>bob@x.com</email><email>b@x.com</email><memberofgroup>g1</memberofgroup>"
	    + "<memberofbook>b1</memberofbook><memberofbook>b2</memberofbook>"
	    + "<acl><read>bob@x.com</read></acl></abperson>"));
	assertEquals("e1", entry.getEntryID());
	assertEquals("Bob", entry.getDisplayName());
	assertArrayEquals(new String[] {"g1"}, entry.getGroupMembership());
	assertArrayEquals(new String[] {"b1", "b2"}, entry.getBookMembership());
	// With two email children, the single-value lookup gives the first, the array gives both in
	// document order, and a path matching nothing gives null.
	assertEquals("bob@x.com", entry.getValueByXPath(Entry.XPATH_EMAIL));
	assertArrayEquals(new String[] {"bob@x.com", "b@x.com"}, entry.getValuesByXPath(Entry.XPATH_EMAIL));
	assertNull(entry.getValueByXPath("phone"));
	assertEquals("r", entry.getACLObj().getPermissions("bob@x.com"));
    }

    @Test
    public void entryWithoutMembershipsOrAclGivesNulls() throws Exception {
	// Absent memberships, ACL and display name come back as null rather than as empty values.
	Entry entry = new Entry(Xml.parse("<abperson><entry entryID=\"e2\"/></abperson>"));
	assertNull(entry.getGroupMembership());
	assertNull(entry.getBookMembership());
	assertNull(entry.getACLObj());
	assertNull(entry.getDisplayName());
    }

    @Test
    public void missingOrEmptyEntryIdIsInvalidXml() throws Exception {
	// Both a missing entryID attribute and an empty one must be rejected.
	String[] xmls = {"<abperson><entry/></abperson>", "<abperson><entry entryID=\"\"/></abperson>"};
	for (String xml : xmls) {
	    try {
		new Entry(Xml.parse(xml));
		fail("no PStoreException for " + xml);
	    } catch (PStoreException e) {
		assertEquals(PStoreException.INVALID_XML, e.getReason());
	    }
	}
    }

    @Test
    public void malformedXPathIsInvalidXml() throws Exception {
	Entry entry = new Entry(Xml.parse("<abperson><entry entryID=\"e1\"/></abperson>"));
	try {
	    // A path that cannot be compiled must give details starting "wrong XPath:" plus the path
	    // and a colon, with further text after it.
	    entry.getValueByXPath("entry[");
	    fail();
	} catch (PStoreException e) {
	    assertEquals(PStoreException.INVALID_XML, e.getReason());
	    assertTrue(e.getDetails(), e.getDetails().startsWith("wrong XPath:entry[:"));
	}
	try {
	    entry.getValuesByXPath("entry[");
	    fail();
	} catch (PStoreException e) {
	    assertEquals(PStoreException.INVALID_XML, e.getReason());
	}
    }
}
