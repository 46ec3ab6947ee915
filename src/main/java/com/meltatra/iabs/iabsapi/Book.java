/*
 * Wraps a book element as an Entry subclass and reads its type, URLs, page size and subscription
 * flag with XPath lookups relative to that element. The constructor first lets Entry check the
 * entry ID and read membership and ACL, then fixes the subscription and remote state, then calls
 * updateBook for the fields that can be refreshed later. A URL given later to setSubscribedUrl
 * replaces the XML remote URL only while the book is subscribed.
 */
package com.meltatra.iabs.iabsapi;

import com.meltatra.xslui.xslutil.XPathTools;
import com.meltatra.xslui.xslutil.XSLProcessingException;

import java.util.Properties;

import org.w3c.dom.Element;

public class Book extends Entry {

    public static final String ELT_BOOK         = "book";
    public static final String ATTR_BOOKTYPE    = "booktype";
    public static final String ATTR_WILDCARDSEARCH = "wildcardsearch";
    public static final String ATTR_CORPORATE_DIRECTORY = "corporatedir";
    public static final String ATTR_SUBSCRIBED = "subscribed";
    public static final String XPATH_BOOKTYPE   = "@booktype";
    public static final String BOOKTYPE_ABOOK   = "abook";
    public static final String BOOKTYPE_PBOOK   = "pbook";
    public static final String ATTR_BOOKURL  = "bookurl";
    public static final String XPATH_BOOKURL = "@bookurl";
    public static final String ATTR_BOOKREMOTEURL = "bookremoteurl";
    public static final String XPATH_BOOKREMOTEURL = "@bookremoteurl";
    public static final String XPATH_CORPORATE_DIR  = 
	"@" + ATTR_CORPORATE_DIRECTORY;

    public static final String ELT_LAYOUTINFO   = "layoutinfo";
    public static final String ATTR_ENTRIESPERPAGE = "entriesperpage";

    public static final String XPATH_ENTRIESPERPAGE = 
        ELT_LAYOUTINFO+'/'+"@"+ATTR_ENTRIESPERPAGE;

    public static final String XPATH_ENTRYID    = ELT_ENTRY+"/@"+ATTR_ENTRYID;
    public static final String XPATH_DISPLAYNAME =ELT_ENTRY+'/'+ELT_DISPLAYNAME;

    public static final String XPATH_SUBSCRIBED =  "@" + ATTR_SUBSCRIBED;

    /**
     * These hide Entry's fields of the same names. Here each is a bare element name such as read,
     * while Entry's versions are paths such as acl/read, so the value depends on whether the name
     * is reached through Book or Entry.
     */
    public static final String XPATH_ACL_READ = ELT_READ;
    public static final String XPATH_ACL_WRITE = ELT_WRITE;
    public static final String XPATH_ACL_DELETE =  ELT_DELETE;
    public static final String XPATH_ACL_CREATE =  ELT_CREATE;

    public static final String SUBSCRIBED_STORE_PREFIX  = "ps:///";
  

    private String _bookType = null;
    private String _bookRemoteURL = null;
    private String _bookURL = null;
    private String _entryID = null;
    private boolean _subscribed = false;
    private boolean _isRemoteBook = false;
    private String _displayName = null;
    private int _entriesPerPage = 0;
    private Properties _extraInfo;
    private String _subscribedURL;


    public Book(Element el) throws PStoreException {
	super(el);
	String val = null;
	try {
	    _bookRemoteURL = XPathTools.getValueByXPath(el,XPATH_BOOKREMOTEURL);
	    val = XPathTools.getValueByXPath(el,XPATH_SUBSCRIBED);
	    // Only the exact string 1 marks the book subscribed; 0, true or a null lookup all leave it
	    // unsubscribed.
	    _subscribed = ((val != null) && (val.equals("1")));
	    // A book is remote only when it has a remote URL and is not subscribed, so a subscribed
	    // book with a remote URL is not remote.
	    _isRemoteBook = ( null != _bookRemoteURL && !_subscribed);
	} catch (XSLProcessingException e){
	    throw new PStoreException(PStoreException.INVALID_XML,
				      "wrong XPATH:"+e.getMessage());
	}
	// updateBook does not touch the subscribed and remote flags, so a later call with a changed
	// element keeps the values set above.
	updateBook(el);
    }

    public void updateBook(Element el) throws PStoreException {
	String val = null;
	try {
	    _bookType = XPathTools.getValueByXPath(el,XPATH_BOOKTYPE);
	    _bookURL = XPathTools.getValueByXPath(el,XPATH_BOOKURL);
	    val = XPathTools.getValueByXPath(el,XPATH_ENTRIESPERPAGE);
            _entryID = XPathTools.getValueByXPath(el,XPATH_ENTRYID);
            _displayName = XPathTools.getValueByXPath(el,XPATH_DISPLAYNAME);
	    // A null entries-per-page value falls back to 25, while a value such as ten makes parseInt
	    // fail and is rethrown as INVALID_XML with the bad text in the details.
	    if (null != val) {
		_entriesPerPage = Integer.parseInt(val);
	    }
	    else {
		_entriesPerPage = 25;
	    }
	} catch(NumberFormatException e){
	    throw new PStoreException(PStoreException.INVALID_XML,
				      "wrong entriesperpage:"+val);
	} catch (XSLProcessingException e){
	    throw new PStoreException(PStoreException.INVALID_XML,
				      "wrong XPATH:"+e.getMessage());
	}
	// A null or empty booktype becomes abook, so after a successful update getBookType never
	// returns null.
	if(_bookType == null || _bookType.length() <= 0) {
	    _bookType = BOOKTYPE_ABOOK;
	}
    }

    public String getBookType() {
	return _bookType;
    }

    public String getBookURL() {
	return _bookURL;
    }

    public String getBookRemoteURL() {
        // A subscribed book with a subscribed URL set returns that URL. Every other case,
        // including an unsubscribed book whose subscribed URL was set, returns the bookremoteurl
        // value.
        if (_subscribed && _subscribedURL != null) {
            return _subscribedURL;
        }
	return _bookRemoteURL;
    }

    public int getEntriesPerPage(){
	return _entriesPerPage;
    }

    /**
     * Overrides Entry's getter with the value read in updateBook, so it follows later updates,
     * while Entry's private copy keeps the constructor's value.
     */
    public String getEntryID(){
        return _entryID;
    }

    public String getDisplayName(){
        return _displayName;
    }

    public boolean isSubscribedBook() {
	return _subscribed;
    }

    public void setExtraInfo(Properties props) {
        _extraInfo = props;
    }

    public Properties getExtraInfo() {
        return _extraInfo;
    }

    public void setSubscribedUrl(String url) {
        _subscribedURL =  url;
    }

    public String getSubscribedUrl() {
        return _subscribedURL;
    }


    public boolean isRemoteBook() {
	return _isRemoteBook;
    }
}
