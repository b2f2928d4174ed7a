/*
 * Wraps one attribute ID as a query leaf; its type and SQL column are looked up in the
 * LimsQueryEnvironment passed on each call.
 */
package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;

/** A variable in a LIMS query, as identified by its LIMS attribute */
public class LimsQueryVariable extends LimsQuery {
	
	private LimsAttributeID attribute;
		
	public LimsQueryVariable(LimsAttributeID attribute) {
		this.attribute=attribute;
	}

	@Override
	public String prettyPrint() {
		return attribute.toString();
	}

	public String getValue() {
		return attribute.getShortName();
	}

	/**
	 * Fails type checking when the environment knows no type for the attribute, instead of
	 * returning null.
	 */
	public LimsAttributeType getType(LimsQueryEnvironment env) throws TypeCheckException {
		LimsAttributeType type = env.getType(attribute);
		if(type==null) throw new TypeCheckException("No type for "+attribute);
		return type;
	}

	/**
	 * An unknown attribute throws an unchecked exception here, unlike the checked
	 * TypeCheckException of getType.
	 */
	public String toSQL(LimsQueryEnvironment env) {
		String col = env.getColumnName(attribute);
		if(col==null) throw new RuntimeException("Variable not found: "+attribute);
		return col;
	}



}
