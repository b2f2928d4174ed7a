package org.pelretra.labnote.client.revfile.revgraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;

import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.RevisionFile;

/* For compressing a revision graph into a string. So far, only stores
 * 	information about BlobID's, not about labels, times or Blobs.
 *  
 *  To compress, we assign a number to each node and store a list of dependency
 *  numbers for each node.
 */
public class CompressedRevisionGraph {
	private String revTreeString;
	private ArrayList<Revision> revisionList;
	public CompressedRevisionGraph(RevisionFile f) throws IOException {
		revisionList = new ArrayList<Revision>();
		for (BlobID id : f.getRevisionIDs()) {
			revisionList.add(f.getRevision(id));
		}
	}
	public CompressedRevisionGraph() {
		revisionList = new ArrayList<Revision>();
	}
	public CompressedRevisionGraph(String s) {
		revTreeString = s;
	}
	public CompressedRevisionGraph(Collection<Revision> values) {
		revisionList = new ArrayList<Revision>();
		revisionList.addAll(values);
	}
	/**
	 * Builds the string only once, so a graph made from a string returns it unchanged. Format: "1
	 * ", the IDs, "# ", then per revision the list indexes it derives from followed by "# ".
	 * Example: A, and B deriving from A, gives "1 A B # # 0 # ".
	 */
	private void encode() {
		if (revTreeString == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("1 ");
			HashMap<BlobID, Integer> indexes = new HashMap<BlobID, Integer>();
			{
				int i = 0;
				for (Revision rev: revisionList) {
					sb.append(rev.getCurrentRevision().toString());
					sb.append(" ");
					indexes.put(rev.getCurrentRevision(), i);
					i++;
				}
			}
			sb.append("# ");
			for (Revision rev: revisionList) {
				for (BlobID dependOn: rev.getDerives()) {
					if (!indexes.containsKey(dependOn)) {
						continue;
					}
					sb.append(indexes.get(dependOn));
					sb.append(" ");
				}
				sb.append("# ");
			}
			revTreeString = sb.toString();
		}
	}
	private void decode() {
		try {
			// Runs only once; graphs built from revisions already have a list and skip parsing.
			if (revisionList != null) {
				return;
			}
			revisionList = new ArrayList<Revision>();
			StringTokenizer stok = new StringTokenizer(revTreeString, " ");
			String ver = stok.nextToken();
			if (ver.equals("1")) {
				LinkedList<BlobID> avail = new LinkedList<BlobID>();
				{
					String next;
					while (!((next=stok.nextToken()).equals("#"))) {
						avail.add(new BlobID(next));
					}
				}
				for (BlobID curRev: avail) {
					LinkedList<BlobID> dep = new LinkedList<BlobID>();
					{
						String next;
						while (!((next=stok.nextToken()).equals("#"))) {
							// Dependency numbers are positions in the ID list read above, not IDs.
							dep.add(avail.get(Integer.parseInt(next)));
						}
					}
					// Decoded revisions carry only the ID and what it derives from; time is 0 and
					// the text fields are empty.
					revisionList.add(new Revision(curRev, 0L, "", "", new LinkedList<BlobID>(), dep));
				}
			} else {
				// An unknown version leaves the list empty rather than failing.
				System.out.println("Bad revgraph string:" + revTreeString);
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/*!
	 * Given a revision graph, add the nodes represented by this
	 * compressed revision graph to it.
	 */
	public void putRevisionGraph(RevisionGraph g, boolean isLocal) {
		decode();
		for (Revision rev : revisionList) {
			RevisionGraphNode n = g.getNode(rev.getCurrentRevision());
			// A new node gets exactly one of the two flags; an existing node only gains a flag,
			// never loses one.
			if (n == null) {
				n = new RevisionGraphNode(rev);
				n.existsLocally = isLocal;
				n.existsRemote = !isLocal;
				g.mapIdNode.put(rev.getCurrentRevision(), n);
			} else {
				//TODO: Not generally correct; can looking at local status consider remote status?
				if (isLocal) {
					n.existsLocally = true;
				} else {
					n.existsRemote = true;
				}
			}			
		}
	}
	
	public String getCompressedString() {
		encode();
		return revTreeString;
	}
	/*!
	 * Returns a revision from a compressed revision graph, or null if not found.
	 */
	public Revision getRevision(BlobID currentID) {
		decode();
		for (Revision rev: revisionList) {
			if (rev.getCurrentRevision().equals(currentID)) {
				return rev;
			}
		}
		return null;
	}
	/*! Returns a set of the revision IDs represented by this compressed graph */
	public Set<BlobID> getRevisionIDs() {
		decode();
		HashSet<BlobID> set = new HashSet<BlobID>();
		for (Revision rev: revisionList) {
			set.add(rev.getCurrentRevision());
		}
		return Collections.unmodifiableSet(set);
	}

}
