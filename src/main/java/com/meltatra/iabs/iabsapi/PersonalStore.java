/*
 * Declares the operations on a personal store: listing, loading and changing books, setting ACLs,
 * one-shot and paged book searches, reading and writing entries, purging, profiles, book and group
 * membership, group expansion, import, export and disconnect. Most search and expansion methods
 * write into a result Element that the caller supplies instead of returning one. They take Vector
 * lists of attributes and sort keys. searchDeletedEntries, getUserProfile and getUserPrefs are the
 * only methods that declare no PStoreException.
 */
package com.meltatra.iabs.iabsapi;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;

public interface PersonalStore {


	
	public Book[] listBooks(String addrbookType) throws PStoreException;


	public void loadBook(String bookID, String ownerID, Properties props) throws PStoreException;


	public Book getBook(String bookID) throws PStoreException;

	/**
	 * addBook, modifyBook and modifyEntry each come both with and without a propagate flag.
	 */
	public String addBook(Element book, boolean propagate) throws PStoreException;
	public String addBook(Element book) throws PStoreException;
	
	public void	searchDeletedEntries(boolean include);


	public void modifyBook(String bookID, Element book) throws PStoreException;
	public void modifyBook(String bookID, Element book, boolean propagate) throws PStoreException;

    public void setACL(String bookID, String attr, Element acl, boolean userover)
                                                    throws PStoreException;
	public void deleteBook(String bookID) throws PStoreException;

	public Book getDefaultBook(String type) throws PStoreException;

	public String getServerTime() throws PStoreException;

	public String getVersion() throws PStoreException;

	/**
	 * Fills the caller's result Element and returns nothing. The overload below instead takes a
	 * page size and returns a String, the type of the searchID that getResult and stopSearch take.
	 */
	public void searchBook(String bookID, String filter, 
			Vector attrs, Vector sortKeys,  
			String contextAttrs, Element result) throws PStoreException;

	public String searchBook(String bookID, String filter, 
			Vector attrs, Vector sortKeys, 
			String contextAttrs, int pageSize) throws PStoreException;

	public void getResult(String searchID, int page, Element result) throws PStoreException;

	public void stopSearch(String searchID) throws PStoreException;

    public Entry getEntry(String bookID, String entryID, 
			  Element contextAttributes) throws PStoreException;
    /**
     * Has no entryID parameter, unlike the three-argument overload above.
     */
    public Entry getEntry(String bookID, 
			  Element contextAttributes) throws PStoreException;


    public Entry getEntry(String bookID, String entryID) throws PStoreException;

    public Entry getEntry(String entryID) throws PStoreException;



	public String addEntry(String[] bookIDs, Element entry) throws PStoreException; 

	public String addEntry(String[] bookIDs, Element entry, String ouid, boolean iabsapp) throws PStoreException; 

	/**
	 * Returns an int for one book, while purgeAll returns a Hashtable; both take a maxentry bound.
	 */
	public int purgeEntries(String bookID, boolean dryRun, int maxentry, int purgeTime) throws PStoreException;

	public Hashtable purgeAll(int maxentry) throws PStoreException;

	public void modifyEntry(String bookID, String entryID, Element entry) throws PStoreException;

	public void modifyEntry(String bookID, String entryID, Element entry, boolean propagate) throws PStoreException;

	public void modifyEntry(String entryID, Element entry) throws PStoreException;
	
	public void modifyEntry(String entryID, Element entry, boolean propagate) throws PStoreException;

	/**
	 * Takes the entry ID before the book ID, the reverse of ClientPStore.deleteEntry, so code that
	 * bridges the two interfaces must swap the arguments.
	 */
	public void deleteEntry(String entryID, String bookID) throws PStoreException;

    

    public String addProfile(Element entry) throws PStoreException; 
  
    public Element getProfile(String userDN) throws PStoreException; 

    public Element getUserProfile(String userDN, 
	boolean includeSubscribedAddressBooks);
    public Element getUserPrefs(); 

    public void modifyProfile(String userDN, Element entry) throws PStoreException;

    public boolean addBookMember(String bookID, String entryID) throws PStoreException ;
    public boolean removeBookMember(String bookID,  String entryID) throws PStoreException ;
    /**
     * The group ID comes before the book ID here, the reverse of ClientPStore.addGroupMember and
     * removeGroupMember.
     */
    public boolean addGroupMember(String parentID, String bookID, String[] entryIDs) throws PStoreException ;
    public boolean removeGroupMember(String parentID, String bookID,  String[] entryIDs) throws PStoreException ;

    public void expandGroup(String groupID, String bookID,  Vector returnedattrs, String searchScope, String contextAttrs, Element result) throws PStoreException ;

    public void expandGroups(Element groups, Vector returnedattrs, String searchScope, String contextAttrs) throws PStoreException ;

    public void expandGroup(String expandEntryID, Element contextAttributes,
			    Vector returnedattrs, Vector sortKeys, 
			    String searchScope, Element result
			    ) throws PStoreException ;

   
    /**
     * Import and export take a parameter named basedn where ClientPStore's importEntry and
     * exportEntry take a bookID.
     */
    public void importEntry(String basedn, String format, 
			    InputStream midstream, Element options) throws PStoreException; 
    
    public void exportEntry(String basedn, String filter, 
	    String options, String scope, OutputStream outstream) throws PStoreException;
	
    public int getEntriesCount() throws PStoreException; 

    public Element getACL(String bookID, String entryID) throws PStoreException;

    public void disconnect() throws PStoreException ;

}
