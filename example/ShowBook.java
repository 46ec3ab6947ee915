import com.meltatra.iabs.iabsapi.AddressBookACL;
import com.meltatra.iabs.iabsapi.Book;
import com.meltatra.iabs.iabsapi.PStoreException;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads a book's XML file and prints the book's fields and the permissions its ACL gives a user.
 * Usage: java -cp target/classes example/ShowBook.java BOOK.xml USER
 */
public class ShowBook {
    public static void main(String[] args) throws Exception {
	Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
	    .parse(new File(args[0])).getDocumentElement();
	try {
	    Book book = new Book(root);
	    System.out.println("ID:               " + book.getEntryID());
	    System.out.println("Display name:     " + book.getDisplayName());
	    System.out.println("Type:             " + book.getBookType());
	    System.out.println("Entries per page: " + book.getEntriesPerPage());
	    System.out.println("Remote:           " + book.isRemoteBook());
	    System.out.println("Subscribed:       " + book.isSubscribedBook());
	    AddressBookACL acl = book.getACLObj();
	    System.out.println("Permissions of " + args[1] + ": "
			       + (acl == null ? "(no acl)" : acl.getPermissions(args[1])));
	} catch (PStoreException e) {
	    System.out.println("PStoreException: " + e.getMessage());
	}
    }
}
