package org.pelretra.labnote.qtclient.attributeType;

import java.util.List;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * Receives the values chosen in an InsertTypeDropdown.
 */
public interface InsertTypeDropdownCallback {
	public void insertDropdownType(List<LimsAttributeValue> values);
}
