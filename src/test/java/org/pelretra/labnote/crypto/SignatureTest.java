/*
 * Signs two text objects of a new document with a test author's key, stores the document, and
 * checks that the read-back signature verifies until a signed object is edited.
 */
package org.pelretra.labnote.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class SignatureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An author key signs the objects of a document as the sign dialog does; the stored document
	 * verifies against the stored profile's key, and fails once a signed object is changed
	 */
	@Test
	public void signedObjectsVerifyUntilChanged() throws Exception {
		Client client = TestClients.start(tmp.getRoot());
		AuthorProfile author = TestClients.newAuthor(client, "Ada Lab");
		// The new author's key holds the secret part needed for signing.
		assertTrue(author.key.hasSecretKey());
		LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
		DocumentObjectText text = new DocumentObjectText();
		text.text.add(new TextElementString("buffer pH 7.4"));
		doc.addObject(text);
		DocumentObjectText text2 = new DocumentObjectText();
		text2.text.add(new TextElementString("gel 1%"));
		doc.addObject(text2);

		DocumentObjectSignature sig = new DocumentObjectSignature();
		// A wrong passphrase makes createSignature return false; indices 0 and 1 select both text
		// objects.
		assertFalse(sig.createSignature(author, doc, "wrong", Arrays.asList(0, 1)));
		assertTrue(sig.createSignature(author, doc, "secret", Arrays.asList(0, 1)));
		// The signature becomes object 2, after the two texts; markSignedObjects runs once it is
		// in the document.
		doc.addObject(sig);
		doc.markSignedObjects();
		client.storeDocumentLocally(doc);
		assertTrue(client.commitChangesLocally(doc.info.documentID));

		LabstoryDocument back = client.getDocument(doc.info.documentID);
		DocumentObjectSignature sigBack = (DocumentObjectSignature) back.getObjectByIndex(2);
		assertEquals(author.authorID, sigBack.getAuthor());
		assertEquals(Arrays.asList(author.authorID), Arrays.asList(back.getSignedBy().toArray()));
		assertTrue(sigBack.verifySignature(client, back));

		((DocumentObjectText) back.getObjectByIndex(1)).text.add(new TextElementString(" 2%"));
		assertFalse(sigBack.verifySignature(client, back));
		client.shutdown();
	}
}
