package com.meltatra.iabs.iabsapi;

import com.meltatra.xslui.xslutil.XPathTools;
import com.meltatra.xslui.xslutil.XSLProcessingException;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class is a wrapper around an underlying DOM representation of 
 * acll dom structure(Element object).
 * An DOM Element 'elt' node contains this acl dom structure.
 * When it gets a new Element passed, it actually stores to
 * a local variable _elt.
 *
 * Refer to the iABS document XML DTD for the representation
 * of the <code>ACL</code> element;
 *
 */

public class AddressBookACL {

    /**
     * _elt is the live ACL element. Its access children are grouped in the order read, write,
     * delete, create, and each holds one user name as text. _elt is null after the no-argument
     * constructor until replaceall mode of setPermissions(Element, String) assigns it.
     */
    Element _elt;
    /**
     * Maps a user name to the letters r, w, d, c that user holds. The setters update it together
     * with the nodes under _elt.
     */
    HashMap aclMap = new HashMap();


    /**
     * Creates empty ACL object
     */  

    public AddressBookACL () {
   }
    /**
     * constructor with acl dom object
     * @param elt Element The ACL DOM structure object
     **/
    public AddressBookACL (Element elt)  {
	_elt = elt;
	if (_elt == null) {
	    throw new IllegalArgumentException("Node is mandatory parameter for this constructor");
	} else {
	    // A PStoreException from parsing is swallowed, so the object is still created. parseACL
	    // throws only before its first map change, so in that case the map is empty.
	    try {
		parseACL(_elt);
	    } catch(PStoreException e) {

	    }
	}

   }

    /**
     * Set the permissions for a specific user
     * The operations needed for a permission on contacts are 
     * read,write,delete and create. 
     * @param who String a user 
     * @param permission String r | w | d | c | rw | rd | rwd | rwc ..
     * @param mode String add | replace | delete  
     */

    public void setPermissions(String who, String permission, String mode) {

	String operation = mode;
	// Users are keyed lowercased, as parseACL and the getters key them.
	who = who.toLowerCase();
	Node refNode = null;
	Node newNode = null;
	String permElt = "";
	boolean readPer = false;
	boolean writePer = false;
	boolean deletePer = false;
	boolean createPer = false;

	// A null or empty mode is treated as replace.
	if ( operation == null || operation.equals("") ) operation = "replace";

	// An existing user is handled only for add, replace or delete, compared ignoring case; any
	// other mode leaves that user unchanged. A user not yet in the map is added for every mode
	// except delete. Delete for such a user does nothing.
	if (( aclMap.containsKey(who)) && (operation.equalsIgnoreCase("add"))) {
	    permElt = (String)aclMap.get(who);
	    // Each letter is added only if the user lacks it. Its new node goes before the first node
	    // of every later access type, which keeps the groups in the order read, write, delete,
	    // create. The map is updated after each letter.
	    if (((permission.indexOf("r") != -1)) && (permElt.indexOf("r") == -1)) {
		permElt += "r";
		aclMap.put(who,permElt.trim());
		refNode = getRefNode("write");
		if ( refNode == null) {
		    refNode = getRefNode("delete");
		}
		if ( refNode == null) {
		    refNode = getRefNode("create");
		}
		newNode = getNewNode("read",who);
		_elt.insertBefore(newNode, refNode);
	    }
	    if (( permission.indexOf("w") != -1) && (permElt.indexOf("w") == -1)) {
		permElt += "w";
		aclMap.put(who,permElt.trim());
		refNode = getRefNode("delete");
		if ( refNode == null) {
		    refNode = getRefNode("create");
		}
		newNode = getNewNode("write",who);
		_elt.insertBefore(newNode, refNode);
		
	    }
	    
	    if (( permission.indexOf("d") != -1) && (permElt.indexOf("d") == -1)) {
		permElt += "d";
		aclMap.put(who,permElt.trim());
		// Anchoring at the first existing delete node still places the new node inside the delete
		// group.
		refNode = getRefNode("delete");
		if (refNode == null) {
		    refNode = getRefNode("create"); 
		}
		newNode = getNewNode("delete",who);
		_elt.insertBefore(newNode,refNode);
		
	    }

	    if (( permission.indexOf("c")!= -1) && (permElt.indexOf("c") == -1) ){
		permElt = permElt + "c";
		aclMap.put(who,permElt.trim());
		newNode = getNewNode("create",who);
		// Create nodes form the last group, so they are always appended.
		_elt.appendChild(newNode);
		
	    }
         } 
	  else if (aclMap.containsKey(who) && (operation.equalsIgnoreCase("replace"))) {

	      // Lets set everything false ...
	      permElt = (String)aclMap.get(who);
	      // Replace works in two passes against the old letters in permElt. First the node of each
	      // old letter that permission no longer has is removed. Then a node is inserted for each
	      // letter of permission the user did not have. Letters present in both keep their
	      // existing node.
	      if ( permission.indexOf("r") != -1 ) readPer = true;
	      if ( permission.indexOf("w") != -1 ) writePer = true;
	      if ( permission.indexOf("d") != -1 ) deletePer = true;
	      if ( permission.indexOf("c") != -1 ) createPer = true;

	      // check for  read in old perms and based in this value delete the node
	        if ((readPer == false) && (permElt.indexOf("r") != -1)) {
		     refNode = getExistingNode("read",who);
		     _elt.removeChild(refNode);
		 }
	      // now check for write ...
	        if ((writePer == false) && (permElt.indexOf("w") != -1)) {
		
			refNode = getExistingNode("write",who);
			_elt.removeChild(refNode);
	        }

	// similarly for delete and create ...

	       if ((deletePer == false) && (permElt.indexOf("d") != -1)) {
		
			refNode = getExistingNode("delete",who);
			_elt.removeChild(refNode);
	       } 
	       if ((createPer == false) && (permElt.indexOf("c") != -1)) {
		
			refNode = getExistingNode("create",who);
			_elt.removeChild(refNode);
	       }


	// Now lets go to regular code flow ....

	       if ((permission.indexOf("r") != -1) && (permElt.indexOf("r") == -1)) {
		   // If write exists get that ref node 
		   refNode = getRefNode("write");
		   if ( refNode == null) {
		       refNode = getRefNode("delete");
		   } 

		   if ( refNode == null) {
		       refNode = getRefNode("create");
		   }

		   newNode = getNewNode("read",who);
		   _elt.insertBefore(newNode, refNode);
	       }

	       if ((permission.indexOf("w") != -1) && (permElt.indexOf("w") == -1)) {
		
		   // If delete exists get that refnode 
		   refNode = getRefNode("delete");
		   
		   if ( refNode == null) {
		       refNode = getRefNode("create");
		   } 

		   newNode = getNewNode("write",who);
		   _elt.insertBefore(newNode, refNode);
	       }
	       
	       if ((permission.indexOf("d") != -1) && (permElt.indexOf("d") == -1)) {
		
		   // If create exists get that refnode 
		   refNode = getRefNode("create");
		   newNode = getNewNode("delete",who);
		   _elt.insertBefore(newNode, refNode);
	       }

	       if ((permission.indexOf("c") != -1) && (permElt.indexOf("c") == -1)) {
	
		newNode = getNewNode("create",who);
		_elt.appendChild(newNode);
	       }

	
	       // The stored string is the permission argument exactly as given.
	       aclMap.put(who,permission);

	} 
	else if (aclMap.containsKey(who) && (operation.equalsIgnoreCase("delete"))) {

	      permElt = (String)aclMap.get(who);

	      boolean RDELETE = false;
	      boolean WDELETE = false;
	      boolean DDELETE = false;
	      boolean CDELETE = false;
	      
	      if ( permission.indexOf("r") != -1 ) RDELETE = true;
	      if ( permission.indexOf("w") != -1 ) WDELETE = true;
	      if ( permission.indexOf("d") != -1 ) DDELETE = true;
	      if ( permission.indexOf("c") != -1 ) CDELETE = true;

	      // The combinations are tested from four letters down to one. Each later test is implied
	      // by an earlier one, so this order lets the widest matching combination win. A
	      // three-letter combination removes nodes only when the user still holds the fourth
	      // letter, and then leaves just that letter.
	      if ( RDELETE  && WDELETE && DDELETE && CDELETE) 
	      {
		  permElt = "";
		  refNode = getExistingNode("read",who);
		  if ( refNode != null ) _elt.removeChild(refNode);

		  refNode = getExistingNode("write",who);
		  if ( refNode != null ) _elt.removeChild(refNode);

		  refNode = getExistingNode("delete",who);
		  if ( refNode != null ) _elt.removeChild(refNode);

		  refNode = getExistingNode("create",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
	      }

	      else if ( RDELETE && WDELETE && DDELETE )
	      {
		  if ( permElt.indexOf("c") != -1 ) {
		      permElt = "c";
		
		      refNode = getExistingNode("read",who);
		      if ( refNode != null ) _elt.removeChild(refNode);

		      refNode = getExistingNode("write",who);
		      if ( refNode != null ) _elt.removeChild(refNode);

		      refNode = getExistingNode("delete",who);
		      if ( refNode != null ) _elt.removeChild(refNode);
		  }
	      }

	      else if ( RDELETE && DDELETE && CDELETE )
	      {

		  if ( permElt.indexOf("w") != -1 ) {
		      permElt = "w";
		
		      refNode = getExistingNode("read",who);
		      if ( refNode != null ) _elt.removeChild(refNode);

		      refNode = getExistingNode("delete",who);
		      if ( refNode != null ) _elt.removeChild(refNode);

		      refNode = getExistingNode("create",who);
		      if ( refNode != null ) _elt.removeChild(refNode);
		  }
	      }
	      else if ( WDELETE && DDELETE && CDELETE )
	      {
		  if ( permElt.indexOf("r") != -1 ) {
		      permElt = "r";
		
		      refNode = getExistingNode("write",who);
		      if ( refNode != null ) _elt.removeChild(refNode);

		      refNode = getExistingNode("delete",who);
		      if ( refNode != null ) _elt.removeChild(refNode);

		      refNode = getExistingNode("create",who);
		      if ( refNode != null ) _elt.removeChild(refNode);
		  }
	      }

	       else if (RDELETE && WDELETE && CDELETE)
	       {
		   if ( permElt.indexOf("d") != -1 ) {
		       permElt = "d";
		
		       refNode = getExistingNode("read",who);
		       if ( refNode != null ) _elt.removeChild(refNode);

		       refNode = getExistingNode("write",who);
		       if ( refNode != null ) _elt.removeChild(refNode);

		       refNode = getExistingNode("create",who);
		       if ( refNode != null ) _elt.removeChild(refNode);
		   }
		}

	      else if ( RDELETE && WDELETE ) {
		  String first = "";
		  String second = "";
		  refNode = getExistingNode("read",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  refNode = getExistingNode("write",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  if ( permElt.indexOf("d") != -1 ) first = "d";
		  if ( permElt.indexOf("c") != -1 ) second = "c";
		  permElt = first+second;
	      }

	       else if ( RDELETE && DDELETE )	 {

		   String first = "";
		   String second = "";
		   refNode = getExistingNode("read",who);
		   if ( refNode != null ) _elt.removeChild(refNode);
		   refNode = getExistingNode("delete",who);
		   if ( refNode != null ) _elt.removeChild(refNode);
		   if ( permElt.indexOf("w") != -1 ) first = "w";
		   if ( permElt.indexOf("c") != -1 ) second = "c";
		   permElt = first+second;
	       }
	      else if ( RDELETE && CDELETE )	 {

		  String first = "";
		  String second = "";
		  refNode = getExistingNode("read",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  refNode = getExistingNode("create",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  if ( permElt.indexOf("w") != -1 ) first = "w";
		  if ( permElt.indexOf("d") != -1 ) second = "d";
		  permElt = first+second;
	      }
	      else if ( WDELETE && DDELETE )	 {

		  String first = "";
		  String second = "";
		  refNode = getExistingNode("write",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  refNode = getExistingNode("delete",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  if ( permElt.indexOf("r") != -1 ) first = "r";
		  if ( permElt.indexOf("c") != -1 ) second = "c";
		  permElt = first+second;
	      }
	       else if ( WDELETE && CDELETE )	 {

		   String first = "";
		   String second = "";

		   refNode = getExistingNode("write",who);
		   if ( refNode != null ) _elt.removeChild(refNode);
		   refNode = getExistingNode("create",who);
		   if ( refNode != null ) _elt.removeChild(refNode);
		   if ( permElt.indexOf("r") != -1 ) first = "r";
		   if ( permElt.indexOf("d") != -1 ) second = "d";
		   permElt = first+second;
	       }
	      else if ( DDELETE && CDELETE )	 {

		  String first = "";
		  String second = "";

		  refNode = getExistingNode("delete",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  refNode = getExistingNode("create",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  if ( permElt.indexOf("r") != -1 ) first = "r";
		  if ( permElt.indexOf("w") != -1 ) second = "w";
		  permElt = first+second;
	      }
	      else if ( RDELETE ) {

		  String first = "";
		  String second = "";
		  String third = "";
		  refNode = getExistingNode("read",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  if ( permElt.indexOf("w") != -1 ) first = "w";

		  if ( permElt.indexOf("c") != -1 ) second = "c";

		  if ( permElt.indexOf("d") != -1 ) third = "d";

		  permElt = first+second+third;
	      }
	      else if ( WDELETE ) {

		  String first = "";
		  String second = "";
		  String third = "";
		  refNode = getExistingNode("write",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  if ( permElt.indexOf("r") != -1 ) first = "r";

		  if ( permElt.indexOf("c") != -1 ) second = "c";

		  if ( permElt.indexOf("d") != -1 ) third = "d";

		  permElt = first+second+third;
	      }
	      else if ( DDELETE ) {

		  String first = "";
		  String second = "";
		  String third = "";
		  refNode = getExistingNode("delete",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  if ( permElt.indexOf("r") != -1 ) first = "r";

		  if ( permElt.indexOf("w") != -1 ) second = "w";

		  if ( permElt.indexOf("c") != -1 ) third = "c";

		  permElt = first+second+third;
	      }
	      else if ( CDELETE ) {

		  String first = "";
		  String second = "";
		  String third = "";
		  refNode = getExistingNode("create",who);
		  if ( refNode != null ) _elt.removeChild(refNode);
		  if ( permElt.indexOf("r") != -1 ) first = "r";

		  if ( permElt.indexOf("w") != -1 ) second = "w";

		  if ( permElt.indexOf("d") != -1 ) third = "d";

		  permElt = first+second+third;
	      }

	      // The entry stays in the map even when permElt ends up empty, so isUserPermExists still
	      // reports the user. The remaining letters are not kept in r, w, d, c order: deleting r
	      // from "rwdc" leaves "wcd". Lookups only test whether each letter is present.
	      aclMap.put(who,permElt.trim());

	} 
	else if (!(aclMap.containsKey(who)) && !(operation.equalsIgnoreCase("delete"))) {
	    // First add in the map

	    aclMap.put(who,permission);

	    // The map took permission as given. Nodes are now inserted for each of r, w, d and c it
	    // contains, in the same grouped order as for add.
	    if ( permission.indexOf("r") != -1) {
		refNode = getRefNode("write");
		if ( refNode == null) {
		    refNode = getRefNode("delete"); }
		if ( refNode == null) {
		    refNode = getRefNode("create"); 
		}

		newNode = getNewNode("read",who);
		_elt.insertBefore(newNode, refNode);
	    }
	    

	    if (permission.indexOf("w") != -1) {
		
		// If delete exists get that refnode 
		refNode = getRefNode("delete");

		if (refNode == null) {
		    refNode = getRefNode("create"); 
	        }

		newNode = getNewNode("write",who);
		_elt.insertBefore(newNode, refNode);
	    }

	    if (permission.indexOf("d") != -1) {
		
		// If create exists get that refnode 
		refNode = getRefNode("create");
		newNode = getNewNode("delete",who);
		_elt.insertBefore(newNode, refNode);
	    }

	    if (permission.indexOf("c")!= -1) {

		newNode = getNewNode("create",who);
		_elt.appendChild(newNode);
	    }
	}
	
    }


    /**
     * checks the permission exists for a user
     * @param who String Users email address
     * @returns true if any permission is set for this user otherwise false
     */

    public boolean isUserPermExists(String who) {
	boolean retVal = false;
	// who must not be null. It is lowercased before lookup, to match the lowercased keys stored by
	// parseACL.
	String Tuser = who.toLowerCase();
	if (aclMap.containsKey(Tuser)) retVal = true;
	return retVal ;
    }


    /**
     * Get the complete permission for a user
     * This Result set will include all entries for  user and domain
     * @param who String Users email address
     * @returns String permission = r | w | d | c | rw | rd ...| rwdc
     */ 

    public String getPermissions(String who){

	String allPer;
	if (who == null) {
	    throw new IllegalArgumentException("getPermissins: who is required");
	}
	// The result is the union of the wildcard entry "@", the domain entry "@" plus domain, and the
	// user's own entry. It is always in r, w, d, c order with no repeats, and empty when none of
	// them grants anything.
	String Tuser = who.toLowerCase();

	String ownPer = "";
	String starPer = "";
	String domainPer = "";
	String domain = "";

	String Tuserperm = "";

	// Lets split domain
	if ( Tuser.lastIndexOf("@") != -1) {
	    domain = Tuser.substring(Tuser.indexOf("@")+1);
	} 

	// Look up the wildcard and domain entries
	
	starPer =  (String)  aclMap.get("@");
	domainPer = (String)  aclMap.get("@"+domain);

	if(aclMap.containsKey(Tuser)) {
	   ownPer = (String)  aclMap.get(Tuser);
	}

	// Merge all of them
	allPer = starPer+domainPer+ownPer;

	// The three entries are joined as strings, and Java string concatenation turns a missing entry
	// (null) into the text "null", which holds none of r, w, d or c. So a missing wildcard, domain
	// or own entry adds no permission. Example: "@" maps to "r", there is no domain entry, and the
	// own entry is "cw"; allPer is "rnullcw" and the result is "rwc".
	if ( allPer.indexOf("r") != -1) {
	    Tuserperm = "r";
	} 

	if (allPer.indexOf("w") != -1) {
	    Tuserperm += "w";
	}


	if (allPer.indexOf("d") != -1) {
	    Tuserperm += "d";
	}


	if (allPer.indexOf("c") != -1) {
	    Tuserperm += "c";
	}

	Tuserperm = Tuserperm.trim();

	return Tuserperm ;
    }


    /**
     * check the permissions for a user
     * @param who String User for check permission
     * @params perm String Permission to check
     * @returns boolean true if the user has the given permission otherwise false
     */

    public boolean checkPermissions(String who, String perm){

	if (who == null) {
	    throw new IllegalArgumentException("checkPermissions: who is required");
	}
	String Tuser = who.toLowerCase();

	String ownPer = "";
	String starPer = "";
	String domainPer = "";
	String domain = "";

	String Tuserperm = "";
	String allPer = "";

	boolean retVal = false;

	// Lets split domain
	if ( Tuser.lastIndexOf("@") != -1) {
	    domain = Tuser.substring(Tuser.indexOf("@")+1);
	} 

	// Look up the wildcard and domain entries
	
	starPer =  (String)  aclMap.get("@");
	domainPer = (String)  aclMap.get("@"+domain);

	if (aclMap.containsKey(Tuser)) {
	    ownPer =  (String)  aclMap.get(Tuser);
	}


	// Missing entries become "null" in this concatenation, which adds no letter. The letters are
	// then rebuilt below in the order r, w, d, c without repeats.
	allPer = starPer+domainPer+ownPer;

	if ( allPer.indexOf("r") != -1) {
	    Tuserperm = "r";
	}

	if ( allPer.indexOf("w") != -1) {
	    Tuserperm += "w";
	}

	if ( allPer.indexOf("d") != -1) {
	    Tuserperm += "d";
	}
	if ( allPer.indexOf("c") != -1) {
	    Tuserperm += "c";
	}

	// perm is matched as a substring of the rebuilt letters. A multi-letter perm therefore matches
	// only when its letters sit next to each other in r, w, d, c order. For a user holding "rwd",
	// "rw" and "wd" match but "rd" and "wr" do not. An empty perm always matches, and a null perm
	// throws NullPointerException from indexOf.
	if ((Tuserperm.trim()).indexOf(perm) != -1) {
	    retVal = true;
	}

	return retVal;

    }


     /**
     * Set the permissions
     * @param newACLElt Element which contains new ACL structure
     * @param op String Operation replaceall - only replaces the entire acl
     *                         add - adds given permissions
     *                         replace - replaces permissions if Entry exists
     *                         delete - deletes the given permissions
     */
       
    public void setPermissions (Element newACLElt,String op) throws PStoreException {
	String mode = op;
	// A null or empty op is treated as replace.
	if ( mode == null || mode.equals("") ) mode = "replace";
	String newPerms = "";
	Node refNode = null;
	Node newNode = null;
	



	if (mode.equalsIgnoreCase("replaceall")) {
	    // replaceall adopts newACLElt itself as the wrapped element instead of merging it. Each of
	    // read, write, delete and create is first given at least one node, with empty user text,
	    // inserted so the group order holds. getRefNode now searches newACLElt, since _elt was
	    // just reassigned.
	    _elt = newACLElt;
	    // Now lets check the existenace of READ, WRITE , DELETE and Create Nodes.
	    // if they are not there create them but, before that get valid refnodes for them
	    // will create read and write node before delete or create node.
	    // Nodes create will by default contain empty string
	    refNode = getRefNode("read");
	    Node refNode1 = null;
	    if ( refNode == null) {
		refNode1 = getRefNode("write");
		if ( refNode1 == null) {
		    refNode1 = getRefNode("delete");
		}
		if ( refNode1 == null) {
		    refNode1 = getRefNode("create");
		}
		newNode = getNewNode("read","");
		newACLElt.insertBefore(newNode,refNode1);
		
	    }

	    refNode = getRefNode("write");
	    if ( refNode == null) {
		refNode1 = getRefNode("delete");
		if ( refNode1 == null) {
		    refNode1 = getRefNode("create");
		}
		newNode = getNewNode("write","");
		newACLElt.insertBefore(newNode,refNode1);
	    }

	    refNode = getRefNode("delete");
	    if ( refNode == null) {
		refNode1 = getRefNode("create");
		newNode = getNewNode("delete","");
		// With no create node, appending keeps delete last. This is the same placement
		// insertBefore gives with a null anchor.
		if ( refNode1 == null) {
		    newACLElt.appendChild(newNode);
		} else {
		    newACLElt.insertBefore(newNode,refNode1);
		}

	    }
	
	    refNode = getRefNode("create");
	    if ( refNode == null) {
		newNode = getNewNode("create","");
		newACLElt.appendChild(newNode);

	    }

	    // The map is rebuilt from the adopted element alone, so no entry from the previous ACL
	    // survives.
	    aclMap.clear();
	    parseACL(newACLElt);

	    return;
	}

	// Else lets do our work

	HashMap replaceMap = new HashMap();

	String[] readPerms = null;
	String[] writePerms = null;
	String[] deletePerms = null;
	String[] createPerms = null;
	try {
    	    
	    // Values are read relative to newACLElt. An XPath failure is reported as PStoreException
	    // with code INVALID_XML, before _elt or the map is changed.
	    readPerms = XPathTools.getValuesByXPath(newACLElt,"read");
	    writePerms = XPathTools.getValuesByXPath(newACLElt,"write");
	    deletePerms = XPathTools.getValuesByXPath(newACLElt,"delete");
	    createPerms = XPathTools.getValuesByXPath(newACLElt,"create");


	} catch (XSLProcessingException e) {



		throw new PStoreException (PStoreException.INVALID_XML,
						   "wrong XPATH:"+e.getMessage()); 

	}
	String zUser = "";

	// The four loops run in the order read, write, delete, create. Each applies op for one letter
	// to every user listed under that access type. User names are lowercased before they are used
	// as map keys.
	for (int i=0;i<readPerms.length;i++) {
	    String permElt = "";
	    newPerms = "";
	    zUser = readPerms[i].toLowerCase();
	    // Add keeps the user's existing letters and inserts a read node only if r is missing,
	    // before the first write, delete or create node.
	    if (( aclMap.containsKey(zUser)) && (mode.equalsIgnoreCase("add"))) {
		boolean readPer = false;
		permElt = (String)aclMap.get(zUser);
		newPerms = permElt;
		if (permElt.indexOf("r") != -1) {
		    readPer = true;
		}
		
		if (readPer == false) {  // if earlier there is r not there add to entry
		    // If write exists get that ref node 
		    
		    newPerms = newPerms + "r";
					
		    refNode = getRefNode("write");
		    if ( refNode == null) {
			refNode = getRefNode("delete");
		    } 
		    
		    if ( refNode == null) {
			refNode = getRefNode("create");
		    }
		    newNode = getNewNode("read",zUser);
		    _elt.insertBefore(newNode, refNode);
		    
		}
		aclMap.put(zUser,newPerms);
	    } 
	  else if (aclMap.containsKey(zUser) && (mode.equalsIgnoreCase("replace"))) {
	      // Lets set everything false ...

	      String perm = "";
	      String Rperm = "";
	      String Wperm = "";
	      String Dperm = "";
	      String Cperm = "";
	      boolean readPer = false;
	      boolean writePer = false;
	      boolean deletePer = false;
	      boolean createPer = false;

	      // replaceMap records, per user, the letters set by earlier replace steps in this call.
	      // Nodes for letters found there are kept, and every other old node of the user is
	      // removed below. The first replace step for a user therefore drops all of that user's
	      // earlier nodes. Each step then inserts the node of its own letter unless an earlier
	      // step of this call set it.
	      permElt = (String)aclMap.get(zUser);
	      
	      // check for  read in old perms and based in this value delete the node 
	     if ( replaceMap.containsKey(zUser) ){
		 String replacePerm = (String) replaceMap.get(zUser);
		 if (replacePerm.indexOf("r") != -1) {
		     readPer = true;
		     Rperm = "r";
		     
		 }
		 
		 if (replacePerm.indexOf("w") != -1) {
		     writePer = true;
		     Wperm = "w";
		 }
		 
		 if (replacePerm.indexOf("d") != -1) {
		     deletePer = true;
		     Dperm = "d";
		 }
		 
		 if (replacePerm.indexOf("c") != -1) {
		     createPer = true;
		     Cperm = "c";
		 }
		 
		 perm = Rperm+Wperm+Dperm+Cperm;

	     }
	      
	      if ((readPer == false) && (permElt.indexOf("r") != -1)) {
		  refNode = getExistingNode("read",zUser);
		  _elt.removeChild(refNode);
	      }

	      // now check for write ...
	      if ((writePer == false) && (permElt.indexOf("w") != -1)) {
		
		      refNode = getExistingNode("write",zUser);
		      _elt.removeChild(refNode);
	      }

	      // similarly for delete and create ...

	      if ((deletePer == false) && (permElt.indexOf("d") != -1)) {
		
		      refNode = getExistingNode("delete",zUser);
		      _elt.removeChild(refNode);
	      } 
	      if ((createPer == false) && (permElt.indexOf("c") != -1)) {
		     refNode = getExistingNode("create",zUser);
		     _elt.removeChild(refNode);
	      }
	      
	      if ( readPer == false ) {
		  refNode = getRefNode("write");

		  if ( refNode == null) {
		      refNode = getRefNode("delete"); 
		  }

		  if ( refNode == null) {
		      refNode = getRefNode("create");
		  }
		  newNode = getNewNode("read",zUser);
		  _elt.insertBefore(newNode, refNode);
		  
	      }
	     
	      // The entry becomes the letters recorded in replaceMap, in r, w, d, c order, plus r, and
	      // replaceMap records the same letters for the later steps.
	      String newPerm = perm + "r";
	      aclMap.put(zUser,newPerm.trim());
	      replaceMap.put(zUser,newPerm.trim()); 
	       
	    }

	  else if (aclMap.containsKey(zUser) && (mode.equalsIgnoreCase("delete"))) {
	      
		// Delete rebuilds the entry from the user's other letters in w, d, c order and removes the
		// user's read node, if it has one.
		permElt = (String)aclMap.get(zUser);
		String Wperm = "";
		String Dperm = "";
		String Cperm = "";
		
		if (permElt.indexOf("w") != -1) {
		    Wperm = "w";
		}
		
		if (permElt.indexOf("d") != -1) {
		    Dperm = "d";
		}
		
		if (permElt.indexOf("c") != -1) {
		    Cperm = "c";
		}
		
		permElt = Wperm+Dperm+Cperm;

		refNode = getExistingNode("read",zUser);
		if ( refNode != null ) _elt.removeChild(refNode);
		
		aclMap.put(zUser,permElt.trim());
		
	    } else if (!(aclMap.containsKey(zUser)) && !(mode.equalsIgnoreCase("delete"))) {

		// A user new to the map gets an entry in any mode but delete. Delete for an unknown user
		// is ignored.
		aclMap.put(zUser,"r");
		// If write exists get that ref node 
		refNode = getRefNode("write");
		if ( refNode == null) {
		    refNode = getRefNode("delete"); 
		}
		if ( refNode == null) {
		    refNode = getRefNode("create"); 
		}
		newNode = getNewNode("read",zUser);
		_elt.insertBefore(newNode, refNode);
		
	    }
	}
 

	// write lists ...
	for (int i=0;i<writePerms.length;i++) {
	    String permElt = "";
	    newPerms = "";
	    // Same per-user handling as the read loop, for w. New write nodes go before the first
	    // delete node, or else before the first create node.
	    zUser = writePerms[i].toLowerCase();
	    if (( aclMap.containsKey(zUser)) && (mode.equalsIgnoreCase("add"))) {
		boolean writePer = false;
		permElt = (String)aclMap.get(zUser);
		newPerms = permElt;
		if (permElt.indexOf("w") != -1) {
		    writePer = true;
		}
		
		if (writePer == false) {  // if earlier there is w not there add to entry
		    // If delete exists get that ref node 
		    
	    	    newPerms = newPerms + "w";
					
		    refNode = getRefNode("delete");
		    if ( refNode == null) {
			refNode = getRefNode("create");
		    }
		    newNode = getNewNode("write",zUser);
		    _elt.insertBefore(newNode, refNode);
		    
		}
		aclMap.put(zUser,newPerms);
	    } 
	  else if (aclMap.containsKey(zUser) && (mode.equalsIgnoreCase("replace"))) {
	      // Lets set everything false ...

	      String perm = "";
	      String Rperm = "";
	      String Wperm = "";
	      String Dperm = "";
	      String Cperm = "";
	      boolean readPer = false;
	      boolean writePer = false;
	      boolean deletePer = false;
	      boolean createPer = false;

	      permElt = (String)aclMap.get(zUser);
	      
	      // check for  read in old perms and based in this value delete the node 

	     if ( replaceMap.containsKey(zUser) ){
		 String replacePerm = (String) replaceMap.get(zUser);
		 if (replacePerm.indexOf("r") != -1) {
		     readPer = true;
		     Rperm = "r";
		     
		 }
		 
		 if (replacePerm.indexOf("w") != -1) {
		     writePer = true;
		     Wperm = "w";
		 }
		 
		 if (replacePerm.indexOf("d") != -1) {
		     deletePer = true;
		     Dperm = "d";
		 }
		 
		 if (replacePerm.indexOf("c") != -1) {
		     createPer = true;
		     Cperm = "c";
		 }
		 
		 perm = Rperm+Wperm+Dperm+Cperm;

	     }
	      
	      if ((readPer == false) && (permElt.indexOf("r") != -1)) {
		  refNode = getExistingNode("read",zUser);
		  _elt.removeChild(refNode);
	      }

	      // now check for write ...
	      if ((writePer == false) && (permElt.indexOf("w") != -1)) {
		
		      refNode = getExistingNode("write",zUser);
		      _elt.removeChild(refNode);
	      }

	      // similarly for delete and create ...

	      if ((deletePer == false) && (permElt.indexOf("d") != -1)) {
		
		      refNode = getExistingNode("delete",zUser);
		      _elt.removeChild(refNode);
	      } 
	      if ((createPer == false) && (permElt.indexOf("c") != -1)) {
		     refNode = getExistingNode("create",zUser);
		     _elt.removeChild(refNode);
	      }
	      
	      if ( writePer == false ) {
		  refNode = getRefNode("delete"); 
		  if ( refNode == null) {
		      refNode = getRefNode("create");
		  }

		  newNode = getNewNode("write",zUser);
		  _elt.insertBefore(newNode, refNode);
	      }
	     
	      String newPerm = perm + "w";
	      aclMap.put(zUser,newPerm.trim());
	      replaceMap.put(zUser,newPerm.trim()); 
	       
	    }

	  else if (aclMap.containsKey(zUser) && (mode.equalsIgnoreCase("delete"))) {
	      
		permElt = (String)aclMap.get(zUser);
		String Rperm = "";
		String Dperm = "";
		String Cperm = "";
		
		if (permElt.indexOf("r") != -1) {
		    Rperm = "r";
		}
		
		if (permElt.indexOf("d") != -1) {
		    Dperm = "d";
		}
		
		if (permElt.indexOf("c") != -1) {
		    Cperm = "c";
		}
		
		permElt = Rperm+Dperm+Cperm;

		refNode = getExistingNode("write",zUser);
		if ( refNode != null ) _elt.removeChild(refNode);
		
		aclMap.put(zUser,permElt.trim());
		
	    } else if (!(aclMap.containsKey(zUser)) && !(mode.equalsIgnoreCase("delete"))) {

		aclMap.put(zUser,"w");
		// If delete exists get that ref node 
		refNode = getRefNode("delete"); 
		if ( refNode == null) {
		    refNode = getRefNode("create"); 
		}
		newNode = getNewNode("write",zUser);
		_elt.insertBefore(newNode, refNode);
		
	    }


	}

	// delete perms
	for (int i=0;i<deletePerms.length;i++) {
	    String permElt = "";
	    newPerms = "";
	    // Same per-user handling as the read loop, for d. New delete nodes go before the first
	    // create node, or are appended when there is none.
	    zUser = deletePerms[i].toLowerCase();
	    if (( aclMap.containsKey(zUser)) && (mode.equalsIgnoreCase("add"))) {
		boolean deletePer = false;
		permElt = (String)aclMap.get(zUser);
		newPerms = permElt;
		if (permElt.indexOf("d") != -1) {
		    deletePer = true;
		}
		
		if (deletePer == false) {  // if earlier there is d not there add to entry
		    // If create exists get that ref node 
		    
	    	    newPerms = newPerms + "d";
					
		    refNode = getRefNode("create");
	    	    newNode = getNewNode("delete",zUser);
		    _elt.insertBefore(newNode, refNode);
		    
		}
		aclMap.put(zUser,newPerms);
	    } 
	  else if (aclMap.containsKey(zUser) && (mode.equalsIgnoreCase("replace"))) {
	      // Lets set everything false ...

	      String perm = "";
	      String Rperm = "";
	      String Wperm = "";
	      String Dperm = "";
	      String Cperm = "";
	      boolean readPer = false;
	      boolean writePer = false;
	      boolean deletePer = false;
	      boolean createPer = false;

	      permElt = (String)aclMap.get(zUser);
	      
	      // check for  read in old perms and based in this value delete the node 
	     if ( replaceMap.containsKey(zUser) ){
		 String replacePerm = (String) replaceMap.get(zUser);
		 if (replacePerm.indexOf("r") != -1) {
		     readPer = true;
		     Rperm = "r";
		     
		 }
		 
		 if (replacePerm.indexOf("w") != -1) {
		     writePer = true;
		     Wperm = "w";
		 }
		 
		 if (replacePerm.indexOf("d") != -1) {
		     deletePer = true;
		     Dperm = "d";
		 }
		 
		 if (replacePerm.indexOf("c") != -1) {
		     createPer = true;
		     Cperm = "c";
		 }
		 
		 perm = Rperm+Wperm+Dperm+Cperm;

	     }
	      
	      if ((readPer == false) && (permElt.indexOf("r") != -1)) {
		  refNode = getExistingNode("read",zUser);
		  _elt.removeChild(refNode);
	      }

	      // now check for write ...
	      if ((writePer == false) && (permElt.indexOf("w") != -1)) {
		
		      refNode = getExistingNode("write",zUser);
		      _elt.removeChild(refNode);
	      }

	      // similarly for delete and create ...

	      if ((deletePer == false) && (permElt.indexOf("d") != -1)) {
		
		      refNode = getExistingNode("delete",zUser);
		      _elt.removeChild(refNode);
	      } 
	      if ((createPer == false) && (permElt.indexOf("c") != -1)) {
		     refNode = getExistingNode("create",zUser);
		     _elt.removeChild(refNode);
	      }
	      
	      if ( deletePer == false ) {
		  refNode = getRefNode("create");
		  newNode = getNewNode("delete",zUser);
		  _elt.insertBefore(newNode, refNode);
	      }
	     
	      String newPerm = perm + "d";
	      aclMap.put(zUser,newPerm.trim());
	       replaceMap.put(zUser,newPerm.trim()); 
	      
	       
	    }

	  else if (aclMap.containsKey(zUser) && (mode.equalsIgnoreCase("delete"))) {
	      
		permElt = (String)aclMap.get(zUser);
		String Rperm = "";
		String Wperm = "";
		String Cperm = "";
		
		if (permElt.indexOf("r") != -1) {
		    Rperm = "r";
		}
		
		if (permElt.indexOf("w") != -1) {
		    Wperm = "w";
		}
		
		if (permElt.indexOf("c") != -1) {
		    Cperm = "c";
		}
		
		permElt = Rperm+Wperm+Cperm;

		refNode = getExistingNode("delete",zUser);
		if ( refNode != null ) _elt.removeChild(refNode);
		
		aclMap.put(zUser,permElt.trim());
		
	    } else if (!(aclMap.containsKey(zUser)) && !(mode.equalsIgnoreCase("delete"))) {

		aclMap.put(zUser,"d");
		// If create exists get that ref node 
		refNode = getRefNode("create");
		newNode = getNewNode("delete",zUser);
		_elt.insertBefore(newNode, refNode);
		
	    }
	}
 

	// create perms
	for (int i=0;i<createPerms.length;i++) {
	    String permElt = "";
	    newPerms = "";
	    // Same per-user handling as the read loop, for c. New create nodes are always appended,
	    // since create is the last group.
	    zUser = createPerms[i].toLowerCase();
	    if (( aclMap.containsKey(zUser)) && (mode.equalsIgnoreCase("add"))) {
		boolean createPer = false;
		permElt = (String)aclMap.get(zUser);
		newPerms = permElt;
		if (permElt.indexOf("c") != -1) {
		    createPer = true;
		}
		
		if (createPer == false) {  // if earlier there is c not there add to entry
		    
	    	    newPerms = newPerms + "c";
		    newNode = getNewNode("create",zUser);
		    _elt.appendChild(newNode);		    
		}
		aclMap.put(zUser,newPerms);
	    } 
	  else if (aclMap.containsKey(zUser) && (mode.equalsIgnoreCase("replace"))) {
	      // Lets set everything false ...

	      String perm = "";
	      String Rperm = "";
	      String Wperm = "";
	      String Dperm = "";
	      String Cperm = "";
	      boolean readPer = false;
	      boolean writePer = false;
	      boolean deletePer = false;
	      boolean createPer = false;

	      permElt = (String)aclMap.get(zUser);
	      
	      // check for  read in old perms and based in this value delete the node 
	     if ( replaceMap.containsKey(zUser) ){
		 String replacePerm = (String) replaceMap.get(zUser);
		 if (replacePerm.indexOf("r") != -1) {
		     readPer = true;
		     Rperm = "r";
		     
		 }
		 
		 if (replacePerm.indexOf("w") != -1) {
		     writePer = true;
		     Wperm = "w";
		 }
		 
		 if (replacePerm.indexOf("d") != -1) {
		     deletePer = true;
		     Dperm = "d";
		 }
		 
		 if (replacePerm.indexOf("c") != -1) {
		     createPer = true;
		     Cperm = "c";
		 }
		 
		 perm = Rperm+Wperm+Dperm+Cperm;

	     }
	      
	      if ((readPer == false) && (permElt.indexOf("r") != -1)) {
		  refNode = getExistingNode("read",zUser);
		  _elt.removeChild(refNode);
	      }

	      // now check for write ...
	      if ((writePer == false) && (permElt.indexOf("w") != -1)) {
		
		      refNode = getExistingNode("write",zUser);
		      _elt.removeChild(refNode);
	      }

	      // similarly for delete and create ...

	      if ((deletePer == false) && (permElt.indexOf("d") != -1)) {
		
		      refNode = getExistingNode("delete",zUser);
		      _elt.removeChild(refNode);
	      } 
	      if ((createPer == false) && (permElt.indexOf("c") != -1)) {
		     refNode = getExistingNode("create",zUser);
		     _elt.removeChild(refNode);
	      }
	      
	      if ( createPer == false ) {
		 newNode = getNewNode("create",zUser);
		 _elt.appendChild(newNode);
	      }
	     
	      String newPerm = perm + "c";
	      aclMap.put(zUser,newPerm.trim());
	       replaceMap.put(zUser,newPerm.trim()); 
	       
	    }

	  else if (aclMap.containsKey(zUser) && (mode.equalsIgnoreCase("delete"))) {
	      
		permElt = (String)aclMap.get(zUser);
		String Rperm = "";
		String Wperm = "";
		String Dperm = "";
		
		if (permElt.indexOf("r") != -1) {
		    Rperm = "r";
		}
		
		if (permElt.indexOf("w") != -1) {
		    Wperm = "w";
		}
		
		if (permElt.indexOf("d") != -1) {
		    Dperm = "d";
		}
		
		permElt = Rperm+Wperm+Dperm;

		refNode = getExistingNode("create",zUser);
		if ( refNode != null ) _elt.removeChild(refNode);
		
		aclMap.put(zUser,permElt.trim());
		
	    } else if (!(aclMap.containsKey(zUser)) && !(mode.equalsIgnoreCase("delete"))) {

		aclMap.put(zUser,"c");
		newNode = getNewNode("create",zUser);
		_elt.appendChild(newNode);		    
		
	    }
	}
	
    }

    /**
     * return the DOM element 
     */

    public Element toXml() {
	
	// Returns the wrapped element itself, not a copy. Changes made by the setters show through it,
	// but changes the caller makes to it do not update aclMap.
	return _elt;
    }

    /**
     * Adds the permissions listed in the given ACL element to the map.
     */
    public void parseACL(Element newACL) throws PStoreException {

	String[] readPerms = null;
	String[] writePerms = null;
	String[] deletePerms = null;
	String[] createPerms = null;
	try {
    	    
	    // All four lookups run before any map change, so an XPath failure leaves the map
	    // untouched.
	    readPerms = XPathTools.getValuesByXPath(newACL,"read");
	    writePerms = XPathTools.getValuesByXPath(newACL,"write");
	    deletePerms = XPathTools.getValuesByXPath(newACL,"delete");
	    createPerms = XPathTools.getValuesByXPath(newACL,"create");
	    
	} catch (XSLProcessingException e) {

	    throw new PStoreException (PStoreException.INVALID_XML,
						     "wrong XPATH:"+e.getMessage()); 

	}
	String zUser = "";
	for (int i=0;i<readPerms.length;i++) {
	    
	    // Entries are added to whatever the map already holds, and nothing is cleared. One letter
	    // is appended per listed occurrence with no duplicate check, so a user listed twice under
	    // read maps to "rr". Keys are lowercased. On an empty map the letters come out in r, w, d,
	    // c order, because the loops run in that order.
	    zUser = readPerms[i].toLowerCase();
	    String perm = "";
	    if (aclMap.containsKey(zUser)) {
		String permElt = (String)aclMap.get(zUser);
		perm = permElt + "r";
	    } else
		perm = "r";
	    aclMap.put(zUser,perm);
	}
 

	for (int i=0;i<writePerms.length;i++) {
	    zUser = writePerms[i].toLowerCase();
	    String perm = "";
	    if (aclMap.containsKey(zUser)) {
		String permElt = (String)aclMap.get(zUser);
		perm = permElt + "w";
	    } else
		perm = "w";
	    aclMap.put(zUser,perm);
        }

	
	for (int i=0;i<deletePerms.length;i++) {
	    zUser = deletePerms[i].toLowerCase();
	    String perm = "";
	    if (aclMap.containsKey(zUser)) {
		String permElt = (String)aclMap.get(zUser);
		perm = permElt + "d";
	    } else
		perm = "d";
	    aclMap.put(zUser,perm);
        }

	
	for (int i=0;i<createPerms.length;i++) {
	    zUser = createPerms[i].toLowerCase();
	    String perm = "";
	    if (aclMap.containsKey(zUser)) {
		String permElt = (String)aclMap.get(zUser);
		perm = permElt + "c";
	    } else
		perm = "c";
	    aclMap.put(zUser,perm);
        }
    }


    // First node of the given access type, or null if there is none
    public Node getRefNode(String accName){
	// getElementsByTagName searches every descendant of _elt in document order, so this returns
	// the first node of the access type anywhere under the ACL element. Callers use it as the
	// insertBefore anchor that keeps the children grouped as read, write, delete, create. A null
	// result makes insertBefore append at the end.
	NodeList nl = _elt.getElementsByTagName(accName);
	Node n = null;
	if (nl.getLength() > 0) {
	   n = nl.item(0);
	} 
	return n;
    }

    // Node of the given access type holding the user, or null if there is none
    public Node getExistingNode(String accName,String userName){
	// The text content of each node is read as its user name ("" for an empty node), and names are
	// compared ignoring case. Returns the first match in document order.
	NodeList nl = _elt.getElementsByTagName(accName);
	Node n = null;
	for (int i=0;i<nl.getLength(); i++) {
	    Node candidate = nl.item(i);
	    if (candidate.getTextContent().equalsIgnoreCase(userName)) {
		 n = candidate;
		 break;
	     } 
	}
	return n;
    }

    public Node getNewNode(String accName,String userName){
	// The new element belongs to _elt's document, so it can be placed under _elt. It is not
	// attached here; callers insert or append it.
	Document doc = _elt.getOwnerDocument();
	
       	Element e = doc.createElement(accName);
	Text userText = doc.createTextNode(userName);
	e.appendChild(userText);
	return e;
    }
}
