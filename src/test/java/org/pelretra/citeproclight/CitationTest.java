/*
 * Checks the path from bibliographic files to stored citation values. CitationIO.readFile parses
 * RIS and BibTeX files, written into the temporary folder, into CitationRecord objects. The
 * CslStyle from CitationResource renders those records as in-text and bibliography strings, and
 * LimsAttributeValueCitation turns each record into CSL-JSON and back. The last test hashes a data
 * file with BioHashRegistry, saves the hashes through FileID and reads them back. Each test writes
 * its own files, so no test depends on another's state.
 */
package org.pelretra.citeproclight;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.bioidgen.BioHashRegistry;
import org.pelretra.citeproclight.io.CitationIO;
import org.pelretra.citeproclight.io.CslStyle;
import org.pelretra.citeproclight.io.FileID;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.labnote.citation.CitationResource;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;

public class CitationTest {
	/**
	 * JUnit gives each test a fresh folder under this rule and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * RIS and BibTeX files become citation values, as the text section's insert does; they are
	 * shown in-text and in the chooser's bibliography style, and stored as CSL-JSON
	 */
	@Test
	public void risAndBibtexFormattedAndWrittenAsCslJson() throws Exception {
		File ris = tmp.newFile("a.ris");
		// Every RIS line ends in CRLF and starts with a two-letter tag, two spaces and a hyphen;
		// ER closes the record, so this file yields one of the two records counted below.
		LabnoteUtil.writeStringToFile(ris, "TY  - JOUR\r\nAU  - Smith, John R.\r\nAU  - Doe, Jane\r\nPY  - 2001\r\n"
				+ "TI  - Buffers in practice\r\nJO  - Lab Methods\r\nVL  - 12\r\nIS  - 3\r\nSP  - 45\r\nEP  - 67\r\n"
				+ "DO  - 10.1000/xyz\r\nER  - \r\n");
		File bib = tmp.newFile("b.bib");
		// The leading comment entry must not become a record. The braced consortium name counts as
		// one author, the inner braces around the title word are dropped in the output, and the
		// month macro becomes month 3 in the issued date checked below.
		LabnoteUtil.writeStringToFile(bib, "@comment{x}\n@Book{lee08,\n  author = {Lee, Ann and Bo Chan and {The Gel Consortium}},\n"
				+ "  title = {{Agarose} Gels},\n  publisher = \"Lab Press\",\n  year = 2008, month = mar,\n}\n");
		List<CitationRecord> recs = new ArrayList<CitationRecord>(CitationIO.readFile(ris));
		recs.addAll(CitationIO.readFile(bib));
		assertEquals(2, recs.size());

		CslStyle style = CitationResource.getStyle();
		// Two authors are joined with an ampersand; three authors collapse to the first family
		// name plus "et al.", as the second record shows.
		assertEquals("(Smith & Doe, 2001)", style.formatIntext(recs.get(0)));
		assertEquals("(Lee et al., 2008)", style.formatIntext(recs.get(1)));
		assertEquals("Smith, J. R., & Doe, J. (2001). Buffers in practice. Lab Methods, 12(3), 45-67. https://doi.org/10.1000/xyz",
				style.formatBibl(recs.get(0)));
		assertEquals("Lee, A., Chan, B., & The Gel Consortium. (2008). Agarose Gels. Lab Press.", style.formatBibl(recs.get(1)));

		for (CitationRecord rec : recs) {
			String json = new LimsAttributeValueCitation(rec).toString();
			// The JSON text from toString, parsed by the citation attribute type, must give back a
			// record equal to the one read from the file.
			assertEquals(rec, ((LimsAttributeValueCitation) LimsAttributeTypeCitation.getInstance().instanceFromString(json)).getValue());
		}
		JSONObject o = (JSONObject) JSONValue.parse(new LimsAttributeValueCitation(recs.get(1)).toString());
		assertEquals("book", o.get("type"));
		assertEquals("Chan", ((JSONObject) ((JSONArray) o.get("author")).get(1)).get("family"));
		// Year and month form one date-parts entry, so the issued value prints as a nested array
		// of two numbers.
		assertEquals("[[2008,3]]", ((JSONObject) o.get("issued")).get("date-parts").toString());
	}

	/**
	 * A BibTeX author list broken over lines still gives one author per name
	 */
	@Test
	public void bibtexAuthorsSplitAcrossLines() throws Exception {
		File bib = tmp.newFile("c.bib");
		// The author value spans a line break and has a tab before one "and", so any whitespace
		// around "and" must separate names; the three names give three authors with initials.
		LabnoteUtil.writeStringToFile(bib, "@article{kim10,\n  author = {Kim, Su and\n    Park, Jin\tand Lee, Ann},\n  year = 2010\n}\n");
		assertEquals("Kim, S., Park, J., & Lee, A. (2010).", CitationResource.getStyle().formatBibl(CitationIO.readFile(bib).get(0)));
	}

	/**
	 * A data file's hash, as the file citation dialog computes it, is kept in its ID file
	 */
	@Test
	public void fileIdKeepsHash() throws Exception {
		File data = tmp.newFile("x.txt");
		LabnoteUtil.writeStringToFile(data, "abc");
		FileID fid = new FileID(data);
		// computeHash may return several hashes; each is added, but only the first is checked
		// after reading back.
		for (CitationValueHash h : BioHashRegistry.computeHash(data, BioHashRegistry.defaultAlgorithm, null))
			fid.addHash(h);
		fid.saveIdFile();
		// Loading through getDataForFile proves that both the hash and the citation record survive
		// the save.
		FileID back = FileID.getDataForFile(data);
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", back.getHashes().get(0).getHashValueString());
		assertEquals(fid.getCitationRecord(), back.getCitationRecord());
	}
}
