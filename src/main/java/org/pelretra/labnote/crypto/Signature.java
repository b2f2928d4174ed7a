package org.pelretra.labnote.crypto;

import java.io.IOException;
import java.io.InputStream;

import org.pelretra.labnote.client.document.TupleFormat;
import org.jdom2.Element;

/** A cryptographic signature */
public abstract class Signature
	{
	/** Write signature to XML file */
	public abstract void toXML(Element e);
	
	/** Read signature from XML file */
	public abstract void fromXML(Element e);
	
	/** Get signature as a tuple */
	public TupleFormat toTuple()
		{
		// Tuple layout is "signature", the registered type name, then the subclass content tuple.
		// fromTuple reads fields 1 and 2.
		return new TupleFormat("signature", KeyTypeRegistry.getTypeForSignature(this), getSignatureContent());
		}

	/**
	 * An unknown type name ends in a RuntimeException from the registry.
	 */
	public static Signature fromTuple(TupleFormat t)
		{
		String sigType=t.getString(1);
		Signature signature=KeyTypeRegistry.createSignatureInstance(sigType);
		if(signature==null)
			throw new RuntimeException("No signature of type "+sigType);
		signature.setSignatureContent(t.getTuple(2));
		return signature;
		}

	/** Verify data stored in the stream is authentic and authorized by the given key */
	public abstract boolean verifyData(Key key, InputStream is) throws IOException;

	public abstract TupleFormat getSignatureContent();
	public abstract void setSignatureContent(TupleFormat t);
	}
