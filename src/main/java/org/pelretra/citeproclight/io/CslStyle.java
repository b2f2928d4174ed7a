/*
 * Formats a CitationRecord as author-date plain text, reading fields by CSL variable names.
 * formatIntext builds a short label from surnames and year; formatBibl chains authors, year,
 * title, container details, publisher, a DOI link or URL and any file hashes, closing most pieces
 * as sentences through sentence. Both use year, which gives "n.d." when the record has no issued
 * date.
 */
package org.pelretra.citeproclight.io;

import java.util.List;

import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValue;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.citeproclight.record.CitationValueName;

/**
 * An author-date citation style: in-text "(Smith & Doe, 2001)", and bibliography entries
 * "Smith, J., & Doe, J. (2001). Title. Journal, 12(3), 45-67. https://doi.org/..." as plain text.
 */
public class CslStyle {

	/**
	 * In-text citation: surname, both surnames or "et al." from three authors, and the year
	 */
	public String formatIntext(CitationRecord rec) {
		List<CitationValueName> authors = rec.getAuthors();
		String who;
		// With no authors the title stands in for the name, and "Anon." is used only when there is
		// no title either.
		if (authors.isEmpty()) {
			String title = rec.getString("title");
			who = title == null ? "Anon." : title;
		} else if (authors.size() == 1) {
			who = authors.get(0).surname;
		} else if (authors.size() == 2) {
			who = authors.get(0).surname + " & " + authors.get(1).surname;
		} else {
			who = authors.get(0).surname + " et al.";
		}
		return "(" + who + ", " + year(rec) + ")";
	}

	/**
	 * Bibliography entry
	 */
	public String formatBibl(CitationRecord rec) {
		StringBuilder sb = new StringBuilder();
		List<CitationValueName> authors = rec.getAuthors();
		String title = rec.getString("title");
		// Dataset records get a bracketed label after the title, which sentence then closes with a
		// stop.
		if (title != null && rec.getType().equals("dataset"))
			title += " [Data set]";

		if (authors.isEmpty()) {
			if (title != null)
				sentence(sb, title);
			// Authorless entries put the year after the title, e.g. "Title. (2001)."; with no
			// title either the entry begins "(2001).".
			sb.append(sb.length() > 0 ? " (" : "(").append(year(rec)).append(").");
		} else {
			for (int i = 0; i < authors.size(); i++) {
				CitationValueName n = authors.get(i);
				// The last of two or more names is preceded by ", & ", earlier ones by ", ".
				if (i > 0)
					sb.append(i == authors.size() - 1 ? ", & " : ", ");
				sb.append(n.surname);
				String ini = n.getInitials();
				if (!ini.isEmpty())
					sb.append(", ").append(ini);
			}
			// Avoids a doubled stop when the last name's initials already end in a period.
			sb.append(sb.charAt(sb.length() - 1) == '.' ? " " : ". ");
			sb.append("(").append(year(rec)).append(").");
			if (title != null)
				sentence(sb.append(' '), title);
		}

		String container = rec.getString("container-title");
		String volume = rec.getString("volume");
		String issue = rec.getString("issue");
		String page = rec.getString("page");
		if (container != null) {
			StringBuilder c = new StringBuilder(container);
			// Issue appears only together with a volume, and pages follow whichever parts are
			// present, e.g. "Journal, 12(3), 45-67.".
			if (volume != null) {
				c.append(", ").append(volume);
				if (issue != null)
					c.append("(").append(issue).append(")");
			}
			if (page != null)
				c.append(", ").append(page);
			sentence(sb.append(' '), c.toString());
		}
		String publisher = rec.getString("publisher");
		// Publisher is shown only for records without a container title.
		if (publisher != null && container == null)
			sentence(sb.append(' '), publisher);

		String doi = rec.getString("DOI");
		String url = rec.getString("URL");
		// A DOI wins; the URL is used only when there is no DOI.
		if (doi != null)
			sb.append(" https://doi.org/").append(doi);
		else if (url != null)
			sb.append(" ").append(url);
		for (CitationValueHash h : rec.getHashes())
			sb.append(" ").append(h.getHashAlgo()).append(": ").append(h.getHashValueString());
		return sb.toString().trim();
	}

	private static String year(CitationRecord rec) {
		CitationValue d = rec.get("issued");
		if (d instanceof CitationValueDate)
			return "" + ((CitationValueDate) d).year;
		return "n.d.";
	}

	/**
	 * Appends text ending it with a full stop unless it already ends with punctuation
	 */
	private static void sentence(StringBuilder sb, String s) {
		sb.append(s);
		// e.g. "Title" becomes "Title." while "Why?" is left as it is; empty text gets no stop.
		if (!s.isEmpty() && ".?!".indexOf(s.charAt(s.length() - 1)) < 0)
			sb.append('.');
	}
}
