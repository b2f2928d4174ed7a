/*
 * Keeps profiles in a HashMap keyed by AuthorID and writes each one as its own XML file, named
 * after the author's email, inside the data directory's "authors" folder. loadDatabase is a
 * one-time import: it reads every ".author" file there into the map, then renames the folder to
 * "authors.old", so a later call finds nothing to load. storeProfile writes the file before
 * updating the map, and deleteProfile removes the file and then the map entry. The static
 * loadAuthor and storeAuthor convert between AuthorProfile and the XML layout of name, email,
 * favourite and key elements.
 */
package org.pelretra.labnote.client.profile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

public class AuthorProfileStorageInMemory extends AuthorProfileStorage implements Serializable {

	/**
	 * Keyed by each profile's authorID as it was when the profile was stored or loaded.
	 */
	private Map<AuthorID,AuthorProfile> availableUserProfiles=new HashMap<AuthorID, AuthorProfile>();

	public AuthorProfileStorageInMemory() {
	}
	
	/**
	 * Load database
	 */
	@Override
	public void loadDatabase() {
		File maindir=LocalConfigDir.getDataDir();
    	File authordir=new File(maindir, "authors");
    	
    	//Convert from older version
    	if(!authordir.exists()) {
    		// With no folder there is nothing to import and the map stays empty.
    		return;
    	}
    	authordir.mkdirs();
    	for(File f:authordir.listFiles()) {
    		if(f.isFile() && f.getName().endsWith(".author"))
				try {
					AuthorProfile ai=loadAuthor(f);
		    		availableUserProfiles.put(ai.authorID,ai);
				} catch (IOException e) {
					e.printStackTrace();
				}
    	}
    	
    	// The old files are kept under a new name, and the next loadDatabase returns at the exists
    	// check.
    	authordir.renameTo(new File(maindir, "authors.old"));
	}

	/**
	 * Get all author profiles
	 * 
	 * This information is not secured! all the profiles will be found here
	 */
	@Override
	public Collection<AuthorProfile> getAllAuthorProfiles() {
		// The map's live values view, so later stores and deletes show through it.
		return availableUserProfiles.values();
	}
	
	private static File getAuthorDir(AuthorID author) {
		File maindir=LocalConfigDir.getDataDir();
    	File authordir=new File(maindir, "authors");
    	// The path is the email plus ".author", so two AuthorIDs sharing an email map to the same
    	// file.
    	File attempt=new File(authordir,author.getEmail()+".author");
    	return attempt;
	}

	@Override
	public void deleteProfile(AuthorID ai) {
		try {
			File f=getAuthorDir(ai);
			// The file goes first; if deletion throws, the map entry stays and the error is only
			// printed.
			LabnoteUtil.deleteRecursive(f);
	    	availableUserProfiles.remove(ai);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void storeProfile(AuthorProfile ai) throws IOException {
	    if(ai==null)
	        throw new IOException("Profile is null");
		File authordir=getAuthorDir(ai.authorID);
		// The file is written first, so if storeAuthor throws, the map is left unchanged.
		storeAuthor(ai, authordir);
		availableUserProfiles.put(ai.authorID,ai);
	}

	@Override
	public AuthorProfile getProfile(AuthorID ai) {
		return availableUserProfiles.get(ai);
	}

	@Override
	public Collection<AuthorID> getAuthorIDs() {
	    // A read-only but live view of the map's keys.
	    return Collections.unmodifiableSet(availableUserProfiles.keySet());
	}

	//////// HELPER FUNCTIONS TO SERIALIZE TO XML /////////

	public static AuthorProfile loadAuthor(File f) throws IOException {
		try {
			AuthorProfile ai=new AuthorProfile();

			Document xmldoc=LabnoteUtil.readXML(f);
			Element root=xmldoc.getRootElement();
			// Name and email are read from child element text.
			ai.authorID=new AuthorID(root.getChildText("name"), root.getChildText("email"));
			//FIXME: backward compatibility. deprecated fauthor
			for(Object o:root.getChildren()) {
				Element e=(Element)o;
				if(e.getName().equals("fauthor")) {
					ai.addFavourite(AuthorID.parseID(e.getValue()));
				} else if(e.getName().equals("fgroup")) {
					ai.addFavourite(GroupID.parseID(e.getValue()));
				} else
				if(e.getName().equals("fproject")) {
					ai.addFavourite(ProjectID.parseID(e.getValue()));
				} else
				if(e.getName().equals("ftag")) {
					ai.addFavourite(TagID.parseID(e.getValue()));
				} else
				if(e.getName().equals("fattribute")) {
					ai.addFavourite(AttributeID.parseID(e.getValue()));
				} else
				if(e.getName().equals("favourite")) {
					//In XML format, everything that is not a string is a tuple saved as string
					String type=e.getAttributeValue("type");
					String value=e.getAttributeValue("data");
					// The data attribute holds the TupleFormat.toString form written by
					// storeAuthor.
					TupleFormat data=TupleFormat.parseString(value);
					ai.addFavourite(FavouriteRegistry.fromTuple(type, data));
				} else
				if(e.getName().equals("key")) {
					// The type attribute picks the key class, then decodeString fills it from the
					// data attribute.
					ai.key=KeyTypeRegistry.createKeyInstance(e.getAttributeValue("type"));
					ai.key.decodeString(e.getAttributeValue("data"));
				}
			}
			
			return ai;
		} catch (JDOMException e) {
			e.printStackTrace();
			// Parse failures are rethrown as IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
	}
	
	public static void storeAuthor(AuthorProfile ai, File f) throws IOException {
		Element root=new Element("author");
		Document xmldoc=new Document(root);
		root.addContent(LabnoteUtil.elementWithValue("name", ai.authorID.getName()));
		root.addContent(LabnoteUtil.elementWithValue("email", ai.authorID.getEmail()));
		
		for(FavouriteObject<?> fob:ai.getFavourites()) {
			Element e=new Element("favourite");
			e.setAttribute("type", FavouriteRegistry.getType(fob));
			// This pairs with the "favourite" branch in loadAuthor.
			e.setAttribute("data", FavouriteRegistry.toTuple(fob).toString());
			root.addContent(e);
		}

		if(ai.key!=null) {
			Element ekey=new Element("key");
			ekey.setAttribute("type", ai.key.getType());
			// Always called with true here, while the tuple form takes its flag from the caller.
			ekey.setAttribute("data", ai.key.encodeString(true));
			root.addContent(ekey);
		}
		LabnoteUtil.writeXmlData(xmldoc, f);
	}
}
