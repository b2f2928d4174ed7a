/*
 * Records a document's revision state: the current revision ID, a modified flag, the revisions it
 * derives from, its signers and a compressed revision graph. writeFile stores these as child
 * elements of a "revfilestatus" XML root, and readFile rebuilds a status from such a file.
 * getSignedState turns the signer count into a SignedState.
 */
package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.RevisionFile;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Small metadata about the revision state of a document
 */
public class RevisionStatus {
	
	private boolean modified;
	private HashSet<BlobID> derives=new HashSet<BlobID>();
	private HashSet<AuthorID> signedBy=new HashSet<AuthorID>();
	private BlobID currentID;
	CompressedRevisionGraph revgraph;

	/**
	 * Copies the elements of the given collections into this object's own sets, so later changes
	 * to the arguments do not reach it.
	 */
	public RevisionStatus(BlobID currentID, boolean modified, Collection<BlobID> derives,CompressedRevisionGraph revgraph, 
			Collection<AuthorID> signers) {
		this.currentID=currentID;
		this.modified=modified;
		this.derives.addAll(derives);
		this.revgraph=revgraph;
		this.signedBy.addAll(signers);
	}

	/**
	 * Takes the current ID and the derives set from the revision, and always starts unmodified.
	 */
	public RevisionStatus(Revision rev, CompressedRevisionGraph revgraph, Collection<AuthorID> signers) {
		this.currentID=rev.getCurrentRevision();
		this.modified=false;
		this.derives.addAll(rev.getDerives());
		this.revgraph=revgraph;
		this.signedBy.addAll(signers);
	}

	public RevisionStatus(BlobID revisionID, Revision revision,RevisionFile revfile, Set<AuthorID> signedBy) throws IOException {				
		this(revisionID, false, revision.getDerives(), new CompressedRevisionGraph(revfile), signedBy);
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Returns a read-only view backed by the internal set.
	 */
	public Set<BlobID> getDerives() {
		return Collections.unmodifiableSet(derives);
	}

	public Set<BlobID> getAvailableRevisions() {
		return revgraph.getRevisionIDs();
	}

	public static RevisionStatus readFile(File configFile) throws IOException {
		// Defaults apply for elements the file lacks: without a "current" element the revision
		// stays BlobID.ZERO. Each repeated "derives" or "signedby" element adds one entry, while a
		// repeated scalar element overwrites the earlier value.
		RevisionStatus status=new RevisionStatus(BlobID.ZERO, false, new HashSet<BlobID>(), new CompressedRevisionGraph(), new HashSet<AuthorID>());
		status.revgraph=new CompressedRevisionGraph();
		try {
			Document xmldoc = LabnoteUtil.readXML(configFile);
			Element roote=xmldoc.getRootElement();
			for(Object o:roote.getContent()) {
				if(o instanceof Element) {
					Element e=(Element)o;
					if(e.getName().equals("modified"))
						status.modified=Boolean.parseBoolean(e.getValue());
					else if(e.getName().equals("derives"))
						status.derives.add(new BlobID(e.getValue()));
					else if(e.getName().equals("current"))
						status.currentID=new BlobID(e.getValue());
					else if(e.getName().equals("revgraph"))
						status.revgraph=new CompressedRevisionGraph(e.getValue());
					else if(e.getName().equals("signedby"))
						status.signedBy.add(AuthorID.parseID(e.getValue()));
					else
						throw new RuntimeException("revstatus did not recognize "+e.getName());
				}
			}
		} catch (Exception e) {
			// Any failure, including an unrecognized element name, is printed and rethrown as an
			// IOException that carries only the message, so the original cause is not attached.
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		return status;
	}

	public void writeFile(File f) throws IOException {
		Element root=new Element("revfilestatus");
		Document xmldoc=new Document(root);
		root.addContent(LabnoteUtil.elementWithValue("modified", Boolean.toString(modified)));
		for(BlobID rid:derives)
			root.addContent(LabnoteUtil.elementWithValue("derives",rid.toString()));
		root.addContent(LabnoteUtil.elementWithValue("revgraph", revgraph.getCompressedString()));
		for(AuthorID rid:signedBy)
			root.addContent(LabnoteUtil.elementWithValue("signedby",rid.toString()));
		// A null current ID is left out of the file, and readFile then yields BlobID.ZERO for it.
		if(currentID!=null)
			root.addContent(LabnoteUtil.elementWithValue("current", currentID.toString()));
		LabnoteUtil.writeXmlData(xmldoc, f);
	}

	public BlobID getRevision() {
		return currentID;
	}

	public Set<AuthorID> getSignedBy() {
		return Collections.unmodifiableSet(signedBy);
	}

	
	public SignedState getSignedState() {
		// No signers gives Unsigned, exactly one gives Signed, and two or more give Witnessed.
		if(signedBy.isEmpty())
			return SignedState.Unsigned;
		else if(signedBy.size()==1)
			return SignedState.Signed;
		else
			return SignedState.Witnessed;
	}

	public String toString() {
		return "rs{current:"+currentID+" mod:"+modified+", derives:"+derives+", signers:"+signedBy+", graph: "+revgraph.getCompressedString()+"}";
	}

	public CompressedRevisionGraph getRevGraph() {
		return revgraph;
	}
	
	
}
