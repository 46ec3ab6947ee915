/*
 * Exercises AddressBookACL on ACL elements parsed by the Xml helper. Permission lookup is expected
 * to join the letters r, w, d and c, taken from the read, write, delete and create groups. The
 * tests also cover the add, delete, replace and replaceall modes of setPermissions, in both the
 * user-and-letters form and the element form. Each test checks the letters a user ends up with and
 * the child elements left in toXml(). Every test builds its own ACL, so none depends on another's
 * changes.
 */
package com.meltatra.iabs.iabsapi;

import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Element;

public class AddressBookACLTest {

    @Test
    public void permissionsJoinWildcardDomainAndOwnIgnoringCase() throws Exception {
	AddressBookACL acl = new AddressBookACL(Xml.parse(
	    "<acl><read>@</read><write>@X.com</write><delete>Bob@x.com</delete></acl>"));
	assertEquals("rwd", acl.getPermissions("BOB@X.COM"));
	assertEquals("r", acl.getPermissions("eve@y.com"));
	assertTrue(acl.checkPermissions("bob@x.com", "wd"));
	assertFalse(acl.checkPermissions("bob@x.com", "rd"));
	assertTrue(acl.isUserPermExists("BOB@x.com"));
	assertFalse(acl.isUserPermExists("eve@y.com"));
	// A null user must raise IllegalArgumentException instead of yielding a letter string.
	try {
	    acl.getPermissions(null);
	    fail();
	} catch (IllegalArgumentException expected) {
	}
    }

    @Test
    public void setUserPermissionsKeepsNodesGrouped() throws Exception {
	AddressBookACL acl = new AddressBookACL(Xml.parse("<acl><read>amy</read><create>amy</create></acl>"));
	// New nodes are expected to go after the last node of their own group, keeping read, write,
	// delete, create order. bob's read lands after amy's, and delete=bob lands before create=amy.
	acl.setPermissions("bob", "rd", "add");
	assertEquals("read=amy read=bob delete=bob create=amy", Xml.children(acl.toXml()));
	// There is no write group yet, so write=bob must appear between the read and delete groups,
	// and create=bob must follow create=amy.
	acl.setPermissions("bob", "wc", "add");
	assertEquals("read=amy read=bob write=bob delete=bob create=amy create=bob", Xml.children(acl.toXml()));
	assertEquals("rwdc", acl.getPermissions("bob"));

	// Mode "delete" removes only the listed letters: rwdc minus r leaves wdc.
	acl.setPermissions("bob", "r", "delete");
	assertEquals("wdc", acl.getPermissions("bob"));
	// A null mode sets bob's letters to exactly rw, so his delete and create nodes go and a read
	// node is added back.
	acl.setPermissions("bob", "rw", null);
	assertEquals("rw", acl.getPermissions("bob"));
	assertEquals("read=amy read=bob write=bob create=amy", Xml.children(acl.toXml()));
	// Deleting wd when bob holds r and w removes write=bob and ignores the d he lacks, leaving r.
	acl.setPermissions("bob", "wd", "delete");
	assertEquals("r", acl.getPermissions("bob"));
	assertEquals("read=amy read=bob create=amy", Xml.children(acl.toXml()));

	// Deleting for a user with no nodes must not leave any node naming him.
	acl.setPermissions("zed", "r", "delete");
	assertFalse(acl.isUserPermExists("zed"));
    }

    @Test
    public void setUserPermissionsFindsMixedCaseUserReadFromXml() throws Exception {
	AddressBookACL acl = new AddressBookACL(Xml.parse("<acl><read>bob@x.com</read></acl>"));
	acl.setPermissions("Bob@X.com", "w", "add");
	assertEquals("rw", acl.getPermissions("Bob@X.com"));
	assertEquals("read=bob@x.com write=bob@x.com", Xml.children(acl.toXml()));
    }

    @Test
    public void deleteSkipsEmptyGroupNodeOfReloadedAcl() throws Exception {
	// replaceall's empty group nodes, written out as text and parsed again, have no child
	AddressBookACL acl = new AddressBookACL(Xml.parse(
	    "<acl><read/><read>eve</read><write>eve</write><delete/><create/></acl>"));
	// eve's read node must be found past the childless read node before it. The empty group nodes
	// stay in place, as the next assertion shows.
	acl.setPermissions("eve", "r", "delete");
	assertEquals("w", acl.getPermissions("eve"));
	assertEquals("read= write=eve delete= create=", Xml.children(acl.toXml()));
    }

    @Test
    public void replaceAllAdoptsNewElementAndFillsEmptyGroups() throws Exception {
	AddressBookACL acl = new AddressBookACL(Xml.parse("<acl><read>amy</read></acl>"));
	Element replacement = Xml.parse("<acl><write>Bob</write></acl>");
	// replaceall is expected to adopt the given element itself, add empty read, delete and create
	// groups around its write group, and forget amy. Lookup of "bob" then finds "Bob".
	acl.setPermissions(replacement, "replaceall");
	assertSame(replacement, acl.toXml());
	assertEquals("read= write=Bob delete= create=", Xml.children(replacement));
	assertFalse(acl.isUserPermExists("amy"));
	assertEquals("w", acl.getPermissions("bob"));
    }

    @Test
    public void addAndDeleteFromElement() throws Exception {
	AddressBookACL acl = new AddressBookACL(Xml.parse("<acl><read>bob</read><write>bob</write></acl>"));
	// Adding from an element skips letters bob already has (read, write) and adds create=bob and
	// write=amy, each after its group's existing nodes.
	acl.setPermissions(Xml.parse("<acl><read>bob</read><write>amy</write><create>bob</create></acl>"), "add");
	assertEquals("rwc", acl.getPermissions("bob"));
	assertEquals("w", acl.getPermissions("amy"));
	assertEquals("read=bob write=bob write=amy create=bob", Xml.children(acl.toXml()));

	// Deleting from an element removes bob's read and create. The read for "nobody", who holds
	// nothing, changes nothing.
	acl.setPermissions(Xml.parse("<acl><read>bob</read><create>bob</create><read>nobody</read></acl>"), "delete");
	assertEquals("w", acl.getPermissions("bob"));
	assertEquals("write=bob write=amy", Xml.children(acl.toXml()));
	assertFalse(acl.isUserPermExists("nobody"));
	// Removing amy's only letter w leaves her with "" and drops her node. Her absent read is
	// ignored.
	acl.setPermissions(Xml.parse("<acl><read>amy</read><write>amy</write></acl>"), "delete");
	assertEquals("", acl.getPermissions("amy"));
	assertEquals("write=bob", Xml.children(acl.toXml()));
    }

    @Test
    public void replaceFromElementKeepsLettersTheUserAlreadyHad() throws Exception {
	AddressBookACL acl = new AddressBookACL(Xml.parse("<acl><read>bob@x.com</read><write>bob@x.com</write></acl>"));
	// In replace mode, each user named in the element gets exactly the letters given there. bob's
	// existing read and write nodes are reused, not duplicated, and only delete=bob and create=amy
	// are added.
	acl.setPermissions(Xml.parse("<acl><read>bob@x.com</read><write>bob@x.com</write><delete>bob@x.com</delete>"
	    + "<create>amy@x.com</create></acl>"), "replace");
	assertEquals("rwd", acl.getPermissions("bob@x.com"));
	assertEquals("c", acl.getPermissions("amy@x.com"));
	assertEquals("read=bob@x.com write=bob@x.com delete=bob@x.com create=amy@x.com", Xml.children(acl.toXml()));

	// bob's set becomes w alone, so his read and delete nodes go. amy, absent from this element,
	// keeps c.
	acl.setPermissions(Xml.parse("<acl><write>bob@x.com</write></acl>"), "replace");
	assertEquals("w", acl.getPermissions("bob@x.com"));
	assertEquals("write=bob@x.com create=amy@x.com", Xml.children(acl.toXml()));
    }
}
