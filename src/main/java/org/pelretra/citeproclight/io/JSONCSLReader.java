/*
 * Converts one CSL-JSON object into a CitationRecord with the json-simple parser. The Reader
 * overload parses the whole input, insists on a top-level object and hands it to the JSONObject
 * overload, turning parse errors into IOExceptions. That overload visits each key once and
 * dispatches on key name or value shape: type, author list, file-hash list, date objects, then
 * plain strings and numbers.
 */
package org.pelretra.citeproclight.io;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.citeproclight.record.CitationValueName;
import org.pelretra.citeproclight.record.CitationValueString;

/**
 * Reads CSL-JSON items as written by JSONCSLWriter.
 */
public class JSONCSLReader {

	/**
	 * Each entry of this array is an object with algorithm, summary and value members.
	 */
	static final String FIELD_HASH = "file-hash";

	/**
	 * Reads one CSL-JSON item
	 */
	public static CitationRecord read(Reader r) throws IOException {
		try {
			Object o = new JSONParser().parse(r);
			if (!(o instanceof JSONObject))
				throw new IOException("Not a CSL-JSON item");
			return read((JSONObject) o);
		} catch (ParseException e) {
			throw new IOException("Bad JSON: " + e);
		}
	}

	public static CitationRecord read(JSONObject o) throws IOException {
		CitationRecord rec = new CitationRecord();
		for (Object k : o.keySet()) {
			String key = (String) k;
			Object v = o.get(key);
			if (key.equals("type")) {
				rec.setType((String) v);
			} else if (key.equals("author")) {
				for (Object n : (JSONArray) v) {
					JSONObject jn = (JSONObject) n;
					// A name without family falls back to its literal form, as for a corporate
					// author; absent parts become "".
					String family = (String) (jn.containsKey("family") ? jn.get("family") : jn.get("literal"));
					String given = (String) jn.get("given");
					rec.addAuthor(new CitationValueName(given == null ? "" : given, family == null ? "" : family));
				}
			} else if (key.equals(FIELD_HASH)) {
				for (Object h : (JSONArray) v) {
					JSONObject jh = (JSONObject) h;
					rec.addHash(new CitationValueHash((String) jh.get("algorithm"), (String) jh.get("summary"), (String) jh.get("value")));
				}
			} else if (v instanceof JSONObject && ((JSONObject) v).containsKey("date-parts")) {
				// Only the first date-parts entry is read; e.g. [[2001,5]] gives 2001, 5, 0, with
				// absent parts left at 0.
				List<?> parts = (List<?>) ((List<?>) ((JSONObject) v).get("date-parts")).get(0);
				int[] ymd = new int[3];
				for (int i = 0; i < parts.size() && i < 3; i++)
					ymd[i] = Integer.parseInt(parts.get(i).toString());
				rec.put(key, new CitationValueDate(ymd[0], ymd[1], ymd[2]));
			} else if (v instanceof String || v instanceof Number) {
				// Numbers are kept as text, e.g. a volume 12 becomes "12".
				rec.put(key, new CitationValueString(v.toString()));
			}
			// Other variables (editors and other name lists) are not kept
		}
		return rec;
	}
}
