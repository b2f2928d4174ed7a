/*
 * Holds a signature as raw bytes and moves them in and out of XML and tuples as Base64 text under
 * the name "pgpsig".
 */
package org.pelretra.labnote.crypto;

import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.util.Base64;
import org.jdom2.Element;

public abstract class SignaturePGPlike extends Signature implements Serializable
	{
	/**
	 * Raw signature bytes; null until set by signing or by one of the read methods.
	 */
	public byte signature[];

	
	public void toXML(Element e)
		{
		Element ePGPsig=new Element("pgpsig");
		ePGPsig.addContent(new String(Base64.encodeToChar(signature, false)));
		e.addContent(ePGPsig);
		}
	
	public void fromXML(Element e)
		{
		signature=Base64.decodeFast(e.getChildText("pgpsig"));
		}

	public TupleFormat getSignatureContent()
		{
		TupleFormat t=new TupleFormat("pgpsig", new String(Base64.encodeToChar(signature, false)));
		return t;
		}

	public void setSignatureContent(TupleFormat t)
		{
		// Rejects any tuple not tagged "pgpsig", the tag getSignatureContent writes.
		if(!t.getString(0).equals("pgpsig"))
			throw new RuntimeException("Invalid tuple; "+t);
		signature=Base64.decodeFast(t.getString(1));
		}

	}
