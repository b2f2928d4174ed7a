/*
 * Keeps a static name-to-serializer table plus two-way maps between each type name and its
 * FavouriteObject class, and uses them to turn favourites into a binary stream or a TupleFormat
 * and back. The static block registers six built-in types when the class loads, and plugins add
 * more through registerType. A stream record is the type name followed by that type's payload, so
 * fromStream picks the serializer itself. A tuple holds only the payload, so fromTuple needs the
 * name passed in separately, for example from getType.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;

/**
 * 
 * 
 * Registers and instantiates various favourite types and translates between stream, tuple and object representations of all favourites.
 * All favourite types need to provide a name and a FavouriteSerializer.
 *
 */
public class FavouriteRegistry {
    
    /**
     * Keyed by type name; the three maps must stay in step, which registerType does by updating
     * all of them together.
     */
    private static HashMap<String, FavouriteSerializer<?>> mapTypeSerializer =  new HashMap<String, FavouriteSerializer<?>>();
    private static HashMap<String, Class<? extends FavouriteObject<?>>> mapTypeObject =  new HashMap<String, Class<? extends FavouriteObject<?>>>();
    private static HashMap<Class<? extends FavouriteObject<?>>, String> mapObjectType =  new HashMap<Class<? extends FavouriteObject<?>>, String>();
    
    static
    {
	registerType("TagID", new FavouriteSerializerTagID(), TagID.class);
	registerType("GroupID", new FavouriteSerializerGroupID(), GroupID.class);
	registerType("ProjectID", new FavouriteSerializerProjectID(), ProjectID.class);
	registerType("AttributeID", new FavouriteSerializerAttributeID(), AttributeID.class);
	registerType("AuthorID", new FavouriteSerializerAuthorID(), AuthorID.class);
	registerType("SearchBookmark", new FavouriteSerializerQueryBookmark(), DocumentQueryBookmark.class);
    }

    /**
     * Pairs a serializer for T with a class that is a FavouriteObject<T>, which is what the
     * unchecked casts in toStream and toTuple rely on; registering an existing name again replaces
     * its serializer and class.
     */
    @SuppressWarnings("unchecked")
    public static <T> void registerType(String type, FavouriteSerializer<T> factory, Class<? extends FavouriteObject<T>> ob)
    {
	mapTypeSerializer.put(type, factory);
	mapTypeObject.put(type, ob);
	mapObjectType.put(ob, type);
    }
    
    public static <T> String getType(T ob)
    {
	// Looks up the exact runtime class, so a subclass of a registered class gets no name unless it
	// was registered itself.
	String type = mapObjectType.get(ob.getClass());
	return type;
    }

    public static <T> void toStream(DataOutputStream dos, T ob) throws IOException
    {
	FavouriteSerializer<T> ser;
	String type;

	type = getType(ob);
	@SuppressWarnings("unchecked")
	FavouriteSerializer<T> castedOldVal = (FavouriteSerializer<T>) mapTypeSerializer.get(type);
	ser = castedOldVal;
	LabnoteUtil.writeString(dos, type);
	ser.toFavouriteStream(ob, dos);
    }

    public static FavouriteObject<?> fromStream(DataInputStream dis) throws IOException
    {
	String type;
	FavouriteSerializer<?> ser;

	// The name is read first because it selects which serializer decodes the rest of the record.
	type = LabnoteUtil.readStringN(dis, 100); //TODO: define max string length in one place only
	ser = mapTypeSerializer.get(type);
	return ser.fromFavouriteStream(dis);
    }
    
    public static <T> TupleFormat toTuple(T ob)
    {
	FavouriteSerializer<T> ser;
	String type;

	type = getType(ob);
	@SuppressWarnings("unchecked")
	FavouriteSerializer<T> castedOldVal = (FavouriteSerializer<T>) mapTypeSerializer.get(type);
	ser = castedOldVal;
	TupleFormat tupRet = ser.toFavouriteTuple(ob);
	return tupRet;
    }
    
    public static FavouriteObject<?> fromTuple(String type, TupleFormat tuple)
    {
	FavouriteSerializer<?> ser;

	ser = mapTypeSerializer.get(type);
	if (ser == null) throw new RuntimeException("Unknown favourite type: "+type);
	return ser.fromFavouriteTuple(tuple);
    }
    
}
