package org.pelretra.labnote.client.revfile.revgraph;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.RevisionStatus;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

/*! This class is for manipulating and arranging every revision in a repository.
 * It can be used by the revision graph viewer. */
public class RevisionGraph {
	public HashMap<BlobID, RevisionGraphNode> mapIdNode;
	
	public Collection<RevisionGraphNode> nodes() {
		return mapIdNode.values();
	}
	
	public Collection<BlobID> blobs() {
		return mapIdNode.keySet();
	}
	
	public RevisionGraphNode nodeAtPoint(double x, double y) {
		for (RevisionGraphNode node : mapIdNode.values()) {
			// x is the node's horizontal centre and y its top edge; the box spans width/2 either
			// side and height downward.
			if (x > node.x - node.width/2 && x < node.x+node.width/2 &&
				y > node.y && y < node.y + node.height) {
				return node;
			}
		}
		return null;
	}
	
	/*! Returns a map of each reachable node's level, as the shortest distance from the given heads */
	private Map<BlobID, Integer> getNodeLevels(Collection<BlobID> heads) {
		Map<BlobID, Integer> nodeLevel = new HashMap<BlobID, Integer>();
		// The comparator reads the current level at comparison time, so a level lowered after
		// insertion does not reorder entries already queued.
		PriorityQueue<BlobID> qlevels = new PriorityQueue<BlobID>(10, new Comparator<BlobID>(){
				public int compare(BlobID o1, BlobID o2) {
					return Double.compare (nodeLevel.get(o1), nodeLevel.get(o2));
				}
			});
		for (BlobID id : heads) {
			nodeLevel.put(id, 0);
			qlevels.add(id);
		}
		while (!qlevels.isEmpty()) {
			BlobID thisNode = qlevels.poll();
			int thisLevel = nodeLevel.get(thisNode);
			// Every ID reached must have a node, which addMissingNodes provides. Parents are
			// requeued on every visit, so this ends only because derives form no cycle.
			for (BlobID parentID: mapIdNode.get(thisNode).rev.getDerives()) {
				if (nodeLevel.containsKey(parentID)) {
					nodeLevel.put(parentID, Math.min(thisLevel+1, nodeLevel.get(parentID)));
				} else {
					nodeLevel.put(parentID, thisLevel+1);
				}
				qlevels.add(parentID);
			}
		}
		return nodeLevel;
	}
	
	/*! Does a layout in level rows.
	 */	
	public void doNodeLayout() {
		PriorityQueue<RevisionGraphNode> qlevels = new PriorityQueue<RevisionGraphNode>(10, new Comparator<RevisionGraphNode>(){
			public int compare(RevisionGraphNode o1, RevisionGraphNode o2) {
				return Double.compare (o1.level, o2.level);
			}
			});
		// Find and set the level of each node
		for (BlobID id : getHeads()) {
			// Levels here are the longest path from a head, unlike the shortest path in
			// getNodeLevels.
			mapIdNode.get(id).level = 0;
			qlevels.add(mapIdNode.get(id));
		}
		while (!qlevels.isEmpty()) {
			RevisionGraphNode thisNode = qlevels.poll();
			for (BlobID id : thisNode.rev.getDerives()) {
				RevisionGraphNode parentNode = mapIdNode.get(id);
				if (parentNode != null) {
					parentNode.level = Math.max(thisNode.level + 1, parentNode.level);
					qlevels.add(parentNode);
				}
			}
		}
		// Place the nodes in rows, one row per level
		HashMap<Integer, Integer> levelCounts = new HashMap<Integer, Integer>();
		for (RevisionGraphNode node : mapIdNode.values()) {
			Integer count = levelCounts.get(node.level);
			if (count == null) count=0;
			// Example: the third node found on level 2 gets x = 5000 + 2*400 = 5800 and y = 5000 -
			// 2*150 = 4700. Heads sit lowest; row order follows map iteration.
			node.x = 5000 + count*400;
			node.y = 5000 - node.level*150;
			count++;
			levelCounts.put(node.level, count);
		}
	}
	
	public void addLocalNodes(Map<BlobID,Revision> map) {
		addNodes(map, true, false);
	}
	
	public void addRemoteNodes(Map<BlobID,Revision> map) {
		addNodes(map, false, true);
	}
	
	public void addNodes(Map<BlobID,Revision> map, boolean existsLocally, boolean existsRemote) {
		for (BlobID id : map.keySet()) {
			if (id != null) {
				RevisionGraphNode node = mapIdNode.get(id);
				if (node == null) {
					Revision rev = map.get(id);
					node = new RevisionGraphNode(rev);
					mapIdNode.put(id, node);
				}
				// Flags are OR'd, so adding from a second source keeps the first source's flag and
				// the first revision object.
				node.existsLocally |= existsLocally;
				node.existsRemote |= existsRemote;
			}
		}
	}
	
	/*! Scans the graph (specifically each node's children) for BlobID's that are not included in the
	 * graph, and adds them in as placeholder nodes.
	 * */
	public void addMissingNodes() {
		Set<BlobID> derivedNodes = new HashSet<BlobID>();
		for (RevisionGraphNode node : mapIdNode.values()) {
			derivedNodes.addAll(node.rev.getDerives());
		}
		derivedNodes.removeAll(mapIdNode.keySet());
		for (BlobID id : derivedNodes) {
			if (id != null) {
				// Placeholders derive from nothing, so traversal stops there, and with neither
				// flag set they report isNotStored.
				Revision rev = new Revision(id, 0L, "unknown", "unknown", new LinkedList<BlobID>(), new LinkedList<BlobID>());
				RevisionGraphNode node = new RevisionGraphNode(rev);
				mapIdNode.put(id, node);
			}
		}
	}
	
	/*!
	 * Marks the working copy's revision in the graph, adding a node for it
	 * if it is not in the graph yet. */
	public void setWorkingCopy(RevisionStatus revstat) {
		BlobID revid = revstat.getRevision();
		if (!mapIdNode.containsKey(revid) && revid != null) {
			// A working-copy node not in the repository gets its parents from the status, so it
			// becomes a head above them.
			Revision rev = new Revision(revid, System.currentTimeMillis(), "unnamed", "local", new LinkedList<BlobID>(), revstat.getDerives());
			RevisionGraphNode node = new RevisionGraphNode(rev);
			mapIdNode.put(revid, node);
		}
		RevisionGraphNode wcnode = mapIdNode.get(revid);
		if (wcnode != null) {
			wcnode.workingCopy=true;
		}
	}
	
	/*!
	 * Calculates the heads: the nodes that no other node derives from. */
	public Set<BlobID> getHeads() {
		Set<BlobID> allNodes = new HashSet<BlobID>(mapIdNode.keySet());
		for (BlobID id : mapIdNode.keySet()) {
			allNodes.removeAll(mapIdNode.get(id).rev.getDerives());
		}
		return allNodes;
	}
	
	/*!
	 * Finds the ancestor common to ra and rb that is nearest to ra (tie broken arbitrarily).
	 * May return null if there are no common ancestors. */
	public BlobID getOneCommonAncestor(BlobID ra, BlobID rb) {
		Map<BlobID, Integer> levelsParentsA = getNodeLevels(Collections.singleton(ra));
		Map<BlobID, Integer> levelsParentsB = getNodeLevels(Collections.singleton(rb));
		// Both endpoints are removed so neither ra nor rb can be returned as its own or the
		// other's ancestor; "nearest" counts steps from ra only.
		levelsParentsA.remove(ra);
		levelsParentsA.remove(rb);
		levelsParentsA.keySet().retainAll(levelsParentsB.keySet());
		if (levelsParentsA.isEmpty()) return null;
		BlobID lowestID = levelsParentsA.keySet().iterator().next();
		int lowestLevel = levelsParentsA.get(lowestID);
		for (BlobID id : levelsParentsA.keySet()) {
			if (levelsParentsA.get(id) < lowestLevel) {
				lowestLevel = levelsParentsA.get(id);
				lowestID = id;
			}
		}
		return lowestID;
	}

	public RevisionGraphBounds getBounds() {
		if (mapIdNode.isEmpty()) return null;
		double minX = Double.MAX_VALUE;
		// -MAX_VALUE, not MIN_VALUE, since MIN_VALUE is the smallest positive double.
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		// Find the bounds of the graph
		for (RevisionGraphNode n : mapIdNode.values()) {
			minX = Math.min(minX, n.x);
			maxX = Math.max(maxX, n.x);
			minY = Math.min(minY, n.y);
			maxY = Math.max(maxY, n.y);
		}
		return new RevisionGraphBounds(minX, maxX, minY, maxY);
	}
	
	public void getNodesForDocument(Client client, DocumentID id) throws IOException {
		mapIdNode.clear();
		Map<BlobID,Revision> mapLocal = client.storage.getIdRevisionMap(id);
		if (mapLocal != null) {
			addLocalNodes(mapLocal);
			RevisionStatus rs = client.storage.getRevisionStatus(id);
			if (rs != null) {
				setWorkingCopy(rs);
			}
		}
		if (client.conn != null && client.conn.isReady()) {
			Map<BlobID, Revision> mapRemote = client.conn.downloadIdRevisionMap(id);
			addRemoteNodes(mapRemote);
		}

		// Runs after both sources are added so placeholders cover IDs referenced by either; the
		// level and layout code need every derived ID to have a node.
		addMissingNodes();
	}

	public RevisionGraphNode getNode(BlobID id) {
		return mapIdNode.get(id);
	}
	
	public RevisionGraph() {
		mapIdNode = new HashMap<BlobID,RevisionGraphNode>();
	}
}
