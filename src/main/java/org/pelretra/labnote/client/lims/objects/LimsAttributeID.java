/*
 * Wraps an attribute's short name as a comparable key, with equality, hashing and ordering all
 * taken from the name string. It can be written to and read from a data stream, reading passing
 * maxLength as the limit, and randomInstance builds one from a random string of that length.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class LimsAttributeID implements Comparable<LimsAttributeID>,Serializable
{
	/**
	 * Limit handed to readStringN when reading and used as the length of random names; toStream
	 * writes without it.
	 */
	private static final int maxLength=50;
	private String keyName;
	
	public LimsAttributeID(String keyName)
	{
		this.keyName=keyName;
	}

	@Override
	public String toString()
	{
		return keyName;
	}

	@Override
	public int hashCode()
	{
		return keyName.hashCode();
	}

	
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof LimsAttributeID)
		{
			LimsAttributeID o=(LimsAttributeID)obj;
			return keyName.equals(o.keyName);
		}
		else return false;
	}

	public int compareTo(LimsAttributeID o)
	{
		// Ordering is plain String comparison of the names, so it matches equals.
		return keyName.compareTo(o.keyName);
	}

	
	public String getShortName()
	{
		return keyName;
	}

	public static LimsAttributeID fromStream(DataInputStream is) throws IOException
	{
		String keyName=LabnoteUtil.readStringN(is, maxLength);
		return new LimsAttributeID(keyName);
	}

	public void toStream(DataOutputStream dos) throws IOException
	{
		LabnoteUtil.writeString(dos, keyName);
		
	}

	public static LimsAttributeID randomInstance()
	{
		return new LimsAttributeID(LabstoryTestUtil.randomString(maxLength));
	}
	
}
