/*
 * Wraps one entry element and reads its entry ID, display name, group and book membership and
 * first ACL child as soon as it is built. It keeps the element for later XPath lookups. Every
 * lookup runs against the stored element through XPathTools, and XPath errors are rethrown as
 * PStoreException with reason INVALID_XML. The path constants give the element and attribute
 * layout that this class and Book query.
 */
package com.meltatra.iabs.iabsapi;

import com.meltatra.xslui.xslutil.XPathTools;
import com.meltatra.xslui.xslutil.XSLProcessingException;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class Entry {

	
	public static final String ELT_ENTRY = "entry";
	public static final String ELT_ACL = "acl";
	public static final String XPATH_ENTRY = ELT_ENTRY;
	public static final String ELT_ABPERSON = "abperson";
	public static final String ELT_GROUP = "group";
	public static final String ELT_ABCONFERENCEROOM = "abconferenceroom";

	public static final String ATTR_ENTRYID 	= "entryID";
	/**
	 * Points to the entryID attribute of a child entry element, so the wrapped element is the
	 * parent of entry and not entry itself.
	 */
	public static final String XPATH_ENTRYID 	= ELT_ENTRY+"/@"+ATTR_ENTRYID ;
	public static final String XPATH_DELETED 	= ELT_ENTRY+"/@deleted";
	public static final String ELT_DISPLAYNAME 	= "displayname";
	public static final String XPATH_DISPLAYNAME	= ELT_ENTRY+'/'+ELT_DISPLAYNAME;

	public static final String ELT_CREATIONDATE 	= "creationdate";
	public static final String XPATH_CREATIONDATE 	= ELT_ENTRY+"/"+ELT_CREATIONDATE;
	public static final String ELT_LASTMODIFIEDDATE	= "lastmodifieddate";
	public static final String XPATH_LASTMODIFIEDDATE=ELT_ENTRY+"/"+ELT_LASTMODIFIEDDATE;
	public static final String ELT_EMAIL 		= "email";
	public static final String XPATH_EMAIL		= ELT_EMAIL;

	public static final String ELT_READ	= "read";
	public static final String ELT_WRITE	= "write";
	public static final String ELT_DELETE	= "delete";
	public static final String ELT_CREATE	= "create";

	public static final String ELT_MEMBEROFGROUP 	= "memberofgroup";
	public static final String XPATH_MEMBEROFGROUP	= "memberofgroup";
	public static final String ELT_MEMBEROFBOOK 	= "memberofbook";
	public static final String XPATH_MEMBEROFBOOK 	= "memberofbook";
	/**
	 * Book.XPATH_BOOKTYPE is a compile-time constant, so this cross-reference is inlined and does
	 * not depend on the order in which Book and Entry are initialized.
	 */
	public static final String XPATH_BOOKTYPE	= Book.XPATH_BOOKTYPE;
	public static final String XPATH_BOOKOC		= "bookoc";	
	public static final String LOCAL_BOOKOC	= "piLocalBook";
	public static final String REMOTE_BOOKOC	= "piRemoteBook";

	public static final String XPATH_ACL		= ELT_ACL;

    public static String ELT_SHARE_PERMISSIONS = "share-permissions" ;
    public static String ATTR_CORPBOOK_ID = "corpbookID";
    public static String ELT_USER_DETAILS = "user-details";
	/**
	 * The book/ prefix means these paths match only when the queried element has a book child that
	 * holds the acl.
	 */
	public static String XPATH_BOOK_ACL = "book/acl" ;
	public static String XPATH_BOOK_ACL_READ = "book/acl/read" ;
	public static String XPATH_BOOK_ACL_WRITE = "book/acl/write" ;
	public static String XPATH_BOOK_ACL_DELETE = "book/acl/delete" ;
	public static String XPATH_BOOK_ACL_CREATE = "book/acl/create" ;
	public static String VAL_ANYONE	= "@";
	public static String ELT_ANYONE = "anyone";
    public static String ELT_SHARE = "share";
    public static String ATTR_SHARED_TO = "sharedTo";
    public static String ATTR_USER_ID = "userId";
    public static String VAL_TRUE = "true";
    public static String ELT_USER_ERROR = "user-error" ;
    public static String XPATH_ABPERSON_ENTRYID = ELT_ABPERSON + "/" + ELT_ENTRY
	+ "/@" + ATTR_ENTRYID;
    public static String	XPATH_ABPERSON_DISPLAY_NAME = ELT_ABPERSON + "/" 
	+ ELT_ENTRY + "/" + ELT_DISPLAYNAME ;
    public static String ELT_USER_ACLS = "user-acls";

	public static String XPATH_ACL_READ = "acl/read";
	public static String XPATH_ACL_WRITE = "acl/write";
	public static String XPATH_ACL_DELETE =  "acl/delete";
	public static String XPATH_ACL_CREATE =  "acl/create";

    public static String ELT_SUCCESS = "success";
    public static String ATTR_CODE = "code" ;

	protected Element _entryElement = null;
	private String	_entryID = null;
	private String	_entryName = null;
	private String[]	_groupMembership = null;
	private String[]	_bookMembership = null;
	private AddressBookACL _acl = null;
		

    
	public Entry(Element el) throws PStoreException {
		// The element must be stored first, because getValueByXPath and getValuesByXPath read from
		// this field.
		_entryElement = el;
		_entryID = getValueByXPath(XPATH_ENTRYID);	
		// Both a null and an empty entryID reject the element, so every Entry that is constructed,
		// Book included, has a non-empty ID.
		if ((_entryID == null) || (_entryID.length() <= 0)) {
			throw new PStoreException(PStoreException.INVALID_XML, "no entryID for entry");
		}

		_entryName = getValueByXPath(XPATH_DISPLAYNAME);
		_groupMembership = getValuesByXPath(XPATH_MEMBEROFGROUP);
		_bookMembership = getValuesByXPath(XPATH_MEMBEROFBOOK);

        ArrayList aclNode = null;
        try {
            // Looks for acl children of the wrapped element. Only the first match becomes the ACL
            // object, and with no match the ACL stays null.
            aclNode = XPathTools.getNodesByXPath(el,XPATH_ACL);
        } catch(XSLProcessingException e) {
            // This rethrow carries no details, unlike the helper methods below, which add the path
            // and the cause's message.
            throw new PStoreException(PStoreException.INVALID_XML);
        }
        if (aclNode != null && !aclNode.isEmpty()) {
            Element aclEl = (Element)aclNode.get(0);
            _acl = new AddressBookACL(aclEl);
        }
	}


	public String getEntryID() {
		return _entryID;
	}

	public String getDisplayName() {
		return _entryName;
	}

	public String[] getBookMembership() {
		// Null and empty arrays both come back as null, so callers only need to check for null.
		if ((_bookMembership != null) && (_bookMembership.length > 0)) {
			return _bookMembership;	
		}
		return null;
	}


	public String[] getGroupMembership() {
		if ((_groupMembership != null) && (_groupMembership.length > 0)) {
			return _groupMembership;	
		}
		return null;
	}


    public Element getEntryElement() {
    	return _entryElement;
    }

    /**
     * Returns whatever XPathTools yields for the path against the stored element. A bad path
     * becomes INVALID_XML with the path and the cause in the details.
     */
    public String getValueByXPath(String xpath) throws PStoreException {
    	String value = null;
		try {
		    value = XPathTools.getValueByXPath(_entryElement, xpath);
		} catch (XSLProcessingException xe) {
		    throw new PStoreException(PStoreException.INVALID_XML,
					      "wrong XPath:"+xpath+":"+
					      xe.getMessage());
		}
		return value;
    }
    public String[] getValuesByXPath(String xpath) throws PStoreException {
    	String[] values = null;
		try {
		    values = XPathTools.getValuesByXPath(_entryElement, xpath);
		} catch (XSLProcessingException xe) {
		    throw new PStoreException(PStoreException.INVALID_XML,
					      "wrong XPath:"+xpath+":"+
					      xe.getMessage());
		}
		return values;
    }

    /**
     * Returns the display name, which is null whenever the displayname lookup returned null.
     */
    public String toString() {
   	return _entryName;
    }

    public AddressBookACL getACLObj() {
        return _acl;
    }

}
