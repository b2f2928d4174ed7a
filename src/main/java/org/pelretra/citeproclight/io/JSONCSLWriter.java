/*
 * Builds one CSL-JSON object from a record: the type, then each field under its variable name in
 * the value's own JSON form, then the authors and the file hashes as arrays. An empty author or
 * hash list leaves its key out.
 */
package org.pelretra.citeproclight.io;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValue;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.citeproclight.record.CitationValueName;

/**
 * Writes citation records as CSL-JSON items. File hashes go in the extra variable "file-hash".
 */
public class JSONCSLWriter {

	@SuppressWarnings("unchecked")
	public static JSONObject write(CitationRecord rec) {
		JSONObject o = new JSONObject();
		// The type goes in first, so a field that is also named "type" overwrites it in the loop
		// below.
		o.put("type", rec.getType());
		for (Map.Entry<String, CitationValue> e : rec.getFields().entrySet())
			o.put(e.getKey(), e.getValue().toJSON());
		if (!rec.getAuthors().isEmpty()) {
			JSONArray arr = new JSONArray();
			for (CitationValueName n : rec.getAuthors())
				arr.add(n.toJSON());
			o.put("author", arr);
		}
		if (!rec.getHashes().isEmpty()) {
			JSONArray arr = new JSONArray();
			for (CitationValueHash h : rec.getHashes())
				arr.add(h.toJSON());
			// The key comes from the reader's constant, so written hashes are found again when
			// read back.
			o.put(JSONCSLReader.FIELD_HASH, arr);
		}
		return o;
	}
}
