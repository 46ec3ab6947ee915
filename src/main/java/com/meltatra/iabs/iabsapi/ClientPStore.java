/*
 * Declares the operations a client runs against a personal address-book store: listing and
 * changing books, reading and writing entries, one-shot and paged searches, book and group
 * membership, group expansion, import, export, ACL lookup and disconnect. Results come back as
 * Book and Entry wrappers or as raw DOM elements. Every method except getUserProfile declares
 * PStoreException.
 */
package com.meltatra.iabs.iabsapi;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;

public interface ClientPStore {
    public Book[] listBooks(String userID) throws PStoreException;

    public Book getBook(String bookID) throws PStoreException;

    public String addBook(Element book) throws PStoreException;
    public void modifyBook(String bookID, Element book) throws PStoreException;
    public void deleteBook(String bookID) throws PStoreException;
 

    public String getVersion() throws PStoreException;
    public String getServerTime() throws PStoreException;
    public Element getUserPrefs() throws PStoreException;
    public Book getDefaultBook(String userID) throws PStoreException;

    public Element search(String bookID, String filter, String[] attributes, String[] sortKeys, String scope) throws PStoreException;
    /**
     * Returns a String, which is the type of the searchID that getPagedSearchResult and
     * stopPagedSearch take.
     */
    public String pagedSearch(String bookID, String filter, String[] attributes, String[] sortKeys, String scope, int entriesPerPage) throws PStoreException;
    public Element getPagedSearchResult(String searchID, int numPage) throws PStoreException;
    public void stopPagedSearch(String searchID) throws PStoreException;

    public Entry getEntry(String bookID, String entryID) throws PStoreException;
    public Entry getEntry(String entryID) throws PStoreException;

    public String addEntry(String[] bookIDs, Element entry) throws PStoreException;
    public void modifyEntry(String bookID, String entryID, Element entry) throws PStoreException;
    public void modifyEntry(String entryID, Element entry) throws PStoreException;
    /**
     * Takes the book ID before the entry ID, the reverse order of PersonalStore.deleteEntry.
     */
    public void deleteEntry(String bookID, String entryID) throws PStoreException;

    public Element getProfile(String userID) throws PStoreException;
    /**
     * The only method here that declares no PStoreException, so implementations cannot report
     * store failures through it as checked exceptions.
     */
    public Element getUserProfile(String userID, boolean includeSubscribedAddrbooks);
    public void modifyProfile(String userID, Element profile)  throws PStoreException;

    public boolean addBookMember(String bookID, String entryID) throws PStoreException ;
    public boolean removeBookMember(String bookID,  String entryID) throws PStoreException ;
    /**
     * Here the book ID comes first and the group second, while PersonalStore.addGroupMember takes
     * the group before the book ID.
     */
    public boolean addGroupMember(String bookID, String memberofgroup, String[] entryIDs) throws PStoreException ;
    /**
     * The group is parentID, and entryIDs are the members removed from it.
     */
    public boolean removeGroupMember(String bookID, String parentID,  String[] entryIDs) throws PStoreException ;


    public Element expandGroup(String expandBookID, String expandEntryID, String[] expandAttributes, String sortKey, String searchScope) throws PStoreException ;
    public void importEntry(String bookID, String format, InputStream midstream , Element csvOptions) throws PStoreException ;
    public void exportEntry(String bookID, String entryID, String format, String contextAttrs, OutputStream outstream) throws PStoreException ;
    public int getEntriesCount() throws PStoreException ;

    public Element getACL(String bookID, String entryID) throws PStoreException;

    public void disconnect() throws PStoreException ;
}
