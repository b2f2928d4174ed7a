package org.pelretra.citeproclight.record;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One cited item in the CSL data model: a type (CSL names such as "article-journal", "book",
 * "dataset"), fields by CSL variable name ("title", "container-title", "issued"...), the authors in
 * order, and the hashes of a cited file. Records compare by content.
 */
public class CitationRecord implements Serializable {

	private String type = "article";
	private TreeMap<String, CitationValue> fields = new TreeMap<String, CitationValue>();
	private List<CitationValueName> authors = new ArrayList<CitationValueName>();
	private List<CitationValueHash> hashes = new ArrayList<CitationValueHash>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void put(String field, CitationValue value) {
		fields.put(field, value);
	}

	public CitationValue get(String field) {
		return fields.get(field);
	}

	/**
	 * The field as text, null if absent
	 */
	public String getString(String field) {
		CitationValue v = fields.get(field);
		return v == null ? null : v.toString();
	}

	public Map<String, CitationValue> getFields() {
		return fields;
	}

	public void addAuthor(CitationValueName name) {
		authors.add(name);
	}

	public List<CitationValueName> getAuthors() {
		return authors;
	}

	/**
	 * Where the item can be viewed, by the name of the link: its URL and DOI fields
	 */
	public Map<String, URL> getViewingURL() {
		Map<String, URL> map = new TreeMap<String, URL>();
		try {
			if (getString("URL") != null)
				map.put("URL", new URL(getString("URL")));
		} catch (MalformedURLException e) {
			// a field that is no address gives no link
		}
		try {
			if (getString("DOI") != null)
				map.put("DOI", new URL("https://doi.org/" + getString("DOI")));
		} catch (MalformedURLException e) {
			// a field that is no address gives no link
		}
		return map;
	}

	public void addHash(CitationValueHash h) {
		hashes.add(h);
	}

	public List<CitationValueHash> getHashes() {
		return hashes;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CitationRecord))
			return false;
		CitationRecord o = (CitationRecord) obj;
		return type.equals(o.type) && fields.equals(o.fields) && authors.equals(o.authors) && hashes.equals(o.hashes);
	}

	@Override
	public int hashCode() {
		return type.hashCode() + 31 * fields.hashCode() + 17 * authors.hashCode() + 7 * hashes.hashCode();
	}

	/**
	 * Authors, year and title, as "Smith, John; Doe, Jane (2001) Title"
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (CitationValueName n : authors) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(n);
		}
		CitationValue issued = fields.get("issued");
		if (issued instanceof CitationValueDate)
			sb.append(" (").append(((CitationValueDate) issued).year).append(")");
		String title = getString("title");
		if (title != null)
			sb.append(" ").append(title);
		return sb.toString().trim();
	}
}
