/*
 * Defines the contract every signing key type fulfils: reading and storing key files for an author
 * directory, generating a key pair, signing data, and converting itself to and from a binary form
 * through toStream and fromStream. The shared helpers wrap that binary form in Base64, either as a
 * bare string or as a ("key", type, text) tuple. The type name comes from KeyTypeRegistry, so a
 * subclass must be registered there before getType or toTuple is called, or they throw
 * RuntimeException.
 */
package org.pelretra.labnote.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.util.Base64;

public abstract class Key implements Serializable
    {
    public abstract boolean hasSecretKey();

    public abstract Signature signData(InputStream is, String password) throws IOException;

    public abstract void store(File authordir) throws IOException;
    
    public abstract boolean readKeys(File authordir) throws IOException;
    
    /**
     * With alsoSecretKey false the secret part must be left out of the written bytes.
     */
    public abstract void toStream(DataOutputStream os, boolean alsoSecretKey) throws IOException;

    /**
     * Must read exactly the layout toStream writes, since encodeString/decodeString and the tuple
     * form depend on that round trip.
     */
    public abstract void fromStream(DataInputStream is) throws IOException;

    /** Encode key as a Base64 string */
    public String encodeString(boolean alsoSecretKey) throws IOException
    	{
    	ByteArrayOutputStream bos=new ByteArrayOutputStream();
    	DataOutputStream dos=new DataOutputStream(bos);
    	toStream(dos, alsoSecretKey);
    	dos.flush();
    	dos.close();
    	
    	return Base64.encodeToString(bos.toByteArray(), false);
    	}

    /** Decode key from a Base64 string */
    public void decodeString(String str) throws IOException
    	{
    	// Inverse of encodeString: the decoded bytes go straight to fromStream, so any layout
    	// mismatch surfaces as an IOException from the subclass.
    	byte arr[]=Base64.decode(str);
    	DataInputStream dis=new DataInputStream(new ByteArrayInputStream(arr));
    	fromStream(dis);
    	}
    
  	/** Get the registered type of this key */
  	public String getType()
 	  	{
 	  	return KeyTypeRegistry.getTypeForKey(this);
		}

  	public abstract void generateKeyPair(AuthorID keyOwnerID, String password) throws IOException;
  	
    public abstract void encrypt(InputStream is, DataOutputStream dos) throws IOException;

  	public TupleFormat toTuple(boolean alsoSecretKey)
  		{
  		try
  			{
  			ByteArrayOutputStream bos=new ByteArrayOutputStream();
  			DataOutputStream dos=new DataOutputStream(bos);
  			toStream(dos, alsoSecretKey);
  			dos.flush();
  			// Same bytes as encodeString produces; KeyTypeRegistry.fromTuple reads the type back
  			// from field 1 and this text from field 2.
  			String skey=new String(Base64.encodeToChar(bos.toByteArray(), false));
  			return new TupleFormat("key", KeyTypeRegistry.getTypeForKey(this), skey);
  			}
  		catch (IOException e)
  			{
  			throw new RuntimeException(e);
  			}
  		}
    }
