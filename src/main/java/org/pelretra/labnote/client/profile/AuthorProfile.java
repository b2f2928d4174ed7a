/*
 * Holds an author's identity, an optional key and a set of favourite objects, and converts them to
 * and from TupleFormat. toTuple builds an "author" tuple with an "id" element, the key's own tuple
 * when one is set, and one "favourite" tuple per favourite tagged with its FavouriteRegistry type.
 * fromTuple reads that layout back and also accepts older per-kind ID lists. The copy constructor
 * carries over only what the ProfileUploadSettings allow. Favourites sit in a HashSet, so equal
 * entries collapse, and the getters hand out fresh LinkedList copies.
 */
package org.pelretra.labnote.client.profile;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.messages.ProfileUploadSettings;

public class AuthorProfile implements Serializable{

	/**
	 * Placeholder identity until fromTuple or a loader assigns the real one.
	 */
	public AuthorID authorID=new AuthorID("noname", "noemail.com");
	public Key key;
	/**
	 * HashSet, so adding an equal favourite twice keeps one entry; iteration order in toTuple and
	 * getFavourites is not fixed.
	 */
	private Set<FavouriteObject<?>> favourites=new HashSet<FavouriteObject<?>>();
	
	public AuthorProfile() {
	}
	
	/**
	 * Always copies the author ID. The key is copied when either key setting is set, the favourites
	 * when theirs is; otherwise the key stays null and favourites stay empty.
	 */
	public AuthorProfile(AuthorProfile p, ProfileUploadSettings s) {
		// The reference is shared with the source profile, not copied.
		authorID=p.authorID;
		if(s.publicKey || s.privateKey)
			key=p.key;
		if(s.favourites)
			favourites.addAll(p.favourites);
	}
	
	
	/**
	 * Only author ID and favourites are compared, so two profiles that differ only in key are
	 * equal.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof AuthorProfile) {
			AuthorProfile p=(AuthorProfile)obj;
			if(authorID.equals(p.authorID) && favourites.equals(p.favourites)) {
				return true;
			} else
				return false;
		}
		return false;
	}
	
	public DocumentInfo createNewDocumentInfo() {
		DocumentInfo info=new DocumentInfo();
		info.author=authorID;
		// This time and the timestamp inside the document ID come from two separate
		// currentTimeMillis calls, so they can differ slightly.
		info.dateCreate=System.currentTimeMillis();
		info.documentID=createNewDocumentID();
				
		return info;
	}

	public DocumentID createNewDocumentID() {
		return new DocumentID(authorID.getEmail()+"-"+System.currentTimeMillis());
	}
	
	public TupleFormat toTuple(boolean includeSecretKey) {
		TupleFormat tmain=new TupleFormat("author");
		tmain.addElement(new TupleFormat("id", authorID.toString()));
		// The flag is passed straight to the key's own toTuple.
		if(key!=null)
			tmain.addElement(key.toTuple(includeSecretKey));

		for(FavouriteObject<?> fob : favourites) {
			// Written as ("favourite", type, payload), which fromTuple reads back with
			// getString(1) and getTuple(2).
			tmain.addElement(new TupleFormat("favourite", FavouriteRegistry.getType(fob), FavouriteRegistry.toTuple(fob)));
		}
		
		return tmain;
	}
	
	/**
	 * Favourites are added to the existing set without clearing it, so calling this on a populated
	 * profile merges the two.
	 */
	public void fromTuple(TupleFormat tmain) throws IOException {
		// Element 1 of the "id" tuple holds the AuthorID string that toTuple wrote.
		authorID=AuthorID.parseID(tmain.findTuple("id").getString(1));

		TupleFormat tkey=tmain.findTuple("key");
		// An absent "key" tuple leaves the current key as it was.
		if(tkey!=null)
			key=KeyTypeRegistry.fromTuple(tkey);

		//This are only for backward compatibility
		for(String s:tupleToList(tmain.findTuple("fauthor")))
			addFavourite(AuthorID.parseID(s));
		// Each legacy list holds bare ID strings after its name; a missing list yields an empty
		// collection and adds nothing.
		for(String s:tupleToList(tmain.findTuple("fgroup")))
			addFavourite(GroupID.parseID(s));
		for(String s:tupleToList(tmain.findTuple("fproject")))
			addFavourite(ProjectID.parseID(s));
		for(String s:tupleToList(tmain.findTuple("ftag")))
			addFavourite(TagID.parseID(s));
		for(String s:tupleToList(tmain.findTuple("fattribute")))
			addFavourite(AttributeID.parseID(s));
		
		//Setup favourites
		for(TupleFormat tf:tmain.findTuples("favourite")) {
			// The type string selects the FavouriteRegistry decoder for the payload at element 2.
			String type=tf.getString(1);
			addFavourite(FavouriteRegistry.fromTuple(type, tf.getTuple(2)));
		}
	}
	
	//Collects the string elements following the tuple's name; empty if the tuple is missing
	private Collection<String> tupleToList(TupleFormat t) {
		LinkedList<String> list=new LinkedList<String>();
		if(t!=null) {
			// Starts at 1 to skip the tuple's name at index 0: ("ftag","a","b") gives [a, b].
			for(int i=1;i<t.numElement();i++) {
				list.add(t.getString(i));
			}
			return list;
		} else
			return list;
	}
	
	///// INTERACT WITH FAVOURITE OBJECT /////
	
	public void addFavourite(FavouriteObject<?> f) {
		favourites.add(f);
	}
	
	public void addFavourites(Collection<? extends FavouriteObject<?>> sel) {
		for(FavouriteObject<?> f:sel)
			addFavourite(f);
	}

	public void removeFavourite(FavouriteObject<?> f) {
		favourites.remove(f);
	}

	public void removeFavourites(Collection<? extends FavouriteObject<?>> sel) {
		for(FavouriteObject<?> f:sel)
			removeFavourite(f);
	}

	
	public <T> Collection<T> getFavourites(Class<T> cl) {
		Collection<FavouriteObject<?>> f=getFavourites();
		Collection<T> list=new LinkedList<T>();
		for(FavouriteObject<?> o:f) {
			// isInstance filters the rest out, so the unchecked cast only sees matching objects;
			// with a TagID and a GroupID stored, getFavourites(TagID.class) returns only the tag.
			if(cl.isInstance(o))
				list.add((T)o);
		}
		return list;
	}

	public Collection<FavouriteObject<?>> getFavourites() {
		LinkedList<FavouriteObject<?>> list=new LinkedList<FavouriteObject<?>>();
		// A copy, so callers cannot change the profile's set through the result.
		list.addAll(favourites);
		return list;
	}

	public boolean hasFavourite(FavouriteObject<?> f) {
		// Searches a fresh list copy, so this is a linear scan rather than a hash lookup.
		return getFavourites().contains(f);
	}

}
