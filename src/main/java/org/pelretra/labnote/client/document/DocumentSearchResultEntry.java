package org.pelretra.labnote.client.document;

import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraph;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;

/**
 * an entry in the search results panel
 * 
 */
public class DocumentSearchResultEntry {
	public DocumentInfo doc;
	public float score;
	public static enum Exists {
		NO, YES, PARTIAL;

		public static Exists randomInstance() {
			// NO comes out with probability 0.33, and YES and PARTIAL each with about 0.335.
			if (Math.random() < 0.33)
				return NO;
			if (Math.random() < 0.5)
				return YES;
			return PARTIAL;
		}
	}
	public Exists existLocal;
	public Exists existRemote;

	/**
	 * the combined revision graph of the local and remote results
	 */
	public RevisionGraph rg;

	public String toString() {
		return "(" + doc.toString() + "  score: " + score + ")";
	}

	/**
	 * adds a node for the working copy when the document is at revision BlobID.ZERO and the graph has no such node yet
	 * 
	 * @param docInfo
	 */
	private void addWorkingCopy(DocumentInfo docInfo) {

		// The working copy is added with its derived revisions, so it shows up in the graph. An
		// existing ZERO node is left alone.
		if (LabnoteUtil.equalsNull(docInfo.revstatus.getRevision(), BlobID.ZERO)
				&& rg.getNode(BlobID.ZERO) == null) {
			// the revisiongraph may not have the BlobID.ZERO node already in
			// it, so add it in

			Revision rev = new Revision(BlobID.ZERO, 0l, "", "", new LinkedList(), docInfo.revstatus.getDerives());

			RevisionGraphNode n = new RevisionGraphNode(rev);

			rg.mapIdNode.put(rev.getCurrentRevision(), n);

		}

	}

	/**
	 * add two full text searches together.
	 * 
	 * either one of the DocumentSearchResultEntry's can be null
	 * 
	 * @param local
	 * @param remote
	 */
	public void combine(DocumentSearchResultEntry local, DocumentSearchResultEntry remote) {

		rg = new RevisionGraph();

		if (local != null) {
			local.doc.revstatus.getRevGraph().putRevisionGraph(rg, true);
			addWorkingCopy(local.doc);
		}
		if (remote != null) {

			remote.doc.revstatus.getRevGraph().putRevisionGraph(rg, false);
			addWorkingCopy(remote.doc);
		}

		// When only one side exists, its info and score are used as they are.
		if (local == null) {
			// easy when one is null, just take the other one
			existLocal = Exists.NO;
			existRemote = Exists.YES;
			doc = remote.doc;
			score = remote.score;
			return;
		}
		if (remote == null) {
			existLocal = Exists.YES;
			existRemote = Exists.NO;
			doc = local.doc;
			score = local.score;
			return;
		}

		// When both sides exist, the local info and score are kept.
		doc = local.doc;

		score = local.score;

		// both are present: compare the available revisions

		Set<BlobID> revLocal = local.doc.revstatus.getAvailableRevisions();
		Set<BlobID> revRemote = remote.doc.revstatus.getAvailableRevisions();

		System.out.println("local: " + revLocal);
		System.out.println("remote: " + revRemote);

		// The side whose revisions include all of the other's is YES. For example, local {a,b} and
		// remote {a} gives local YES and remote PARTIAL. If neither includes the other, both are
		// PARTIAL.
		if (revLocal.equals(revRemote)) {
			existLocal = Exists.YES;
			existRemote = Exists.YES;
		} else if (revLocal.containsAll(revRemote)) {
			existLocal = Exists.YES;
			existRemote = Exists.PARTIAL;
		} else if (revRemote.containsAll(revLocal)) {
			existLocal = Exists.PARTIAL;
			existRemote = Exists.YES;
		} else {
			existLocal = Exists.PARTIAL;
			existRemote = Exists.PARTIAL;
		}
	}

	public static DocumentSearchResultEntry randomInstance() {
		DocumentSearchResultEntry e = new DocumentSearchResultEntry();
		e.score = (float) Math.random();
		e.doc = DocumentInfo.randomInstance();
		e.existLocal = Exists.randomInstance();
		e.existRemote = Exists.randomInstance();
		return e;
	}

	public boolean isConflict() {
		// Entries not built by combine get a graph built here from their own document.
		if (rg == null) {
			rg = new RevisionGraph();
			doc.revstatus.getRevGraph().putRevisionGraph(rg, true);
			addWorkingCopy(doc);
		}

		// Zero heads or several heads both count as a conflict.
		if (rg.getHeads().size() != 1) {
			return true;
		} else {
			return false;
		}
	}
}
