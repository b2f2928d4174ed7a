/*
 * Turns RIS or BibTeX text into CitationRecords that use CSL type and variable names. readFile
 * decodes the file as UTF-8, drops a leading byte-order mark and picks the format: any RIS-shaped
 * line selects RIS, otherwise an "@type{" or "@type(" anywhere selects BibTeX. The RIS reader
 * walks matching lines with one open record at a time, while the BibTeX reader drives a
 * position-based BibScanner through entries and fields. Both map source types and fields through
 * the static tables, with unknown types becoming "article" and unmapped fields dropped.
 */
package org.pelretra.citeproclight.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueName;
import org.pelretra.citeproclight.record.CitationValueString;

/**
 * Reads citation files: RIS and BibTeX.
 */
public class CitationIO {

	/**
	 * Two-character tag, two spaces, a hyphen, then an optional space and value; "ER  -" with
	 * nothing after it still matches, with group 2 null.
	 */
	private static final Pattern RIS_LINE = Pattern.compile("^([A-Z][A-Z0-9])  -(?: (.*))?$");
	private static final Pattern BIBTEX_ENTRY = Pattern.compile("@\\s*[A-Za-z]+\\s*[{(]");

	/**
	 * Filled in the static block from flat arrays that alternate source name and CSL name, so
	 * every key sits at an even index with its target right after it.
	 */
	private static final HashMap<String, String> RIS_TYPES = new HashMap<String, String>();
	private static final HashMap<String, String> RIS_FIELDS = new HashMap<String, String>();
	private static final HashMap<String, String> BIB_TYPES = new HashMap<String, String>();
	private static final HashMap<String, String> BIB_FIELDS = new HashMap<String, String>();
	static {
		String[] ristypes = { "JOUR", "article-journal", "JFULL", "article-journal", "MGZN", "article-magazine", "NEWS",
				"article-newspaper", "BOOK", "book", "EBOOK", "book", "CHAP", "chapter", "ECHAP", "chapter", "CONF",
				"paper-conference", "CPAPER", "paper-conference", "THES", "thesis", "RPRT", "report", "DATA", "dataset", "ELEC",
				"webpage", "WEB", "webpage", "PAT", "patent" };
		for (int i = 0; i < ristypes.length; i += 2)
			RIS_TYPES.put(ristypes[i], ristypes[i + 1]);
		String[] risfields = { "TI", "title", "T1", "title", "T2", "container-title", "JO", "container-title", "JF",
				"container-title", "JA", "container-title-short", "BT", "container-title", "VL", "volume", "IS", "issue", "DO", "DOI",
				"UR", "URL", "PB", "publisher", "CY", "publisher-place", "AB", "abstract", "N2", "abstract", "N1", "note", "ID", "id" };
		for (int i = 0; i < risfields.length; i += 2)
			RIS_FIELDS.put(risfields[i], risfields[i + 1]);
		String[] bibtypes = { "article", "article-journal", "book", "book", "inbook", "chapter", "incollection", "chapter",
				"inproceedings", "paper-conference", "conference", "paper-conference", "phdthesis", "thesis", "mastersthesis",
				"thesis", "techreport", "report", "manual", "book", "unpublished", "manuscript", "misc", "article", "online",
				"webpage" };
		for (int i = 0; i < bibtypes.length; i += 2)
			BIB_TYPES.put(bibtypes[i], bibtypes[i + 1]);
		String[] bibfields = { "title", "title", "journal", "container-title", "booktitle", "container-title", "volume", "volume",
				"number", "issue", "pages", "page", "doi", "DOI", "url", "URL", "publisher", "publisher", "school", "publisher",
				"institution", "publisher", "address", "publisher-place", "abstract", "abstract", "note", "note", "isbn", "ISBN",
				"issn", "ISSN", "edition", "edition" };
		for (int i = 0; i < bibfields.length; i += 2)
			BIB_FIELDS.put(bibfields[i], bibfields[i + 1]);
	}

	/**
	 * Reads all records of a RIS or BibTeX file (told apart by content)
	 */
	public static List<CitationRecord> readFile(File f) throws IOException {
		// The whole file is read into memory at once before detection, since both readers work on
		// the complete text.
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		// RIS is tried first, so a single RIS-shaped line makes the whole file RIS even if it also
		// holds BibTeX entries.
		for (String line : text.split("\r?\n"))
			if (RIS_LINE.matcher(line).matches())
				return readRIS(text);
		if (BIBTEX_ENTRY.matcher(text).find())
			return readBibTeX(text);
		throw new IOException("Unknown citation format: " + f);
	}

	/**
	 * RIS: "XX  - value" lines, records from TY to ER
	 */
	private static List<CitationRecord> readRIS(String text) throws IOException {
		List<CitationRecord> list = new ArrayList<CitationRecord>();
		CitationRecord rec = null;
		// sp and ep hold the start and end page of the current record until its ER line joins
		// them.
		String sp = null, ep = null;
		for (String line : text.split("\r?\n")) {
			Matcher m = RIS_LINE.matcher(line);
			if (!m.matches())
				continue;
			String tag = m.group(1);
			// Missing values become "", so valueless tags fall into the empty-value branch below
			// and set nothing.
			String value = m.group(2) == null ? "" : m.group(2).trim();
			if (tag.equals("TY")) {
				rec = new CitationRecord();
				String type = RIS_TYPES.get(value);
				rec.setType(type == null ? "article" : type);
				// Each TY starts a fresh record and clears the page parts left from the previous
				// one.
				sp = ep = null;
			} else if (rec == null) {
				throw new IOException("RIS field outside a record: " + line);
			} else if (tag.equals("ER")) {
				// e.g. SP 45 and EP 67 give "45-67", SP alone gives "45", and EP without SP writes
				// no page.
				if (sp != null)
					rec.put("page", new CitationValueString(ep == null ? sp : sp + "-" + ep));
				list.add(rec);
				rec = null;
			} else if (value.isEmpty()) {
				continue;
			} else if (tag.equals("AU") || tag.equals("A1")) {
				rec.addAuthor(CitationValueName.parse(value));
			} else if (tag.equals("PY") || tag.equals("Y1") || tag.equals("DA")) {
				// parseDate gives null when no leading year can be read, so such values are
				// ignored; e.g. PY "2001" then DA "2001/05/17" ends with the DA date.
				CitationValueDate d = parseDate(value);
				// A full DA date wins over a year-only PY
				if (d != null && (rec.get("issued") == null || d.month != 0))
					rec.put("issued", d);
			} else if (tag.equals("SP")) {
				sp = value;
			} else if (tag.equals("EP")) {
				ep = value;
			} else if (RIS_FIELDS.containsKey(tag)) {
				String field = RIS_FIELDS.get(tag);
				// Only the first value per target is kept, so TI before T1 wins, and JO, JF, T2
				// and BT compete for container-title in file order.
				if (rec.get(field) == null)
					rec.put(field, new CitationValueString(value));
			}
		}
		// Non-RIS lines are silently skipped, but text ending with a record still open is an
		// error.
		if (rec != null)
			throw new IOException("RIS record not ended by ER");
		return list;
	}

	/**
	 * RIS dates: "2001", "2001/05/17/" or "2001-05-17"
	 */
	private static CitationValueDate parseDate(String s) {
		// e.g. "2001/05/17/" gives 2001, 5, 17; "2001/spring" stops at the failing part and gives
		// 2001, 0, 0.
		String[] parts = s.split("[/-]");
		int[] ymd = new int[3];
		for (int i = 0; i < parts.length && i < 3; i++) {
			try {
				ymd[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				break;
			}
		}
		// A zero year means the first part was missing or not a number, e.g. "n.d.", so no date is
		// made.
		if (ymd[0] == 0)
			return null;
		return new CitationValueDate(ymd[0], ymd[1], ymd[2]);
	}

	/**
	 * BibTeX: @type{key, name = {value} | "value" | word, ...}
	 */
	private static List<CitationRecord> readBibTeX(String text) throws IOException {
		List<CitationRecord> list = new ArrayList<CitationRecord>();
		BibScanner s = new BibScanner(text);
		// Each '@' starts an entry; text between entries is skipped, and after an entry is read
		// pos sits just past its closing character.
		while (s.skipTo('@')) {
			// Types are lower-cased, so "@Article" and "@article" map alike.
			String type = s.word().toLowerCase(Locale.ROOT);
			s.skipSpace();
			char open = s.next();
			if (open != '{' && open != '(')
				throw new IOException("Bad BibTeX entry @" + type);
			// The entry closes with the partner of its opening character, e.g. "@misc(...)" ends
			// at ')'.
			char close = open == '{' ? '}' : ')';
			// These special entries yield no record; their bodies are skipped by counting nested
			// opening and closing characters.
			if (type.equals("comment") || type.equals("preamble") || type.equals("string")) {
				s.skipGroup(open, close);
				continue;
			}
			CitationRecord rec = new CitationRecord();
			String t = BIB_TYPES.get(type);
			rec.setType(t == null ? "article" : t);
			// The key runs up to the first comma or the closing character; an empty key sets no
			// id.
			String key = s.until(',', close).trim();
			if (!key.isEmpty())
				rec.put("id", new CitationValueString(key));
			String year = null, month = null;
			// Each pass consumes one comma and one field, so the loop ends at the closing
			// character, also after a trailing comma.
			while (true) {
				s.skipSpace();
				char c = s.next();
				if (c == close)
					break;
				if (c != ',')
					throw new IOException("Expected , in BibTeX entry " + key);
				s.skipSpace();
				if (s.peek() == close) {
					s.next();
					break;
				}
				// Field names are lower-cased, so "Author" and "AUTHOR" are handled alike.
				String name = s.word().toLowerCase(Locale.ROOT);
				s.skipSpace();
				if (s.next() != '=')
					throw new IOException("Expected = after " + name + " in BibTeX entry " + key);
				String raw = s.value();
				if (name.equals("author")) {
					// Names are split on " and " outside braces, so "{Smith and Sons}" stays one
					// name.
					for (String a : splitAuthors(raw)) {
						// A name wholly in braces is a corporate name, kept as it is
						if (a.startsWith("{") && a.endsWith("}") && a.indexOf('}') == a.length() - 1)
							rec.addAuthor(new CitationValueName("", clean(a)));
						else
							rec.addAuthor(CitationValueName.parse(clean(a)));
					}
				} else if (name.equals("year")) {
					// Year and month are only collected here and combined after the entry closes,
					// since month may come before or after year.
					year = clean(raw);
				} else if (name.equals("month")) {
					month = clean(raw);
				} else if (name.equals("pages")) {
					// Dashes with any spacing collapse to one hyphen, e.g. "45 -- 67" becomes
					// "45-67".
					rec.put("page", new CitationValueString(clean(raw).replaceAll("\\s*-+\\s*", "-")));
				} else if (BIB_FIELDS.containsKey(name)) {
					rec.put(BIB_FIELDS.get(name), new CitationValueString(clean(raw)));
				}
			}
			if (year != null) {
				try {
					// e.g. year "2001" and month "may" give 2001, 5, 0; a year that is not an
					// integer aborts the whole read.
					rec.put("issued", new CitationValueDate(Integer.parseInt(year), parseMonth(month), 0));
				} catch (NumberFormatException e) {
					throw new IOException("Bad year in BibTeX entry " + key + ": " + year);
				}
			}
			list.add(rec);
		}
		return list;
	}

	private static final String[] MONTHS = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };

	/**
	 * Accepts a month name by prefix, such as "may" or "September", or a number such as "5";
	 * anything else, or no month, gives 0.
	 */
	private static int parseMonth(String m) {
		if (m == null)
			return 0;
		String s = m.trim().toLowerCase(Locale.ROOT);
		for (int i = 0; i < MONTHS.length; i++)
			if (s.startsWith(MONTHS[i]))
				return i + 1;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Splits on "and" outside braces
	 */
	private static List<String> splitAuthors(String raw) {
		List<String> out = new ArrayList<String>();
		int depth = 0, start = 0;
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '{')
				depth++;
			else if (c == '}')
				depth--;
			else if (depth == 0 && Character.isWhitespace(c) && raw.regionMatches(true, i + 1, "and", 0, 3)
					&& i + 4 < raw.length() && Character.isWhitespace(raw.charAt(i + 4))) {
				// The separator is whitespace, "and" in any case, then whitespace; in "A and B"
				// the space at 1 splits, start moves to 6 and i jumps so the loop resumes at 6.
				out.add(raw.substring(start, i));
				start = i + 5;
				i += 4;
			}
		}
		out.add(raw.substring(start));
		// Pieces are trimmed and blank ones dropped, so an empty or space-only author value yields
		// no names.
		List<String> nonEmpty = new ArrayList<String>();
		for (String s : out)
			if (!s.trim().isEmpty())
				nonEmpty.add(s.trim());
		return nonEmpty;
	}

	/**
	 * Drops braces and simple escapes, collapses white space
	 */
	private static String clean(String s) {
		// Only these four escapes are undone and other backslash commands stay; braces are then
		// removed outright, so "{DNA} repair" becomes "DNA repair".
		s = s.replace("\\&", "&").replace("\\%", "%").replace("\\_", "_").replace("\\$", "$");
		s = s.replace("{", "").replace("}", "");
		return s.replaceAll("\\s+", " ").trim();
	}

	/**
	 * Character scanner over BibTeX text
	 */
	private static class BibScanner {
		private final String s;
		/**
		 * pos indexes the next unread character; every reading method advances it, and peek and
		 * next throw once it reaches the end.
		 */
		private int pos = 0;

		BibScanner(String s) {
			this.s = s;
		}

		boolean skipTo(char c) {
			// Returns false when no further '@' exists, which ends the entry loop; otherwise pos
			// is left just past it.
			int i = s.indexOf(c, pos);
			if (i < 0)
				return false;
			pos = i + 1;
			return true;
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		char peek() throws IOException {
			if (pos >= s.length())
				throw new IOException("Unexpected end of BibTeX file");
			return s.charAt(pos);
		}

		char next() throws IOException {
			char c = peek();
			pos++;
			return c;
		}

		String word() {
			skipSpace();
			int start = pos;
			// Words are letters, digits and _-:.+/ and may be empty; value rejects an empty word,
			// other callers accept it.
			while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || "_-:.+/".indexOf(s.charAt(pos)) >= 0))
				pos++;
			return s.substring(start, pos);
		}

		String until(char a, char b) throws IOException {
			int start = pos;
			// Stops before whichever character comes first without consuming it, and throws if the
			// text ends first.
			while (peek() != a && peek() != b)
				pos++;
			return s.substring(start, pos);
		}

		/**
		 * Skips the rest of a group whose opening character has been read
		 */
		void skipGroup(char open, char close) throws IOException {
			// Starts at depth 1 because the opener is already read, and ends with pos just past
			// the matching closer.
			int depth = 1;
			while (depth > 0) {
				char c = next();
				if (c == open)
					depth++;
				else if (c == close)
					depth--;
			}
		}

		/**
		 * A field value: braced, quoted or a bare word, parts joined by #. Inner braces are kept.
		 */
		String value() throws IOException {
			StringBuilder sb = new StringBuilder();
			while (true) {
				skipSpace();
				char c = peek();
				if (c == '{') {
					pos++;
					int start = pos;
					skipGroup('{', '}');
					// pos - 1 leaves out the closing brace; inner braces stay so clean and the
					// corporate-name check can still see them.
					sb.append(s, start, pos - 1);
				} else if (c == '"') {
					pos++;
					int depth = 0;
					int start = pos;
					while (true) {
						// A quote ends the value only outside braces and when not preceded by a
						// backslash, e.g. "a {"} b" keeps its inner quote.
						char d = next();
						if (d == '{')
							depth++;
						else if (d == '}')
							depth--;
						else if (d == '"' && depth == 0 && s.charAt(pos - 2) != '\\')
							break;
					}
					sb.append(s, start, pos - 1);
				} else {
					String w = word();
					if (w.isEmpty())
						throw new IOException("Bad BibTeX value at " + pos);
					sb.append(w);
				}
				skipSpace();
				// '#' joins parts, e.g. {Proc.} # " 2001" gives "Proc. 2001".
				if (peek() == '#')
					pos++;
				else
					return sb.toString();
			}
		}
	}
}
