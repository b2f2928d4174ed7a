/*
 * Holds the declaration of one table attribute: display name, description, value type, null and
 * barcode flags, an optional default value and an ID generator kind. toTuple writes each setting
 * as a tagged subtuple and fromTuple looks them up by tag. The lname, desc and type entries are
 * read without a null check, while a missing idgenerator, allownull, defaultvalue or barcode entry
 * leaves the field default. The default value is stored as text and parsed back through the
 * declared type.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class LimsAttributeDeclaration implements Serializable
{

	public String longName="";
	public String description="";
	public LimsAttributeType type;
	public boolean allowNull=false;
	public boolean isBarcode=false;
	public LimsAttributeValue defaultValue;
	public LimsIdGeneratorType idGenerator=LimsIdGeneratorType.NONE;
	
	public TupleFormat toTuple()
	{
		// type is dereferenced here, so it must be set before writing; the default value is
		// written only when present.
		TupleFormat tf= new TupleFormat(new TupleFormat("lname",longName),new TupleFormat("desc",description),new TupleFormat("type",type.getTypeName())
				, new TupleFormat("idgenerator",idgeneratorToString(idGenerator)),
				new TupleFormat("allownull",allowNull),
				new TupleFormat("barcode",isBarcode));
				if(defaultValue!=null)
					tf.addElement(new TupleFormat("defaultvalue",defaultValue.toString()));
				return tf;
				
	}
	public static LimsAttributeDeclaration fromTuple(TupleFormat tf)
	{
		LimsAttributeDeclaration decl=new LimsAttributeDeclaration();
		decl.longName=tf.findTuple("lname").getString(1);
		decl.description=tf.findTuple("desc").getString(1);
		// Type is read before the default value because the default text is parsed by this type's
		// instanceFromString.
		decl.type=LimsAttributeType.typeFromString(tf.findTuple("type").getString(1)); 
		
	
		TupleFormat tfIDG=tf.findTuple("idgenerator");
		if(tfIDG!=null)
		{
			decl.idGenerator=stringToIdGenerator(tfIDG.getString(1));
		}
		TupleFormat tfAN=tf.findTuple("allownull");
		if(tfAN!=null)
			decl.allowNull=tfAN.getBoolean(1);
		
		TupleFormat tfDef=tf.findTuple("defaultvalue");
		if(tfDef!=null)
			decl.defaultValue=decl.type.instanceFromString(tfDef.getString(1));
		
		TupleFormat tfBarcode=tf.findTuple("barcode");
		if(tfBarcode!=null)
		{
			decl.isBarcode=tfBarcode.getBoolean(1);
		}
		
		return decl;
	}
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof LimsAttributeDeclaration)
		{
			LimsAttributeDeclaration o=(LimsAttributeDeclaration)obj;
			// isBarcode and defaultValue are not compared, and types are matched by reference.
			if(longName.equals(o.longName) && description.equals(o.description)
					&& type==o.type && allowNull==o.allowNull && idGenerator==o.idGenerator) return true;
			else return false;
		}
		else return false;
	}
	
	@Override
	public int hashCode()
	{
		// Only the two strings are used, and both are also compared in equals, so equal
		// declarations get equal hashes.
		return longName.hashCode()+description.hashCode();
	}
	
	private static String idgeneratorToString(LimsIdGeneratorType t)
	{
		// NONE maps to the empty string and GUID to "GUID"; stringToIdGenerator reverses this
		// mapping, and any other value throws.
		if(t==LimsIdGeneratorType.NONE) return "";
		else if(t==LimsIdGeneratorType.GUID) return "GUID";
		else throw new RuntimeException("Unknown type: "+t);
	}
	
	private static LimsIdGeneratorType stringToIdGenerator(String s)
	{
		if(s.equals("")) return LimsIdGeneratorType.NONE;
		else if(s.equals("GUID")) return LimsIdGeneratorType.GUID;
		else throw new RuntimeException("Unknown type: "+s);
	}
	
}
