package org.pelretra.citeproclight.record;

import org.json.simple.JSONObject;

/**
 * A hash identifying a file: the digest algorithm, the method that summarised the file into bytes
 * to digest, and the digest.
 */
public class CitationValueHash extends CitationValue {

	private String hashAlgo;
	private String summaryMethod;
	private String hashValue;

	/**
	 * @param hashValue the digest as lowercase hex
	 */
	public CitationValueHash(String hashAlgo, String summaryMethod, String hashValue) {
		this.hashAlgo = hashAlgo;
		this.summaryMethod = summaryMethod;
		this.hashValue = hashValue;
	}

	public String getHashAlgo() {
		return hashAlgo;
	}

	public String getSummaryMethod() {
		return summaryMethod;
	}

	public String getHashValueString() {
		return hashValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object toJSON() {
		JSONObject o = new JSONObject();
		o.put("algorithm", hashAlgo);
		o.put("summary", summaryMethod);
		o.put("value", hashValue);
		return o;
	}

	@Override
	public String toString() {
		return hashAlgo + "/" + summaryMethod + ":" + hashValue;
	}
}
