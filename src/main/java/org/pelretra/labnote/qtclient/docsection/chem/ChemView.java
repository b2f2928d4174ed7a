/*
 * Draws a molecule sketch in an editable, zoomable Qt graphics view and works out what the pointer
 * is near for each editing tool. Atoms are indexed in a grid of cells so that nearest-atom lookups
 * only scan the cells around the pointer. Bonds are searched by projecting the pointer onto each
 * bond segment. buildSceneFromDoc rebuilds the whole scene on each refresh: it resolves the
 * hovered item, builds a preview molecule when a structure is being placed, draws it and adds the
 * cursor, selection rectangle and placeholder text. Molecule coordinates become scene coordinates
 * by a fixed factor of 100, and zoom, pan and fitting keep their own tracked view center.
 */
package org.pelretra.labnote.qtclient.docsection.chem;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGraphicsEllipseItem;
import com.trolltech.qt.gui.QGraphicsLineItem;
import com.trolltech.qt.gui.QGraphicsRectItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsTextItem;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QResizeEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTransform;
import com.trolltech.qt.gui.QWheelEvent;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.vecmath.Vector2d;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;
import org.pelretra.labnote.client.docobject.chem.ChemDrawStructGen;
import org.pelretra.labnote.client.docobject.chem.ChemDrawUtil;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.chem.InsertionMol;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.util.Mutable;

/**
 * Uses centerOn with a manually tracked center, so every zoom, pan and fit must go through
 * setViewCenter to keep currentViewCenter in step with what is shown.
 */
public class ChemView extends QGraphicsView {

	public enum Tool {
		NONE, SELECT, ERASER, DRAW_ATOM, DRAW_STRUCT, DRAW_TEXT
	}
	/**
	 * Sorted so ceiling/floor can find the two neighbours of an angle; holds multiples of pi/6 and
	 * of pi/5 in [0, 2pi], with both 0 and 2pi present.
	 */
	public static TreeSet<Double> snapAngles = new TreeSet<Double>();
	private static double normalBondSearchLength;
	static {
		// create a list of preferred angles
		snapAngles.add(0 * Math.PI / 6);
		snapAngles.add(1 * Math.PI / 6);
		snapAngles.add(2 * Math.PI / 6);
		snapAngles.add(3 * Math.PI / 6);
		snapAngles.add(4 * Math.PI / 6);
		snapAngles.add(5 * Math.PI / 6);
		snapAngles.add(6 * Math.PI / 6);
		snapAngles.add(7 * Math.PI / 6);
		snapAngles.add(8 * Math.PI / 6);
		snapAngles.add(9 * Math.PI / 6);
		snapAngles.add(10 * Math.PI / 6);
		snapAngles.add(11 * Math.PI / 6);
		for (int i = 1; i < 5; i++) {
			snapAngles.add(Math.PI * i / 5);
		}
		for (int i = 6; i < 10; i++) {
			snapAngles.add(Math.PI * i / 5);
		}
		snapAngles.add(2 * Math.PI);
		// Edge length of a grid cell in molecule units; getNearbyAtom scans only the 3x3 cells
		// around the pointer, so it finds atoms up to at least one cell away in every direction.
		normalBondSearchLength = ChemDrawUtil.normalBondLength * 1.5;
	}
	private static QColor colorWhite = new QColor(255, 255, 255);
	private static QColor colorBlack = new QColor(0, 0, 0);
	/**
	 * Holds the molecule being edited; the cell index in mapCellAtoms is built from its atoms and
	 * must be rebuilt through moleculeWasUpdated whenever they change.
	 */
	protected DocumentObjectChemSketch sketch;
	protected Molecule candidateMol;
	/**
	 * Scene-space center last passed to centerOn; zoom and pan shift this value instead of reading
	 * the center back from the view.
	 */
	protected QPointF currentViewCenter = new QPointF();
	/**
	 * A null point (0,0) means no right-button pan is in progress; mouseMoveEvent only pans while
	 * it is non-null.
	 */
	private QPoint LastPanPoint = new QPoint();
	private boolean isFinalView = false;

	/**
	 * closestAtom, pointerOnAtom and suggestNewAtomPos are outputs of updatePlaceAtomCursor,
	 * recomputed each time it runs.
	 */
	protected Atom closestAtom = null;
	/**
	 * When set, the bond cursor is drawn from this atom whatever the pointer is near.
	 */
	protected Atom atomStartingPoint = null;
	protected Vector2d suggestNewAtomPos = null;
	private LinkedList<QGraphicsLineItem> itemCursors = new LinkedList<QGraphicsLineItem>();
	protected boolean pointerOnAtom;

	// Current state of editor (being directly manipulated by user).
	protected Tool currentTool;
	protected boolean enableSnap = true;
	/**
	 * Only containsKey is used, so the map acts as a set of selected atoms, and entries disappear
	 * once an atom is no longer strongly referenced.
	 */
	protected WeakHashMap<Atom, Object> selectedElements = new WeakHashMap<Atom, Object>();
	protected InsertionMol currentDrawStruct;
	/**
	 * Pointer position in view coordinates; hover, preview and cursor code map it through the
	 * scene into molecule units.
	 */
	protected QPoint lastMousePos = new QPoint(0, 0);
	/**
	 * Cell key to the atoms in that cell, filled by storeAtomsInCells and read by getNearbyAtom.
	 */
	private HashMap<Integer, LinkedList<Atom>> mapCellAtoms = new HashMap<Integer, LinkedList<Atom>>();
	protected Object currentHover;
	protected ImRect selectItemBoundingBox;

	/**
	 * Puts every atom into the cell given by truncating its coordinates divided by the cell size;
	 * the int cast truncates toward zero, so cell 0 spans from minus one cell size to plus one
	 * cell size.
	 */
	private void storeAtomsInCells() {
		mapCellAtoms.clear();
		for (Atom a : sketch.mol.getAtoms()) {
			int i = getCellIndex((int) (a.getX() / normalBondSearchLength),
					(int) (a.getY() / normalBondSearchLength));
			LinkedList<Atom> atoms = mapCellAtoms.get(i);
			if (atoms == null) {
				mapCellAtoms.put(i, atoms = new LinkedList<Atom>());
			}
			atoms.add(a);
		}
	}

	/**
	 * Both storeAtomsInCells and getNearbyAtom go through this method, so any change to the key
	 * must keep them in agreement.
	 */
	private int getCellIndex(int x, int y) {
		return x + y << 10;
	}

	public void moleculeWasUpdated() {
		storeAtomsInCells();
	}

	public Atom getNearbyAtom(double x, double y, Mutable<Double> dist2) {
		int midx = (int) (x / normalBondSearchLength);
		int midy = (int) (y / normalBondSearchLength);
		Atom cl = null;
		double cd2 = 0;
		// Checks the pointer's cell and its eight neighbours, taking the smallest squared
		// distance; the cl == null test makes the first atom seen the starting best even though
		// cd2 begins at 0.
		for (int ax = midx - 1; ax <= midx + 1; ax++) {
			for (int ay = midy - 1; ay <= midy + 1; ay++) {
				LinkedList<Atom> list = mapCellAtoms.get(getCellIndex(ax, ay));
				if (list == null) {
					continue;
				}
				for (Atom a : list) {
					double dx = a.getX() - x;
					double dy = a.getY() - y;
					double d2 = dx * dx + dy * dy;
					if (d2 < cd2 || cl == null) {
						cd2 = d2;
						cl = a;
					}
				}
			}
		}
		// Acceptance radius in molecule units, squared: the widest radius callers test against.
		double maxDist2 = normalBondSearchLength * normalBondSearchLength * 2.0;
		// Accepts only within sqrt(2) cell sizes; e.g. with a cell size of 1.5, a best distance of
		// 2.0 gives cd2 = 4.0 against a limit of 4.5 and is accepted. dist2 is optional here,
		// unlike in getNearbyBond.
		if (cd2 < maxDist2 && cl != null) {
			if (dist2 != null) {
				dist2.value = cd2;
			}
			return cl;
		}
		return null;
	}

	/**
	 * Both holders must be non-null, since they are written without checks; dist2 receives null
	 * when no bond qualifies.
	 */
	public Bond getNearbyBond(double x, double y, Mutable<Double> dist2,
			Mutable<Boolean> orientation) {
		Double closest2 = null;
		Bond bClosest = null;
		for (Bond b : sketch.mol.getBonds()) {
			Vector2d u = new Vector2d(x, y);
			Vector2d p = new Vector2d(b.getFrom().getX(), b.getFrom().getY());
			Vector2d n = new Vector2d(b.getTo().getX(), b.getTo().getY());
			n.sub(p);
			u.sub(p);
			double linlen = n.length();
			n.scale(1.0 / linlen);
			double t = n.dot(u);
			// t is the pointer's projection onto the unit bond direction; only pointers that fall
			// strictly between the two end atoms count, so points beyond either end never match a
			// bond.
			if (t > 0 && t < linlen) {
				Vector2d perp = new Vector2d(n);
				perp.scale(t);
				perp.sub(u);
				double l = perp.lengthSquared();
				if (closest2 == null || l < closest2) {
					closest2 = l;
					bClosest = b;
					// The sign of the 2D cross product tells which side of the bond the pointer
					// lies on; the preview uses it to choose the side of a fused structure.
					orientation.value = n.x * u.y - n.y * u.x > 0;
				}
			}
		}
		dist2.value = closest2;
		return bClosest;
	}

	/**
	 * Starts at half zoom; the huge scene rect lets panning go far beyond the drawn items.
	 */
	public ChemView(QWidget parent) {
		super(parent);
		sketch = new DocumentObjectChemSketch();
		currentTool = Tool.NONE;
		scale(0.5, 0.5);
		setBackgroundBrush(new QBrush(QColor.fromRgb(255, 255, 255)));
		setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		// Mouse tracking makes mouseMoveEvent fire with no button held, so the bond cursor follows
		// the pointer.
		setMouseTracking(true);
		setEnabled(true);
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);
		currentDrawStruct = new InsertionMol();
		setSceneRect(-1e7, -1e7, 2e7, 2e7);
		setScene(new QGraphicsScene());
	}

	/**
	 * Height-for-width makes layouts ask heightForWidth, so the embedded view takes the aspect
	 * ratio of the structure.
	 */
	public void setIsFinalView() {
		isFinalView = true;
		QSizePolicy sizePolicy = new QSizePolicy(QSizePolicy.Policy.Expanding,
				QSizePolicy.Policy.Preferred);
		sizePolicy.setHeightForWidth(true);
		setSizePolicy(sizePolicy);
	}

	public void buildSceneFromDoc() {
		QGraphicsScene scene = scene();
		// clear deletes the cursor items too, so the list of them is emptied rather than walked
		// later.
		scene.clear();
		itemCursors.clear();
		// The hover has to be resolved before drawing, because addDocumentToScene colours the
		// hovered bond and rings the hovered atom.
		updateHover();
		getPreviewStructure();
		// With a preview the cursor line is left out; the preview molecule is drawn in place of
		// the sketch.
		if (candidateMol != null) {
			addDocumentToScene(scene, candidateMol);
		} else {
			addDocumentToScene(scene, sketch.mol);
			updatePlaceAtomCursor();
		}
		// selection rect
		if (selectItemBoundingBox != null) {
			QGraphicsRectItem itemSelectRect = new QGraphicsRectItem();
			itemSelectRect.setPen(new QPen(new QColor(0, 0, 0)));
			// The selection box is stored in molecule units, so each corner goes through mapXY to
			// reach scene units.
			itemSelectRect.setRect(mapXY(selectItemBoundingBox.x1), mapXY(selectItemBoundingBox.y1),
					mapXY(selectItemBoundingBox.x2) - mapXY(selectItemBoundingBox.x1),
					mapXY(selectItemBoundingBox.y2) - mapXY(selectItemBoundingBox.y1));
			itemSelectRect.setZValue(100000);
			scene.addItem(itemSelectRect);
		}
		// placeholder text
		if (isFinalView && sketch.isEmpty()) {
			QFont fontToEdit;
			fontToEdit = new QFont("Helvetica", 24);
			String strToEdit = tr("Double-click to edit. Note, this section is for alpha-testing only!");
			QGraphicsTextItem textToEdit = new QGraphicsTextItem(strToEdit);
			textToEdit.setFont(fontToEdit);
			// Places the text just above the scene origin, where an empty sketch sits.
			textToEdit.setPos(0, -textToEdit.boundingRect().height());
			textToEdit.setZValue(10000);
			scene.addItem(textToEdit);
		}
	}

	/**
	 * Only the DRAW_STRUCT tool gets a preview; for other tools candidateMol ends up null. The
	 * changes are made on candidateMol and on a fresh InsertionMol built from currentDrawStruct,
	 * not on sketch.mol.
	 */
	private void getPreviewStructure() {
		QPointF spos = unmapXY(mapToScene(lastMousePos));
		candidateMol = null;
		if (currentTool == Tool.DRAW_STRUCT) {
			// check for attachment points on the current molecule
			Mutable<Double> dist2atom = new Mutable<Double>();
			Atom nearbyAtom = getNearbyAtom(spos.x(), spos.y(), dist2atom);
			Mutable<Double> dist2bond = new Mutable<Double>();
			Mutable<Boolean> orientation = new Mutable<Boolean>();
			Bond nearbyBond = getNearbyBond(spos.x(), spos.y(), dist2bond, orientation);
			// Bond fusion takes priority: within sqrt(0.1), about 0.32, cell sizes of a bond the
			// structure replaces that bond, on the side given by orientation.
			if (nearbyBond != null
					&& dist2bond.value < normalBondSearchLength * normalBondSearchLength * 0.1) {
				candidateMol = new Molecule();
				candidateMol.shallowCopy(sketch.mol);
				InsertionMol addMol = new InsertionMol(currentDrawStruct);
				ChemDrawStructGen.attachMoleculeReplaceBond(addMol, candidateMol, nearbyBond,
						ChemDrawUtil.normalBondLength, orientation.value);
			} else if (nearbyAtom != null
					&& dist2atom.value < normalBondSearchLength * normalBondSearchLength * 0.4) {
				// Within sqrt(0.4), about 0.63, cell sizes of an atom, the structure hangs off
				// that atom on a new bond pointing toward the pointer, snapped when enabled. This
				// branch also leaves suggestNewAtomPos set.
				suggestNewAtomPos = new Vector2d(spos.x(), spos.y());
				double dx = spos.x() - nearbyAtom.getX();
				double dy = spos.y() - nearbyAtom.getY();
				double angle = Math.atan2(dy, dx);
				if (enableSnap) {
					angle = closestSnapAngle(angle);
				}

				candidateMol = new Molecule();
				candidateMol.shallowCopy(sketch.mol);
				InsertionMol addMol = new InsertionMol(currentDrawStruct);
				ChemDrawStructGen.attachMoleculeAddBond(addMol, candidateMol, nearbyAtom, angle,
						ChemDrawUtil.normalBondLength);
			} else {
				// place the structure freely at the pointer
				candidateMol = new Molecule();
				candidateMol.shallowCopy(sketch.mol);
				InsertionMol addMol = new InsertionMol(currentDrawStruct);
				// The insertion structure is shifted to the pointer position in molecule units
				// before being added.
				addMol.mol.translate(spos.x(), spos.y(), 0);
				ChemDrawStructGen.appendMolecule(addMol.mol, candidateMol);
			}
		}

	}

	/**
	 * Items already dropped by a scene clear have no scene, so only the ones still attached are
	 * removed.
	 */
	private void clearCursorItems() {
		for (QGraphicsLineItem itemCursor : itemCursors) {
			if (itemCursor.scene() != null) {
				itemCursor.scene().removeItem(itemCursor);
			}
		}
		itemCursors.clear();
	}

	/**
	 * The order of the tests sets priority: an atom within 0.2 cell sizes wins, then a bond within
	 * about 0.32, then an atom within about 0.32. A pointer right on an atom picks the atom even
	 * though it also lies on its bonds.
	 */
	protected void updateHover() {
		currentHover = null;

		if (currentTool == Tool.ERASER || currentTool == Tool.SELECT) {
			QPointF spos = unmapXY(mapToScene(lastMousePos));
			Mutable<Double> dist2atom = new Mutable<Double>();
			Atom nearbyAtom = getNearbyAtom(spos.x(), spos.y(), dist2atom);
			Mutable<Double> dist2bond = new Mutable<Double>();
			Mutable<Boolean> orientation = new Mutable<Boolean>();
			Bond nearbyBond = getNearbyBond(spos.x(), spos.y(), dist2bond, orientation);
			if (nearbyAtom != null
					&& dist2atom.value < normalBondSearchLength * normalBondSearchLength * 0.04) {
				currentHover = nearbyAtom;
			} else if (nearbyBond != null
					&& dist2bond.value < normalBondSearchLength * normalBondSearchLength * 0.1) {
				currentHover = nearbyBond;
			} else if (nearbyAtom != null
					&& dist2atom.value < normalBondSearchLength * normalBondSearchLength * 0.1) {
				currentHover = nearbyAtom;
			}
		}

	}

	/**
	 * Works out where a new atom would go for the DRAW_ATOM tool and draws a line from its anchor
	 * atom to that spot.
	 */
	protected void updatePlaceAtomCursor() {
		clearCursorItems();
		QPointF spos = unmapXY(mapToScene(lastMousePos));
		boolean showNewBondLine = false;
		closestAtom = null;
		pointerOnAtom = false;
		Mutable<Double> dist2 = new Mutable<Double>();
		// find the closest atom
		closestAtom = getNearbyAtom(spos.x(), spos.y(), dist2);
		if (closestAtom != null) {
			// Between about 0.32 and sqrt(2) cell sizes a new bond line is offered; closer than
			// that, the pointer is taken to be on the atom.
			if (dist2.value < normalBondSearchLength * normalBondSearchLength * 2.0) {
				if (dist2.value > normalBondSearchLength * normalBondSearchLength * 0.1) {
					showNewBondLine = true;
				} else {
					pointerOnAtom = true;
				}
			} else {
				closestAtom = null;
			}
		}
		Atom lineFromAtom;
		if (atomStartingPoint != null) {
			lineFromAtom = atomStartingPoint;
			showNewBondLine = true;
		} else {
			lineFromAtom = closestAtom;
		}
		// The atom fields are still updated for other tools; only the line is suppressed.
		if (currentTool != Tool.DRAW_ATOM) {
			showNewBondLine = false;
		}
		suggestNewAtomPos = null;
		if (showNewBondLine) {
			suggestNewAtomPos = new Vector2d(spos.x(), spos.y());
			// Snapping keeps the snapped direction but fixes the length to one normal bond, so the
			// cursor end no longer follows the pointer's distance.
			if (enableSnap) {
				double dx = spos.x() - lineFromAtom.getX();
				double dy = spos.y() - lineFromAtom.getY();
				double angle = Math.atan2(dy, dx);
				angle = closestSnapAngle(angle);
				suggestNewAtomPos.x = lineFromAtom.getX()
						+ Math.cos(angle) * ChemDrawUtil.normalBondLength;
				suggestNewAtomPos.y = lineFromAtom.getY()
						+ Math.sin(angle) * ChemDrawUtil.normalBondLength;
			}
			// On an atom the line ends at that atom, meaning a bond to an atom that already
			// exists.
			if (pointerOnAtom) {
				suggestNewAtomPos = new Vector2d(closestAtom.getX(), closestAtom.getY());
			}

			// The item is recorded in itemCursors so that the next call can remove it before
			// drawing a new one.
			QGraphicsLineItem itemCursor = new QGraphicsLineItem();
			itemCursors.add(itemCursor);
			itemCursor.setLine(mapXY(lineFromAtom.getX()), mapXY(lineFromAtom.getY()),
					mapXY(suggestNewAtomPos.x), mapXY(suggestNewAtomPos.y));
			QPen pen = new QPen();
			pen.setColor(colorBlack);
			pen.setWidth(0);
			itemCursor.setPen(pen);
			itemCursor.setZValue(100000);

			scene().addItem(itemCursor);
		}
	}

	/**
	 * Returns the nearest angle in snapAngles; ties go to the lower angle.
	 */
	private double closestSnapAngle(double angle) {
		// atan2 gives (-pi, pi]; adding 2pi to negative values maps them into [0, 2pi), the range
		// snapAngles covers.
		if (angle < 0) {
			angle += Math.PI * 2;
		}
		Double angleAbove = snapAngles.ceiling(angle);
		Double angleBelow = snapAngles.floor(angle);
		// With 0 and 2pi both in the set these fallbacks only matter for angles outside [0, 2pi].
		if (angleAbove == null) {
			angleAbove = Math.PI * 2;
		}
		if (angleBelow == null) {
			angleBelow = 0.0;
		}
		// E.g. 0.60 rad lies between pi/6 (0.524) and pi/5 (0.628); 0.628 - 0.60 = 0.028 is
		// smaller than 0.076, so pi/5 is returned.
		if (angleAbove - angle < angle - angleBelow) {
			return angleAbove;
		} else {
			return angleBelow;
		}
	}

	/**
	 * Draws bonds first and then atoms, giving each item a higher z than the one before, so atom
	 * labels and their white backing circles cover bond ends.
	 */
	public int addDocumentToScene(QGraphicsScene scene, Molecule mol) {
		// returns the next free z value

		QPen penSelect = new QPen();
		penSelect.setColor(new QColor(255, 0, 255));

		int currentZ = 0;
		// Offset between parallel bond lines in molecule units: double bonds use plus and minus
		// half of it, triple bonds the full value around a center line.
		double doubleBondSpacing = 0.05;

		// bonds
		for (Bond bond : mol.getBonds()) {
			Atom aFrom = bond.getFrom();
			Atom aTo = bond.getTo();
			QPen penBond = new QPen();
			if (bond == currentHover) {
				penBond.setColor(new QColor(255, 0, 255));
			} else {
				penBond.setColor(colorBlack);
			}

			penBond.setWidth(0);
			// Orders 4 and above are drawn as a single line.
			if (bond.getOrder() == 1 || bond.getOrder() == 3 || bond.getOrder() >= 4) {
				QGraphicsLineItem lineItemMid = new QGraphicsLineItem();
				lineItemMid.setPen(penBond);
				lineItemMid.setLine(mapXY(aFrom.getX()), mapXY(aFrom.getY()), mapXY(aTo.getX()),
						mapXY(aTo.getY()));
				lineItemMid.setZValue(currentZ);
				scene.addItem(lineItemMid);
				if (bond.getOrder() == 3) {
					Vector2d v = new Vector2d(aTo.getX() - aFrom.getX(), aTo.getY() - aFrom.getY());
					v.normalize();
					Vector2d offset = new Vector2d(-v.y, v.x);
					offset.scale(doubleBondSpacing);
					QGraphicsLineItem lineItem1 = new QGraphicsLineItem();
					lineItem1.setPen(penBond);
					lineItem1.setLine(
							mapXY(aFrom.getX() + offset.x), mapXY(aFrom.getY() + offset.y),
							mapXY(aTo.getX() + offset.x), mapXY(aTo.getY() + offset.y));
					lineItem1.setZValue(currentZ);
					scene.addItem(lineItem1);
					QGraphicsLineItem lineItem2 = new QGraphicsLineItem();
					lineItem2.setPen(penBond);
					lineItem2.setLine(
							mapXY(aFrom.getX() - offset.x), mapXY(aFrom.getY() - offset.y),
							mapXY(aTo.getX() - offset.x), mapXY(aTo.getY() - offset.y));
					lineItem2.setZValue(currentZ);
					scene.addItem(lineItem2);
				}
			} else if (bond.getOrder() == 2) {
				Vector2d v = new Vector2d(aTo.getX() - aFrom.getX(), aTo.getY() - aFrom.getY());
				v.normalize();
				Vector2d offset = new Vector2d(-v.y, v.x);
				offset.scale(doubleBondSpacing / 2.0);
				QGraphicsLineItem lineItem1 = new QGraphicsLineItem();
				lineItem1.setPen(penBond);
				lineItem1.setLine(mapXY(aFrom.getX() + offset.x), mapXY(aFrom.getY() + offset.y),
						mapXY(aTo.getX() + offset.x), mapXY(aTo.getY() + offset.y));
				lineItem1.setZValue(currentZ);
				scene.addItem(lineItem1);
				QGraphicsLineItem lineItem2 = new QGraphicsLineItem();
				lineItem2.setPen(penBond);
				lineItem2.setLine(mapXY(aFrom.getX() - offset.x), mapXY(aFrom.getY() - offset.y),
						mapXY(aTo.getX() - offset.x), mapXY(aTo.getY() - offset.y));
				lineItem2.setZValue(currentZ);
				scene.addItem(lineItem2);
			} else {
				// Orders below 1 draw nothing but still consume a z value.
				System.out.println("Unknown bond order: " + bond.getOrder());
			}
			currentZ++;
		}
		// atoms
		QFont fontAtom = new QFont("Helvetica", 50);
		QPen penAtom = new QPen();
		QBrush brushAtom = new QBrush();
		brushAtom.setStyle(Qt.BrushStyle.SolidPattern);

		for (Atom atom : mol.getAtoms()) {
			String strElem = ElementData.symbol(atom.getElementNum());
			String strAtom = strElem;
			// Charge 1 becomes a superscript "+", -1 becomes "-", others show sign and number,
			// e.g. 2 gives "+2" and -3 gives "-3".
			if (atom.getCharge() != 0) {
				if (atom.getCharge() == 1) {
					strAtom += "<sup>+</sup>";
				} else if (atom.getCharge() == -1) {
					strAtom += "<sup>-</sup>";
				} else {
					strAtom += "<sup>" + (atom.getCharge() > 0 ? "+" : "") + atom.getCharge() + "</sup>";
				}
			}
			double x = mapXY(atom.getX());
			double y = mapXY(atom.getY());
			// The test is on the full label, so a charged carbon such as "C<sup>+</sup>" gets a
			// text label rather than a dot.
			if (!strAtom.equals("C")) {
				int[] colarr = ElementData.color(atom.getElementNum());
				// A white element colour would vanish on the white background, so it is drawn in
				// black.
				if (colarr[0] == 255 && colarr[1] == 255 && colarr[2] == 255) {
					colarr[2] = colarr[1] = colarr[0] = 0;
				}
				QColor atomColor = new QColor(colarr[0], colarr[1], colarr[2]);

				// white circle behind text
				double radius = scaleXY(0.25);
				// The white disc of radius 0.25 hides the bond lines under the label.
				QGraphicsEllipseItem itemCircle = new QGraphicsEllipseItem();
				brushAtom.setColor(colorWhite);
				penAtom.setColor(colorWhite);
				penAtom.setWidth(0);
				itemCircle.setPen(penAtom);
				itemCircle.setBrush(brushAtom);
				itemCircle.setRect(x - radius, y - radius, radius * 2, radius * 2);
				itemCircle.setZValue(currentZ);
				scene.addItem(itemCircle);
				currentZ++;
				QGraphicsTextItem itemText = new QGraphicsTextItem();
				itemText.setHtml(strAtom);
				itemText.setDefaultTextColor(atomColor);
				itemText.setFont(fontAtom);
				itemText.setPos(x - itemText.boundingRect().width() / 2,
						y - itemText.boundingRect().height() / 2);
				itemText.setZValue(currentZ);
				scene.addItem(itemText);
				currentZ++;
			} else {
				// normal carbon, drawn as a small dot
				int[] colarr = ElementData.color(atom.getElementNum());
				// Uncharged carbon is shown as a dot of radius 0.1 in its element colour with a
				// black outline.
				QColor atomColor = new QColor(colarr[0], colarr[1], colarr[2]);
				brushAtom.setColor(atomColor);
				penAtom.setColor(colorBlack);
				penAtom.setWidth(0);
				double radius = scaleXY(0.1);
				QGraphicsEllipseItem itemCircle = new QGraphicsEllipseItem();
				itemCircle.setPen(penAtom);
				itemCircle.setBrush(brushAtom);
				itemCircle.setRect(x - radius, y - radius, radius * 2, radius * 2);
				itemCircle.setZValue(currentZ);
				scene.addItem(itemCircle);
				currentZ++;
			}
			// Selected and hovered atoms share the magenta ring of radius 0.3, drawn above the
			// atom.
			if (selectedElements.containsKey(atom) || atom == currentHover) {
				double radius = scaleXY(0.3);
				QGraphicsEllipseItem itemCircle = new QGraphicsEllipseItem();
				itemCircle.setPen(penSelect);
				itemCircle.setRect(x - radius, y - radius, radius * 2, radius * 2);
				itemCircle.setZValue(currentZ);
				scene.addItem(itemCircle);
				currentZ++;
			}
		}
		return currentZ;
	}

	/**
	 * Molecule units to scene units; e.g. an atom at x = 1.5 is drawn at scene x = 150.
	 */
	public double mapXY(double x) {
		return scaleXY(x);
	}

	public double unmapXY(double x) {
		return unscaleXY(x);
	}

	public QPointF mapXY(QPointF p) {
		return new QPointF(mapXY(p.x()), mapXY(p.y()));
	}

	public QPointF unmapXY(QPointF p) {
		return new QPointF(unmapXY(p.x()), unmapXY(p.y()));
	}

	public double scaleXY(double x) {
		return 100.0 * x;
	}

	public double unscaleXY(double x) {
		return x / 100.0;
	}

	/**
	 * The cell index is rebuilt first, because buildSceneFromDoc runs hover and preview lookups
	 * against it.
	 */
	public void setObject(DocumentObjectChemSketch sketch) {
		this.sketch = sketch;
		moleculeWasUpdated();
		buildSceneFromDoc();
		centerOnAllObjects();
	}

	public DocumentObjectChemSketch getObject() {
		return sketch;
	}

	/**
	 * bb is in scene units. A null, zero-width or zero-height box centers on the origin and leaves
	 * the zoom alone.
	 */
	private void centerOnRect(ImRect bb, double scaleExtra) {
		// scaling
		if (bb == null || bb.getWidth() == 0 || bb.getHeight() == 0) {
			setViewCenter(new QPointF(0, 0));
			return;
		}
		// Fits the box into scaleExtra of the widget; e.g. an 800x400 widget and a 2000x500 box
		// with 0.8 give 0.32 and 0.64, so 0.32 is used.
		double sWidth = scaleExtra * width() / bb.getWidth();
		double sHeight = scaleExtra * height() / bb.getHeight();
		double scale = Math.min(sWidth, sHeight);
		QTransform trans = QTransform.fromScale(scale, scale);
		// Replaces the current transform instead of combining with it, discarding any earlier
		// zoom.
		setTransform(trans, false);

		// centering
		setViewCenter(new QPointF((bb.x1 + bb.x2) / 2, (bb.y1 + bb.y2) / 2));
	}

	/**
	 * Leaves a 20% margin around the drawn structure.
	 */
	public void centerOnAllObjects() {
		ImRect bb = calcBoundingBox();
		centerOnRect(bb, 0.8);
	}

	/**
	 * Keeps the center inside a rectangle derived from the scene rect and the visible area size,
	 * and stores the chosen center before calling centerOn.
	 */
	public void setViewCenter(QPointF centerPoint) {
		QRectF visibleArea = mapToScene(rect()).boundingRect();
		QRectF sceneBounds = sceneRect();
		double boundX = sceneBounds.left() + visibleArea.width() / 2.0;
		double boundY = sceneBounds.top() + visibleArea.height() / 2.0;
		double boundWidth = sceneBounds.width() - 2.0 * boundX;
		double boundHeight = sceneBounds.height() - 2.0 * boundY;
		QRectF bounds = new QRectF(boundX, boundY, boundWidth, boundHeight);
		if (bounds.contains(centerPoint)) {
			currentViewCenter = centerPoint;
		} else {
			System.out.println("outside bounds");
			// When the view shows the whole scene rect, the scene center is used.
			if (visibleArea.contains(sceneBounds)) {
				currentViewCenter = sceneBounds.center();
			} else {
				currentViewCenter = centerPoint;
				// Otherwise each axis is clamped on its own to the edge of the bounds it crossed.
				if (centerPoint.x() > bounds.x() + bounds.width()) {
					currentViewCenter.setX(bounds.x() + bounds.width());
				} else if (centerPoint.x() < bounds.x()) {
					currentViewCenter.setX(bounds.x());
				}
				if (centerPoint.y() > bounds.y() + bounds.height()) {
					currentViewCenter.setY(bounds.y() + bounds.height());
				} else if (centerPoint.y() < bounds.y()) {
					currentViewCenter.setY(bounds.y());
				}
			}
		}
		centerOn(currentViewCenter);
	}

	@Override
	public void mousePressEvent(QMouseEvent event) {
		// Only the right button starts a pan, and only in the editing view.
		if (!isFinalView) {
			if (event.button() == Qt.MouseButton.RightButton && !isFinalView) {
				LastPanPoint = event.pos();
			}
		}

	}

	/**
	 * Resetting to a null point ends any pan.
	 */
	@Override
	public void mouseReleaseEvent(QMouseEvent event) {
		if (!isFinalView) {
			LastPanPoint = new QPoint();
		}
	}

	@Override
	public void mouseMoveEvent(QMouseEvent event) {
		updatePlaceAtomCursor();
		// A non-null pan point means the right button is down; the scene-space difference between
		// the old and new pointer positions moves the center against the drag.
		if (!LastPanPoint.isNull()) {
			QPointF delta = mapToScene(LastPanPoint).subtract(mapToScene(event.pos()));
			LastPanPoint = event.pos();
			setViewCenter(currentViewCenter.add(delta));
		}

	}

	@Override
	public void wheelEvent(QWheelEvent event) {
		if (!isFinalView) {
			// The scene point under the pointer is sampled before and after the 1.15x zoom step,
			// and the center is shifted by the difference so that point stays under the pointer.
			QPointF pointBeforeScale = mapToScene(event.pos());
			double scaleFactor = 1.15;
			if (event.delta() > 0) {
				scale(scaleFactor, scaleFactor);
			} else {
				scale(1.0 / scaleFactor, 1.0 / scaleFactor);
			}
			QPointF pointAfterScale = mapToScene(event.pos());
			QPointF offset = pointBeforeScale.subtract(pointAfterScale);
			setViewCenter(currentViewCenter.add(offset));
		} else {
			// Ignoring the event lets it go to the parent, so the embedded view does not take
			// wheel input.
			event.ignore();
		}
	}

	@Override
	public void resizeEvent(QResizeEvent event) {
		if (isFinalView) { // fit the whole structure when shown in the document
			centerOnAllObjects();
		}
		// keep the view center inside the scene bounds
		QRectF visibleArea = mapToScene(rect()).boundingRect();
		// Applies the same clamping after the widget size changes.
		setViewCenter(visibleArea.center());
		super.resizeEvent(event);
	}

	/**
	 * Fewer than two atoms give a fixed height of 50. Otherwise height follows the box aspect
	 * ratio, e.g. a 400x200 box at width 300 gives 150, with a minimum of 10.
	 */
	@QtBlockedSlot
	public int heightForWidth(int width) {
		ImRect bb = calcBoundingBox();
		if (sketch.mol.getAtoms().size() < 2) {
			return 50;
		} else {
			double ratio = (double) bb.getHeight() / (double) bb.getWidth();
			int h = (int) (ratio * width);
			if (h < 10) {
				h = 10;
			}
			return h;
		}
	}

	/**
	 * Draws the sketch into a throwaway scene so the box includes labels, backing circles and
	 * selection or hover rings, in scene units. It returns null when nothing is drawn.
	 */
	public ImRect calcBoundingBox() {
		QGraphicsScene scene = new QGraphicsScene();
		addDocumentToScene(scene, sketch.mol);
		if (scene.items().isEmpty()) {
			return null;
		} else {
			QRectF rect = scene.itemsBoundingRect();
			ImRect bb = new ImRect();
			bb.x1 = (float) (rect.topLeft().x());
			bb.y1 = (float) (rect.topLeft().y());
			bb.x2 = (float) (rect.bottomRight().x());
			bb.y2 = (float) (rect.bottomRight().y());
			return bb;
		}
	}
}
