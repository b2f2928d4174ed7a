/*
 * Shows one image object from a lab document in a Qt graphics view and lets the user move around
 * it. Calls to setObject hand the document and object to the builder, rebuild the scene and fit
 * the view. Panning with a right-button drag and zooming with the wheel both go through
 * setViewCenter, which records the scene point it centers on in currentViewCenter so that later
 * moves can offset from it. In final-view mode the widget takes its height from heightForWidth,
 * refits on every resize and takes no pan or zoom input.
 */
package org.pelretra.labnote.qtclient.docsection.graphics;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGraphicsEllipseItem;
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

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.document.LabstoryDocument;

public class GraphicsView extends QGraphicsView {

	protected LabstoryDocument document;
	protected DocumentObjectImage dob = new DocumentObjectImage ();

	/**
	 * Scene point last passed to centerOn by setViewCenter; panning and zooming start from this
	 * value instead of reading it back from the view.
	 */
	private QPointF currentViewCenter = new QPointF ();
	/**
	 * A null point (0,0) means no pan is in progress; a right-button press sets it and a release
	 * clears it.
	 */
	private QPoint LastPanPoint = new QPoint ();
	private boolean isFinalView = false;

	protected ImElem currentDrawItem;
	protected boolean drawHandles = false;
	/**
	 * When null, no cursor circle is drawn, and updateCursor removes any existing one.
	 */
	protected Double cursorRadius;
	private QGraphicsEllipseItem itemCursor;

	/**
	 * The builder is responsible for building/selecting the graphical objects.
	 */
	protected GraphicsViewBuilder builder = new GraphicsViewBuilder ();

	protected QPoint lastMousePos = new QPoint (0, 0);

	/**
	 * Zero means no override: centerOnRect then uses the widget height, and heightForWidth derives
	 * the height from the aspect ratio.
	 */
	private int overrideMaxH;

	/**
	 * Main constructor.
	 * @param parent
	 */
	public GraphicsView (QWidget parent) {
		super (parent);

		setBackgroundBrush (new QBrush (QColor.fromRgb (255, 255, 255)));
		setHorizontalScrollBarPolicy (Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		setVerticalScrollBarPolicy (Qt.ScrollBarPolicy.ScrollBarAlwaysOff);

		setMouseTracking (true);
		setEnabled (true);

		setSizePolicy (QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);

		// The very large scene rectangle leaves setViewCenter's clamping plenty of room, so
		// panning is not stopped by the scene edges.
		setSceneRect (-10000000, -10000000, 20000000, 20000000);
		setScene (new QGraphicsScene ());

		}

	public void setIsFinalView (int maxh) {
		this.overrideMaxH = maxh;
		isFinalView = true;

		QSizePolicy sizePolicy = new QSizePolicy (QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Preferred);
		// With height-for-width enabled, layouts ask heightForWidth for the height that suits a
		// given width.
		sizePolicy.setHeightForWidth (true);
		setSizePolicy (sizePolicy);
	}

	/**
	 * Each call builds a fresh scene, and the z value returned by each builder call is passed to
	 * the next one, so later layers stack above earlier ones.
	 */
	public void buildSceneFromDoc () {
		QGraphicsScene scene = new QGraphicsScene ();

		setScene (scene);
		// The old circle belonged to the replaced scene, so it is dropped here and recreated by
		// updateCursor.
		itemCursor = null;

		double scale = 1.0;
		int z = builder.addDocumentToScene (scene, scale);

		if (currentDrawItem != null) {
			z = builder.addToScene (scene, currentDrawItem, z, scale);
			}

		if (isFinalView) {
			if (dob.objects.isEmpty ()) {
				QFont fontToEdit = new QFont ("Helvetica", 12);
				String strToEdit = tr ("Double-click to edit");
				QGraphicsTextItem textToEdit = new QGraphicsTextItem (strToEdit);
				ImRect thebb = dob.boundingBox;
				textToEdit.setFont (fontToEdit);
				// The text's top-left corner goes at the box's center x, one text height above its
				// center y.
				textToEdit.setPos ( (thebb.x1 + thebb.x2) / 2.0f,
					(thebb.y1 + thebb.y2) / 2.0f - textToEdit.boundingRect ().height ());
				textToEdit.setZValue (z);
				scene.addItem (textToEdit);
				z++;
				}
			}
		else {
			// Add the bounding box
			z = builder.drawBoundingBox (scene, z);
			}

		if (drawHandles) {
			builder.drawHandles (scene);
			}

		updateCursor ();
		}

	/**
	 * The circle is created lazily with z 1e5 to sit above the drawn items, and it is re-added
	 * whenever it is not in a scene. A radius of 3 with the mouse at scene point (10,20) gives the
	 * rect (7,17,6,6).
	 */
	protected void updateCursor () {
		QPointF spos = mapToScene (lastMousePos);

		if (cursorRadius != null) {
			if (itemCursor == null) {
				itemCursor = new QGraphicsEllipseItem ();
				itemCursor.setPen (new QPen (QColor.fromRgb (0, 0, 0)));
				itemCursor.setZValue (1e5);
				}

			if (itemCursor.scene () == null) {
				scene ().addItem (itemCursor);
				}
			if (spos != null) {
				itemCursor.setRect (spos.x () - cursorRadius,
					spos.y () - cursorRadius, cursorRadius * 2, cursorRadius * 2);
				}
			}
		// Remove it
		else if (itemCursor != null) {
			if (itemCursor.scene () != null) {
				itemCursor.scene ().removeItem (itemCursor);
				}
			itemCursor = null;
			}
		}

	public void setObject (LabstoryDocument document, DocumentObjectImage o) {
		this.document = document;
		dob = o;
		// The builder must receive the object before buildSceneFromDoc, because the scene is built
		// from the builder's copy.
		builder.setObject (document, o);
		buildSceneFromDoc ();

		if (isFinalView) {
			centerOnBoundingBox ();
			}
		else {
			centerOnAllObjects ();
			}
		}

	public DocumentObjectImage getDocumentObject () {
		return dob;
		}

	/***
	 * Centers the drawing with a box.
	 * @param bb
	 * @return always true
	 */
	private boolean centerOnRect (ImRect bb) {
		// When there are no objects, the current transform and center are left untouched.
		if (dob.objects.isEmpty ()) {
			return true;
			}

		int h = overrideMaxH == 0 ? height () : overrideMaxH;

		double sWidth = width () / (double) bb.getWidth ();
		double sHeight = h / (double) bb.getHeight ();
		// The smaller factor makes the whole box fit. For example, a 400x300 view and a 200x100
		// box give sWidth 2 and sHeight 3, so s is 2.
		double s = Math.min (sWidth, sHeight);

		QTransform trans = QTransform.fromScale (s, s);
		setTransform (trans, false);

		setViewCenter (new QPointF ( (bb.x1 + bb.x2) / 2.0f, (bb.y1 + bb.y2) / 2.0f));

		return true;
		}

	public boolean centerOnBoundingBox () {
		centerOn (new QPointF (5000, 5000));
		return centerOnRect (dob.boundingBox);
		}

	public boolean centerOnAllObjects () {
		centerOn (new QPointF (5000, 5000));
		return centerOnRect (calcBoundingBox ());
		}

	/**
	 * A point inside bounds is accepted as is. Otherwise, if the whole scene is visible, the scene
	 * center is used; if not, each axis is clamped separately to the edges of bounds.
	 */
	public void setViewCenter (QPointF centerPoint) {
		QRectF visibleArea = mapToScene (rect ()).boundingRect ();
		QRectF sceneBounds = sceneRect ();

		double boundX = sceneBounds.left () + visibleArea.width () / 2.0;
		double boundY = sceneBounds.top () + visibleArea.height () / 2.0;
		double boundWidth = sceneBounds.width () - 2.0 * boundX;
		double boundHeight = sceneBounds.height () - 2.0 * boundY;
		QRectF bounds = new QRectF (boundX, boundY, boundWidth, boundHeight);

		if (bounds.contains (centerPoint)) {
			currentViewCenter = centerPoint;
			}
		else { // We need to clamp or use the center of the screen.
			if (visibleArea.contains (sceneBounds)) {
				currentViewCenter = sceneBounds.center ();
				}
			else {
				currentViewCenter = centerPoint;
				// Clamp to the bounds
				if (centerPoint.x () > bounds.x () + bounds.width ()) {
					currentViewCenter.setX (bounds.x () + bounds.width ());
					}
				else if (centerPoint.x () < bounds.x ()) {
					currentViewCenter.setX (bounds.x ());
					}
				if (centerPoint.y () > bounds.y () + bounds.height ()) {
					currentViewCenter.setY (bounds.y () + bounds.height ());
					}
				else if (centerPoint.y () < bounds.y ()) {
					currentViewCenter.setY (bounds.y ());
					}
				}
			}

		centerOn (currentViewCenter);
		}

	private QPointF getViewCenter () {
		return currentViewCenter;
	}

	@Override
	public void mousePressEvent (QMouseEvent event) {
		if (!isFinalView
				&& event.button () == Qt.MouseButton.RightButton
				&& !isFinalView) {
			LastPanPoint = event.pos ();
			}
		}

	public void mouseReleaseEvent (QMouseEvent event) {
		if (!isFinalView) {
			LastPanPoint = new QPoint ();
			}
		}

	public void mouseMoveEvent (QMouseEvent event) {
		updateCursor ();

		// The delta is the scene distance from the previous mouse position to the current one.
		// Dragging 10 px right at scale 2 gives delta x -5, so the center moves 5 left and the
		// content follows the mouse.
		if (!LastPanPoint.isNull ()) {
			QPointF delta = mapToScene (LastPanPoint).subtract (mapToScene (event.pos ()));
			LastPanPoint = event.pos ();
			setViewCenter (getViewCenter ().add (delta));
		}
	}

	/**
	 * Each wheel step zooms by 1.15. The center is then shifted by how far the scene point under
	 * the mouse drifted, which keeps that point fixed on screen.
	 */
	public void wheelEvent (QWheelEvent event) {
		if (!isFinalView) {
			QPointF pointBeforeScale = mapToScene (event.pos ());
			QPointF screenCenter = getViewCenter ();

			double scaleFactor = 1.15; //How fast we zoom

			if (event.delta () > 0) { // Zoom in
				scale (scaleFactor, scaleFactor);
				}
			else { // Zooming out
				scale (1.0 / scaleFactor, 1.0 / scaleFactor);
				}

			QPointF pointAfterScale = mapToScene (event.pos ());
			QPointF offset = pointBeforeScale.subtract (pointAfterScale);
			QPointF newCenter = screenCenter.add (offset);
			setViewCenter (newCenter);
			}
		else {
			// Ignoring the event lets it propagate to the parent widget.
			event.ignore ();
			}
		}

	/**
	 * Always make sure to keep the view centered.
	 */
	@Override
	public void resizeEvent (QResizeEvent event) {
		if (isFinalView) {
			centerOnBoundingBox ();
			}

		// The current visible center is reapplied through setViewCenter before the base class
		// handles the resize.
		QRectF visibleArea = this.mapToScene (this.rect ()).boundingRect ();
		setViewCenter (visibleArea.center ());
		super.resizeEvent (event);
		}
	
	@QtBlockedSlot
	public int heightForWidth (int width) {
		// The 50 px covers an empty object, where only the placeholder text is shown.
		if (dob.objects.isEmpty ()) {
			return 50; // Minimum for showing text thing.
			}
		else if (overrideMaxH != 0) {
			return overrideMaxH;
			}
		else {
			// For example, a 200x100 bounding box at width 400 gives ratio 0.5, so h is 200; the
			// result is never below 10.
			double ratio = (double) dob.boundingBox.getHeight () / (double) dob.boundingBox.getWidth ();
			int h = (int) (ratio * width);
			// Want something for final view to at least show some objects.
			return Math.max (10, h);
			}
		}

	public ImRect calcBoundingBox () {
		return builder.calcBoundingBox ();
		}



	} // end class GraphicsView
