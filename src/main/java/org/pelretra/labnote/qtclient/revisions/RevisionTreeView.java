/*
 * Paints a document's revision graph as a new scene of boxes, lines and text after each change.
 * updateViewNodes reloads the graph and the modified flag, and rebuildScene draws from them. Mouse
 * clicks toggle revisions in a selection set that is kept across reloads and redraws.
 */
package org.pelretra.labnote.qtclient.revisions;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsLineItem;
import com.trolltech.qt.gui.QGraphicsRectItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsTextItem;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraph;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Draws the revision graph of a document, heads at the bottom and each revision joined to the
 * revisions it derives from. A click on a revision selects or deselects it. Colours: red stored
 * locally, blue stored remote (a node stored at both is half red, half blue), green the current
 * revision, gray the uncommitted working copy above it.
 */
public class RevisionTreeView extends QGraphicsView {
	private static final double nodeWidth = 300, nodeHeight = 60;

	/**
	 * Replaced, not edited, by updateViewNodes; it is an empty graph until the first load.
	 */
	private RevisionGraph graph = new RevisionGraph();
	/**
	 * Keyed by revision blob, so the selection outlives each rebuilt scene.
	 */
	private final Set<BlobID> selected = new HashSet<BlobID>();
	private boolean modified = false;

	public RevisionTreeView(QWidget parent) {
		super(parent);
		setScene(new QGraphicsScene());
	}

	/**
	 * Read the revisions of the document again and redraw
	 */
	public void updateViewNodes(Client client, DocumentID id) {
		graph = new RevisionGraph();
		try {
			graph.getNodesForDocument(client, id);
			modified = client.isModified(id);
		} catch (IOException e) {
			// On a read error the partly filled graph is still laid out and drawn. If isModified
			// was not reached, modified keeps its previous value.
			QTutil.printError(this, tr("Error reading revisions"), e);
		}
		// Must run before rebuildScene, which reads each node's x and y.
		graph.doNodeLayout();
		// Drops selected revisions that are no longer in the graph.
		selected.retainAll(graph.blobs());
		rebuildScene();
	}

	private void rebuildScene() {
		QGraphicsScene scene = new QGraphicsScene();
		QPen penLine = new QPen(QColor.fromRgb(0, 0, 0));
		for (RevisionGraphNode node : graph.nodes()) {
			node.width = nodeWidth;
			node.height = nodeHeight;
			for (BlobID pid : node.rev.getDerives()) {
				RevisionGraphNode parent = graph.getNode(pid);
				// A derived-from revision that is missing from the graph gets no line. Lines run
				// from the top centre of the node to the bottom centre of its parent, since x is
				// the box centre.
				if (parent != null)
					addLine(scene, penLine, node.x, node.y, parent.x, parent.y + nodeHeight);
			}
			QColor color;
			// The first matching case wins: the current revision is green even if it is stored
			// locally or remote, and local beats remote. A node stored in neither place is white.
			if (node.workingCopy)
				color = QColor.fromRgb(0, 200, 0);
			else if (node.existsLocally)
				color = QColor.fromRgb(255, 100, 100);
			else if (node.existsRemote)
				color = QColor.fromRgb(100, 100, 255);
			else
				color = QColor.fromRgb(255, 255, 255);
			boolean isSelected = selected.contains(node.rev.getCurrentRevision());
			addBox(scene, node.x - nodeWidth / 2, node.y, nodeWidth, color, isSelected);
			// Stored at both: a blue box over the right half, from x to x+150, leaves the left
			// half of the red box showing.
			if (!node.workingCopy && node.existsLocally && node.existsRemote)
				addBox(scene, node.x, node.y, nodeWidth / 2, QColor.fromRgb(100, 100, 255), isSelected);
			addText(scene, node.x - nodeWidth / 2, node.y, QTutil.formatDateTime(node.rev.getTimestamp())
					+ "\n" + node.rev.getCommitter() + " (" + node.rev.getDevice() + ")");

			if (node.workingCopy && modified) {
				// Placed 1.5 heights up: with nodeHeight 60 the box spans y-90 to y-30, and the
				// line fills the 30-unit gap down to the node. It is not a graph node, so clicks
				// never select it.
				double y = node.y - 1.5 * nodeHeight;
				addLine(scene, penLine, node.x, y + nodeHeight, node.x, node.y);
				addBox(scene, node.x - nodeWidth / 2, y, nodeWidth, QColor.fromRgb(180, 180, 180), false);
				addText(scene, node.x - nodeWidth / 2, y, tr("Working copy"));
			}
		}
		setScene(scene);
	}

	private void addLine(QGraphicsScene scene, QPen pen, double x1, double y1, double x2, double y2) {
		QGraphicsLineItem line = new QGraphicsLineItem();
		line.setPen(pen);
		line.setLine(x1, y1, x2, y2);
		scene.addItem(line);
	}

	private void addBox(QGraphicsScene scene, double x, double y, double w, QColor color, boolean isSelected) {
		QGraphicsRectItem box = new QGraphicsRectItem();
		QPen pen = new QPen(QColor.fromRgb(0, 0, 0));
		pen.setWidth(isSelected ? 4 : 1);
		box.setPen(pen);
		QBrush brush = new QBrush(Qt.BrushStyle.SolidPattern);
		brush.setColor(color);
		box.setBrush(brush);
		box.setRect(x, y, w, nodeHeight);
		scene.addItem(box);
	}

	private void addText(QGraphicsScene scene, double x, double y, String text) {
		QGraphicsTextItem item = new QGraphicsTextItem(text);
		item.setPos(x + 5, y + 5);
		scene.addItem(item);
	}

	/**
	 * A click on a revision toggles whether it is selected
	 */
	@Override
	public void mousePressEvent(QMouseEvent event) {
		QPointF p = mapToScene(event.pos());
		for (RevisionGraphNode node : graph.nodes()) {
			// The same rectangle as the box drawn for the node: from x-150 to x+150, and from y to
			// y+60.
			if (p.x() >= node.x - nodeWidth / 2 && p.x() <= node.x + nodeWidth / 2
					&& p.y() >= node.y && p.y() <= node.y + nodeHeight) {
				BlobID id = node.rev.getCurrentRevision();
				// remove returns false when the id is absent, so one click toggles it. Only the
				// first node hit changes.
				if (!selected.remove(id))
					selected.add(id);
				rebuildScene();
				return;
			}
		}
	}

	public Set<BlobID> getSelectedRevisions() {
		return new HashSet<BlobID>(selected);
	}

	public RevisionGraph getGraph() {
		return graph;
	}

	public void centerOnAllObjects() {
		centerOn(scene().itemsBoundingRect().center());
	}
}
