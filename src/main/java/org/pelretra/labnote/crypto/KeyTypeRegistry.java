package org.pelretra.labnote.crypto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.crypto.bc.BcPlugin;
import org.pelretra.labnote.crypto.sc.ScPlugin;
import org.pelretra.labnote.util.Base64;

/** Registry of all known key and signature types */
public class KeyTypeRegistry
	{
	/**
	 * These maps are filled only by registerKeyType. Registering the same type name again replaces
	 * the earlier classes.
	 */
	private static Map<String, Class<? extends Key>> mapTypeKey=new HashMap<String, Class<? extends Key>>();
	private static Map<String, Class<? extends Signature>> mapTypeSignature=new HashMap<String, Class<? extends Signature>>();
	private static String defaultType; //Type of key to use by default
	
	/** Register new encryption plugin. Internal method */
	public static void registerKeyType(String type, Class<? extends Key> cl, Class<? extends Signature> clSig)
		{
		mapTypeKey.put(type, cl);
		mapTypeSignature.put(type, clSig);
		}
	
	/** Initialize encryption system */
  public static void init()
		{
		if(LocalConfigDir.isAndroid())
			{
			new ScPlugin().install();
			}
		else
			new BcPlugin().install();
		
		// getDefaultType returns null until init has run.
		defaultType="PGP";
		}

	/** Create new key object of the given type */
	public static Key createKeyInstance(String type)
		{
		try
			{
			// An unregistered type name fails here and is reported as "No such key type". The
			// class needs an accessible no-argument constructor.
			return mapTypeKey.get(type).newInstance();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			throw new RuntimeException("No such key type: "+type);
			}
		}
	
	/** Create signature object of the given type */
	public static Signature createSignatureInstance(String type)
		{
		try
			{
			return mapTypeSignature.get(type).newInstance();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			throw new RuntimeException("No such key type: "+type);
			}
		}
	
	/** Return the type of the default key */
	public static String getDefaultType()
		{
		return defaultType;
		}
	
	/** Find any key file present in the files of an author */
	public static Key loadAnyKey(File authorDir) throws IOException
		{
		// HashMap order is unspecified, so if a directory holds files for several types, the key
		// returned is not fixed. Returns null when no type finds its files.
		for(String type:mapTypeKey.keySet())
			{
			Key k=KeyTypeRegistry.createKeyInstance(type);
			if(k.readKeys(authorDir))
				return k;
			}
		return null;
		}
	
	/** Determine what type to use for a particular key */
	public static String getTypeForKey(Key k)
		{
		// The class must match exactly, so a subclass of a registered key class is reported as
		// unknown.
		for(String type:mapTypeKey.keySet())
			if(mapTypeKey.get(type).equals(k.getClass()))
				return type;
		throw new RuntimeException("Unknown key type: "+k.getClass());
		}

	/** Determine what type to use for a particular signature */
	public static String getTypeForSignature(Signature k)
		{
		for(String type:mapTypeSignature.keySet())
			if(mapTypeSignature.get(type).equals(k.getClass()))
				return type;
		throw new RuntimeException("Unknown key type: "+k.getClass());
		}

	public static Key fromTuple(TupleFormat tkey)
		{
		try
			{
			// Field 1 is the type name and field 2 the Base64 key bytes, in the layout Key.toTuple
			// writes.
			String keytype=tkey.getString(1);
			byte[] arr=Base64.decode(tkey.getString(2));
			Key key=KeyTypeRegistry.createKeyInstance(keytype);
			key.fromStream(new DataInputStream(new ByteArrayInputStream(arr)));
			return key;
			}
		catch (IOException e)
			{
			throw new RuntimeException(e);
			}
		}



	}
