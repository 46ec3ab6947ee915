/*
 * Carries a numeric reason code for personal-store failures, along with free-text details and an
 * optional extra string. Each code from 0 to LAST_ERROR indexes a message in _messageTable. Every
 * constructor maps codes outside that range to UNKNOWN_REASON before it builds the exception
 * message from the table. exceptionToElement and elementToException convert to and from a DOM
 * element, so reason and details survive a round trip but the extra string does not.
 */
package com.meltatra.iabs.iabsapi;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PStoreException extends Exception{
	public static final int NO_ERROR			=  0;
	public static final int CANT_OPEN_PS 	        =  1;
	public static final int INVALID_ENTRY 		=  2;
	public static final int INVALID_XML 		=  3;
	public static final int NO_SUCH_ENTRYID 	=  4;
	public static final int INVALID_FILTER 	        =  5;
	public static final int INVALID_PARAMETER 	=  6;
	public static final int TOO_MANY_PSEARCH 	=  7;
	public static final int DB_ERROR 		=  8;
	public static final int XML_ERROR		=  9;
    public static final int REMOTE_BOOK_NOT_ALLOWED = 10;

	public static final int LOOP_DETECTED	        = 11;
	public static final int NOT_A_GROUP		= 12;
	public static final int CANT_ADD_MEMBER_TO_ITSELF	= 13;

	public static final int WILDCARD_NOT_ALLOWED	 = 14;
	public static final int NOT_ON_PAGE_BOUNDARY	= 15;

	public static final int NO_WRITE				=16;

	public static final int QUOTA_EXCEEDED			=17;
	public static final int QUOTA_WARNING				=18;
	public static final int DUPLICATE_ENTRY			=19;

	public static final int UNKNOWN_REASON          =20;
    public static final int CLIENT_TIMEOUT 		=21;
	public static final int INVALID_EMAIL_ADDRESS 		=22;
	public static final int SESSION_NOT_ESTABLISHED 	=23;
	public static final int DEFAULT_PSROOT_ERROR 		=24;
	public static final int WABP_VERSION_MISSING		=25;
	public static final int XML_NOT_IN_ORDER 	=26;
	public static final int ENTRYID_ALREADY_EXISTS 	=27;
	public static final int PARAMETER_REQUIRED		= 28;
	public static final int NOT_SUBSCRIBED_BOOK		= 29; 
	public static final int SET_ACL_NOT_ALLOWED_ON_SUBSCRIBED_BOOK = 30; 
	public static final int SET_ACL_NOT_ALLOWED_ON_REMOTE_BOOK = 31; 
	public static final int UNSUPPORTED_OPERATION =  32; 
	public static final int NO_SUCH_BOOK_ID = 33;
	public static final int INSUFFICIENT_PERMISSIONS_ON_BOOK = 34; 
	public static final int OPERATION_NOT_ALLOWED_ON_REMOTE_BOOK = 35; 
	public static final int OPERATION_NOT_ALLOWED_ON_SUBSCRIBED_BOOK = 36; 
	public static final int ENTRY_BELONGS_TO_SUBSCRIBED_BOOK = 37; 
	public static final int NO_SHARED_BOOKS = 38; 
	public static final int SELF_SUBSCRIBE= 39; 

	/**
	 * Upper bound for valid codes wherever a code indexes _messageTable. Adding a code means
	 * appending its message at the matching position and raising this value.
	 */
	private static final int LAST_ERROR= 		40;

	/**
	 * Has the same value as LAST_ERROR, so it is the highest code that keeps its own message.
	 */
	public static final int NO_SUCH_ENTRYID_IN_SUBSCRIBED_BOOK 
	    = 40; 


	public static final String ELT_PSTOREEXCEPTION = "PStoreException"; 
	public static final String ATTR_REASON	       = "reason"; 
	public static final String ATTR_DETAILS        = "details";

	/**
	 * Details and extra start as empty strings and are replaced only by non-null arguments, so
	 * their getters never return null.
	 */
	private int _reason = NO_ERROR;
    private String _details = "";
    private String _extra = "";


    /**
     * A message's position in this array is its reason code: entry 0 belongs to NO_ERROR and the
     * last entry, index 40, to NO_SUCH_ENTRYID_IN_SUBSCRIBED_BOOK. Inserting or removing an entry
     * shifts every later message.
     */
    static String[] _messageTable ={
	" Success",
	" Can't open Personal Store",
	" Invalid entry",
	" Invalid XML",
	" No such entryID",
	" The filter provided is invalid",
	" The parameter provided is invalid",
	" Too many opened paged searches",
	" Database error",
	" Error creating or manipulating XML document",
	"The operation takes only local books as parameters",
	"addGroupMember op. failed because of a loop in the group structure",
	"The entry is not a group",
	"A group/book cant be added as a member of itself",
	"Wilcard search not allowed on this book",
	"First entry not on a page boundary",
	"No write operation allowed on this book",
	"Quota exceeded",
	" Quota warning",
	" Entry already exist",
	" Unknown reason",
	" Client timeout exeeded",
	" Invalid email address",
	" Session is not established, either you haven't logged in or authentication failed due to invalid credentials.",
	" Unable to get default psRoot",
	"WABP version not configured",
	"XML data is not according xlate",
	"Entry ID already exists" ,
	"Parameter is required" ,
	"Not a subscribed book" ,
	"Set acl operation is not allowed on a subscribed book" ,
	"Set acl operation is not allowed on a remote book" ,
	"Unsupported operation",
	"Couldn't retrieve book for the entryID "
	+ "or No book exists for the entryID",
	"this operation is not allowed due to insufficient permissions" 
	+ " on book",
	"this operation is not allowed on a remote book",
	"this operation is not allowed on a subscribed book",
	"this operation is not allowed since enty belongs to subscribed " 
	+ "book",
	"no shared books available for you",
	"personal addressbook is directly accessible so, no need to "
    + "subscribe",
    " No such entryID in subscribed book"
	
    };





    public PStoreException(int reason) {
	// A code such as 45 or -1 picks the UNKNOWN_REASON message and is stored as 20, so getReason
	// never returns a value outside 0 to 40.
	super(_messageTable[reason >= 0 && reason <= LAST_ERROR?reason:UNKNOWN_REASON]);
	if(reason >= 0 && reason <= LAST_ERROR) {
	    _reason=reason;
	} else {
	    _reason=UNKNOWN_REASON;
	}
    }
    
    public PStoreException(int reason, String details) {
	// The message is the table text followed by a colon separator and the details. For example,
	// reason 4 with details abc gives the NO_SUCH_ENTRYID text, then a colon, then abc.
	super( _messageTable[reason >= 0 && reason <= LAST_ERROR?reason:UNKNOWN_REASON]+" : "+details);
	if(reason >= 0 && reason <= LAST_ERROR) {
	    _reason=reason;
	} else {
	    _reason=UNKNOWN_REASON;
	}
	if(details != null) {
	    _details=details;
	}
    }
    
    public PStoreException(int reason, String details,String extra) {
	super( _messageTable[reason >= 0 && reason <= LAST_ERROR?reason:UNKNOWN_REASON]+" : "+details);
	if(reason >= 0 && reason <= LAST_ERROR) {
	    _reason=reason;
	} else {
	    _reason=UNKNOWN_REASON;
	}
	if(details != null) {
	    _details=details;
	}
	if(extra != null) {
	    _extra=extra;
	}
    }
    
    public int getReason(){
	return _reason;
    }
    
    /**
     * Uses the same range check as the constructors, so any int is accepted and codes outside the
     * range get the UNKNOWN_REASON text.
     */
    public static String getDetailsForReason(int reason){
	return _messageTable[reason >= 0 && reason <= LAST_ERROR ? reason:UNKNOWN_REASON];
    }
    
    
    public String getDetails(){
	return _details;
    }

    public String getExtraDetails(){
	return _extra;
    }


    /**
     * Writes only the reason and details attributes. An exception with reason 19 and details x
     * becomes a PStoreException element with reason 19 and details x, and its extra string is
     * dropped.
     */
    public static Element exceptionToElement(PStoreException pse, Document ownerDocument){
	Element e = ownerDocument.createElement(ELT_PSTOREEXCEPTION);
	e.setAttribute(ATTR_REASON, Integer.toString(pse.getReason()));
	e.setAttribute(ATTR_DETAILS, pse.getDetails());
	return e;
    }

    public static PStoreException 	elementToException(Element el){
	String details = "no details";
	int reason = UNKNOWN_REASON;

	// Returns null for any element whose tag is not PStoreException, so callers must check the
	// result before throwing it.
	if(!ELT_PSTOREEXCEPTION.equals(el.getTagName())) return null;

	String data = el.getAttribute(ATTR_DETAILS);
	String r = el.getAttribute(ATTR_REASON);
	try {
	    reason = Integer.parseInt(r);
	}catch(NumberFormatException e){
	    data = "Illegal reason: "+r+data;
	}
	return new PStoreException(reason,data);
    }
}
