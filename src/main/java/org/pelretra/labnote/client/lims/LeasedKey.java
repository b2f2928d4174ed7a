/*
 * Data holder that pairs a LIMS attribute reference and a value with a list of roles and two long
 * time fields; it has no logic of its own.
 */
package org.pelretra.labnote.client.lims;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.permission.RoleID;

public class LeasedKey {

	public LimsAttributeReference attr;
	public LimsAttributeValue value;
	public LinkedList<RoleID> roles = new LinkedList<RoleID>();
	
	public long leaseTime;
	public long invalidateTime;
	
	
}
