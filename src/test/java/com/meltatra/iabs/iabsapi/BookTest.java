/*
 * Checks that Book takes its fields from a book element and falls back to defaults when they are
 * missing. The fields come from the root's booktype, bookurl, bookremoteurl and subscribed
 * attributes, from entryID and displayname in the entry child, and from entriesperpage in
 * layoutinfo. The tests also cover how the subscribed flag and a remote URL decide isRemoteBook,
 * and how updateBook rereads a new element.
 */
package com.meltatra.iabs.iabsapi;

import static org.junit.Assert.*;

import org.junit.Test;

public class BookTest {

    @Test
    public void readsBookFieldsAndDefaults() throws Exception {
	// Having a bookremoteurl attribute and no subscribed="1" is what makes this book remote.
	Book book = new Book(Xml.parse("<book booktype=\"pbook\" bookurl=\"ps:///b1\" bookremoteurl=\"ldap://r\">"
	    + "<entry entryID=\"b1\"><displayname>Team</displayname></entry>"
	    + "<layoutinfo entriesperpage=\"10\"/></book>"));
	assertEquals("b1", book.getEntryID());
	assertEquals("Team", book.getDisplayName());
	assertEquals("pbook", book.getBookType());
	assertEquals("ps:///b1", book.getBookURL());
	assertEquals(10, book.getEntriesPerPage());
	assertTrue(book.isRemoteBook());
	assertFalse(book.isSubscribedBook());

	// An empty booktype falls back to BOOKTYPE_ABOOK, and a missing layoutinfo gives 25 entries
	// per page. Missing bookurl and bookremoteurl give null and a non-remote book.
	Book plain = new Book(Xml.parse("<book booktype=\"\"><entry entryID=\"b2\"/></book>"));
	assertEquals(Book.BOOKTYPE_ABOOK, plain.getBookType());
	assertEquals(25, plain.getEntriesPerPage());
	assertNull(plain.getBookURL());
	assertFalse(plain.isRemoteBook());
	assertNull(plain.getBookRemoteURL());
    }

    @Test
    public void onlySubscribedOneMarksSubscribedBookWhichIsNeverRemote() throws Exception {
	// Only the exact value "1" marks the book subscribed. A subscribed book is then not remote
	// even though it has a remote URL, and setSubscribedUrl replaces that URL.
	Book subscribed = new Book(Xml.parse("<book subscribed=\"1\" bookremoteurl=\"ldap://r\"><entry entryID=\"s1\"/></book>"));
	assertTrue(subscribed.isSubscribedBook());
	assertFalse(subscribed.isRemoteBook());
	assertEquals("ldap://r", subscribed.getBookRemoteURL());
	subscribed.setSubscribedUrl("ps:///owner/b1");
	assertEquals("ps:///owner/b1", subscribed.getBookRemoteURL());

	// "true" is not "1", so this book is not subscribed but remote. setSubscribedUrl must then
	// leave its remote URL unchanged.
	Book notSubscribed = new Book(Xml.parse("<book subscribed=\"true\" bookremoteurl=\"ldap://r\"><entry entryID=\"s2\"/></book>"));
	assertFalse(notSubscribed.isSubscribedBook());
	assertTrue(notSubscribed.isRemoteBook());
	notSubscribed.setSubscribedUrl("ps:///owner/b1");
	assertEquals("ldap://r", notSubscribed.getBookRemoteURL());
    }

    @Test
    public void nonNumericEntriesPerPageIsInvalidXml() throws Exception {
	try {
	    // "ten" cannot be read as a number. The expected failure is INVALID_XML with details
	    // "wrong entriesperpage:" followed by the raw value.
	    new Book(Xml.parse("<book><entry entryID=\"b1\"/><layoutinfo entriesperpage=\"ten\"/></book>"));
	    fail();
	} catch (PStoreException e) {
	    assertEquals(PStoreException.INVALID_XML, e.getReason());
	    assertEquals("wrong entriesperpage:ten", e.getDetails());
	}
    }

    @Test
    public void updateBookRereadsTypeUrlPageSizeIdAndName() throws Exception {
	Book book = new Book(Xml.parse("<book><entry entryID=\"b1\"><displayname>Old</displayname></entry></book>"));
	// After updateBook, all five values must come from the new element, including an entry ID
	// changed from b1 to b9.
	book.updateBook(Xml.parse("<book booktype=\"pbook\" bookurl=\"u2\"><entry entryID=\"b9\"><displayname>New</displayname>"
	    + "</entry><layoutinfo entriesperpage=\"5\"/></book>"));
	assertEquals("pbook", book.getBookType());
	assertEquals("u2", book.getBookURL());
	assertEquals(5, book.getEntriesPerPage());
	assertEquals("b9", book.getEntryID());
	assertEquals("New", book.getDisplayName());
    }
}
