/*
 * Builds a gift file in one client's data directory from an author profile, two favourites and two
 * committed documents, then imports it in a separate JVM that starts with an empty data directory.
 * The child class Receive imports each object and prints one line per object, followed by the
 * receiver's current profile and its favourites. The test matches that output as one string. A
 * second Receive run on the same directory, with no file, checks which profile is current after a
 * restart.
 */
package org.pelretra.labnote.giftfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class GiftFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two documents, two favourites and the author's profile go into a gift file; another data dir, in
	 * a client of its own, reads the file and imports every object, as the gift file window does
	 */
	@Test
	public void giftFileCarriesDocumentsFavouriteAndAuthor() throws Exception {
		Client client = TestClients.start(tmp.newFolder("a"));
		AuthorProfile author = TestClients.newAuthor(client, "Ada Lab");
		GiftFile gf = new GiftFile();
		GiftObjectAuthor ga = new GiftObjectAuthor();
		// The profile put in the gift is read back from the client's author storage, not taken
		// from the object newAuthor returned.
		ga.p = client.authorStorage.getProfile(author.authorID);
		gf.addObject(ga);
		GiftObjectFavourite gfav = new GiftObjectFavourite();
		gfav.f = new TagID("buffers");
		gf.addObject(gfav);
		GiftObjectFavourite gq = new GiftObjectFavourite();
		// A favourite may be a tag or a saved query, so one of each is added and the receiver
		// lists each kind under its own class.
		gq.f = new DocumentQueryBookmark("gels", DocumentQueryParser.parse("title:gel"));
		gf.addObject(gq);
		for (String s : new String[] { "buffer pH 7.4", "gel 1% agarose" }) {
			LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
			DocumentObjectText text = new DocumentObjectText();
			text.text.add(new TextElementString(s));
			doc.addObject(text);
			client.storeDocumentLocally(doc);
			// The document is committed before setObject, and giftExistsLocally must then be true,
			// so each document gift points at a stored local document.
			assertTrue(client.commitChangesLocally(doc.info.documentID));
			GiftObjectDocument gd = new GiftObjectDocument();
			gd.setObject(client, doc.info.documentID);
			assertTrue(gd.giftExistsLocally(client));
			gf.addObject(gd);
		}
		File f = new File(tmp.getRoot(), "out." + GiftFile.extension);
		gf.writeFile(f, author, null, false);
		client.shutdown();

		File b = tmp.newFolder("b");
		// Receive runs in its own JVM, so the receiving client has data dir b and none of the
		// first client's in-process state.
		Process p = TestClients.startJava(Receive.class, b.getPath(), f.getPath());
		String out = TestClients.readUntil(p, null);
		assertEquals(out, 0, p.waitFor());
		// Each object line reads type, existed before, existed after, so false then true means
		// copyGift created it. Objects print in the order they were added, and documents add their
		// imported text.
		assertTrue(out, out.contains("from " + author.authorID + "\n"
				+ "author false true\nfavourite false true\nfavourite false true\n"
				+ "document false true buffer pH 7.4\ndocument false true gel 1% agarose\n"
				+ "current Aaron Own <Aaron.Own@example.com> [buffers] [Title:\"gel\"]\n"));
		// the given profile carries no secret key, so after a restart the receiver is still itself
		p = TestClients.startJava(Receive.class, b.getPath());
		out = TestClients.readUntil(p, null);
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("\ncurrent Aaron Own <Aaron.Own@example.com>"));
	}

	/**
	 * The receiving client: imports each object and prints whether it existed before and after
	 */
	public static class Receive {
		/**
		 * args[0] is the data dir and an optional args[1] is the gift file. A new author is made
		 * only when the dir has no current profile, so a restart reuses the one from the first
		 * run.
		 */
		public static void main(String[] args) throws Exception {
			Client client = TestClients.start(new File(args[0]));
			if (client.getCurrentUserProfile() == null)
				TestClients.newAuthor(client, "Aaron Own");
			GiftFile gf = new GiftFile();
			if (args.length > 1)
				gf.readFile(new File(args[1]), client.getCurrentUserProfile());
			StringBuilder sb = new StringBuilder("from " + gf.fromAuthor + "\n");
			for (GiftObject ob : gf.objects) {
				// giftExistsLocally is asked before and after copyGift, which gives the two
				// booleans on each printed line.
				sb.append(GiftFile.getObjectType(ob)).append(' ').append(ob.giftExistsLocally(client));
				ob.copyGift(client);
				sb.append(' ').append(ob.giftExistsLocally(client));
				if (ob instanceof GiftObjectDocument) {
					DocumentID id = ((GiftObjectDocument) ob).getDocumentID();
					// The text is read back from the receiving client and trimmed, proving the
					// content arrived and not only the ID.
					sb.append(' ').append(client.getDocument(id).getSearchFullText().trim());
				}
				sb.append('\n');
			}
			AuthorID cur = client.getCurrentUserProfile().authorID;
			// Favourites are read from the current profile, so the imported tag and query show up
			// on the receiver's own profile.
			sb.append("current " + cur + " " + client.authorStorage.getProfile(cur).getFavourites(TagID.class) + " "
					+ client.authorStorage.getProfile(cur).getFavourites(DocumentQueryBookmark.class));
			System.out.println(sb);
			client.shutdown();
		}
	}
}
