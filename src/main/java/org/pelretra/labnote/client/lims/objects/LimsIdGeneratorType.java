package org.pelretra.labnote.client.lims.objects;

/**
 * How an attribute's value is filled in when a record is created. A declaration stores NONE as
 * "" and GUID as "GUID".
 */
public enum LimsIdGeneratorType {
	/** the value is entered by hand */
	NONE,
	/** a new globally unique text */
	GUID
}
