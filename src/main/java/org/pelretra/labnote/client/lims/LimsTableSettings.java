package org.pelretra.labnote.client.lims;

import java.util.LinkedList;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;

public class LimsTableSettings {
	public String shortName;				// name to use for accessing the table
	public boolean continuousCopy = false;	// use continuous copy behaviour

	/**
	 * Pull a leased key for a specific attribute, removing it from the list.
	 * Returns null if there is none.
	 */
	public LeasedKey pullLeasedKey(LimsAttributeReference attr) {
		// Returning right after the removal means the for-each iterator is never advanced over the
		// changed list. Only the first matching key is taken.
		for(LeasedKey leasedKey : leasedKeys) {
			if(leasedKey.attr.equals(attr)) {
				// remove from list of available keys
				leasedKeys.remove(leasedKey);
				return leasedKey;
			}
		}
		return null;
	}
	
	private LinkedList<LeasedKey> leasedKeys = new LinkedList<LeasedKey>();
	
	/**
	 * Leased keys are not written, so they do not survive a save and load.
	 */
	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat();
		if(continuousCopy) {
			tf.addElement(new TupleFormat("continuouscopy"));
		}
		if(shortName != null) {
			tf.addElement(new TupleFormat("shortname",shortName));			
		}
		return tf;
	}
	
	public static LimsTableSettings fromTuple(TupleFormat tf) {
		LimsTableSettings ts = new LimsTableSettings();
		// The mere presence of a "continuouscopy" element means true; a missing "shortname" leaves
		// shortName null.
		ts.continuousCopy = tf.findTuple("continuouscopy") != null;
		TupleFormat tfShortName = tf.findTuple("shortname");
		if(tfShortName != null) ts.shortName = tfShortName.getString(1); 
		return ts;
	}
}
