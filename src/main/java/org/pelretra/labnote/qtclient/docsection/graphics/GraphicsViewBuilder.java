/*
 * Turns the element tree of a DocumentObjectImage into Qt graphics items on a QGraphicsScene, and
 * answers hit-tests and drag-handle queries against that same tree. addDocumentToScene walks
 * dob.objects depth-first and gives each element its own z value, then rebuilds the editing
 * handles from the current selection. Handles are anonymous GraphicsViewHandle objects whose move
 * callbacks write straight into element coordinates or the document's bounding box, so dragging
 * edits the model in place. The handle list is shared: drawHandles and getNearbyHandle only see
 * what the last addHandles call built. Pixmaps read from the document's blobs are cached by BlobID
 * until the element is removed.
 */
package org.pelretra.labnote.qtclient.docsection.graphics;

import com.trolltech.qt.core.QByteArray;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGraphicsEllipseItem;
import com.trolltech.qt.gui.QGraphicsLineItem;
import com.trolltech.qt.gui.QGraphicsPixmapItem;
import com.trolltech.qt.gui.QGraphicsPolygonItem;
import com.trolltech.qt.gui.QGraphicsRectItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsTextItem;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QMatrix;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPolygonF;
import com.trolltech.qt.gui.QTransform;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.vecmath.Vector2d;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImColor;
import org.pelretra.labnote.client.docobject.image.ImCoordinate;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImElemEllipse;
import org.pelretra.labnote.client.docobject.image.ImElemGroup;
import org.pelretra.labnote.client.docobject.image.ImElemImage;
import org.pelretra.labnote.client.docobject.image.ImElemLineSegment;
import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;
import org.pelretra.labnote.client.docobject.image.ImElemText;
import org.pelretra.labnote.client.docobject.image.ImFillStyle;
import org.pelretra.labnote.client.docobject.image.ImFont;
import org.pelretra.labnote.client.docobject.image.ImLineStyle;
import org.pelretra.labnote.client.docobject.image.ImMatrix;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.util.Mutable;

public class GraphicsViewBuilder {
	//Graphics item handles
	private LinkedList<GraphicsViewHandle> handles = new LinkedList<GraphicsViewHandle>();

	//Colors
	private QColor colorBoundingBox = new QColor("#c0c0c0");
	private QColor colorHandleBorder = new QColor(0, 0, 0);
	private QColor colorHandleFill = new QColor(255, 0, 0);

	//Cache images for display
	private Map<BlobID, QPixmap> images = new HashMap<BlobID, QPixmap>();

	//Data for graphics item to display
	private LabstoryDocument document = new LabstoryDocument(new DocumentInfo());
	/**
	 * Default-constructed until setObject replaces it; every traversal starts from its objects
	 * list and boundingBox.
	 */
	private DocumentObjectImage dob = new DocumentObjectImage();

	//Selected elements
	private WeakHashMap<ImElem, Object> selectedElements = new WeakHashMap<ImElem, Object>();

	/**
	 * Only replaces the two references; the pixmap cache, the selection and the handle list are
	 * left as they are.
	 */
	public void setObject(LabstoryDocument document, DocumentObjectImage dob) {
		this.document = document;
		this.dob = dob;
	}

	//Get Pixmap for image, cached so each image is loaded only once
	protected QPixmap getImage(ImElemImage im)
	{
		// Keyed by blob, so two image elements that share a BlobID share one pixmap and the blob
		// is read once.
		QPixmap pm = images.get(im.blobID);
		if(pm == null)
		{
			try
			{
				InputStream is = dob.getImageFile(document, im.blobID);
				byte[] arr;
				try {
					arr = LabnoteUtil.readStreamToArray(is);
				} finally {
					// Closing in finally releases the stream even when reading it throws.
					is.close();
				}
				QByteArray qarr = new QByteArray(arr);
				QImage qim = QImage.fromData(qarr);
				pm = QPixmap.fromImage(qim);
				images.put(im.blobID, pm);
			} catch (IOException e) {
				// The IOException is rethrown unchecked and only its message is kept.
				throw new RuntimeException("Error loading image: "+e.getMessage());
			}
		}
		return pm;
	}

	protected void forgetImage(ImElemImage im)
	{
		// The next getImage for this blob reads and decodes it again.
		images.remove(im.blobID);
	}

	
	/**
	 * Add all items in the document object to the scene.
	 * return value: next free z index
	 */
	public int addDocumentToScene(QGraphicsScene scene, double zoomscale)
	{
		// Each top-level element gets one extra step of z on top of what addToScene returns. With
		// two plain elements: the first is drawn at 0 and returns 1, z++ gives 2; the second is
		// drawn at 2 and returns 3, z++ gives 4, which is returned.
		int z = 0;
		for(ImElem elem : dob.objects) {
			z = addToScene(scene, elem, z, zoomscale);
			z++;
		}
		// Only rebuilds the handle list; nothing is drawn until drawHandles is called.
		addHandles(scene);
		//NOTE: Next empty z is returned so objects can be added outside after this.
		return z;
	}

	
	/**
	 * Add a single ImElem to scene
	 * return value: next free z index
	 */
	public int addToScene(QGraphicsScene scene, ImElem elem, int z, double zoomscale)
	{
		// A group uses no z of its own: children take consecutive values. Starting at 5 with two
		// leaf children gives 5 and 6 and returns 7; an empty group returns z unchanged.
		if (elem instanceof ImElemGroup) {
			ImElemGroup g = (ImElemGroup)elem;
			for(ImElem childElem : g.children) {
				z = addToScene(scene, childElem, z, zoomscale);
			}
			return z;
		} else if (elem instanceof ImElemLineSegment) {
			ImElemLineSegment selem = (ImElemLineSegment)elem;
			// One line item per pair of consecutive vertices, all at the same z: n vertices give
			// n-1 items, and fewer than two give none.
			for(int i=1; i<selem.getNumVert(); i++) {
				QGraphicsLineItem item = new QGraphicsLineItem();
				item.setPen(penFromStyle(selem.linestyle));
				ImCoordinate pos1 = selem.getPoint(i-1);
				ImCoordinate pos2 = selem.getPoint(i);
				item.setLine(pos1.x, pos1.y, pos2.x, pos2.y);
				item.setZValue(z);
				scene.addItem(item);
			}
		} else if (elem instanceof ImElemEllipse) {
			ImElemEllipse selem = (ImElemEllipse)elem;
			QGraphicsEllipseItem item = new QGraphicsEllipseItem();
			item.setPen(penFromStyle(selem.linestyle));
			item.setBrush(brushFromStyle(selem.fillstyle));
			// pos is the centre and rx, ry the radii; pos (10,20), rx 3, ry 2 gives the rect
			// (7,18,6,4).
			item.setRect(selem.pos.x-selem.rx, selem.pos.y-selem.ry, selem.rx*2, selem.ry*2);
			item.setZValue(z);
			scene.addItem(item);
		} else if (elem instanceof ImElemPolygon) {
			ImElemPolygon selem = (ImElemPolygon)elem;
			QPolygonF qp = new QPolygonF();
			for(int i=0; i<selem.getNumVert(); i++) {
				ImCoordinate c = selem.getPoint(i);
				QPointF p = new QPointF(c.x, c.y);
				qp.add(p);
			}
			QGraphicsPolygonItem item = new QGraphicsPolygonItem(qp);
			item.setPen(penFromStyle(selem.linestyle));
			item.setBrush(brushFromStyle(selem.fillstyle));
			item.setZValue(z);
			scene.addItem(item);
		} else if (elem instanceof ImElemPointset) {
			ImElemPointset selem = (ImElemPointset)elem;
			QBrush brush = new QBrush(QColor.fromRgb(0,0,0));
			// The radius shrinks as zoomscale grows: 1.0 gives 0.01 scene units, 2.0 gives 0.005.
			double radius = 1.0e-2/zoomscale;
			System.out.println("zoomscale "+zoomscale);
			for(int i=0; i<selem.getNumVert(); i++) {
				ImCoordinate c = selem.getPoint(i);
				QGraphicsEllipseItem item = new QGraphicsEllipseItem();
				item.setRect(c.x - radius, c.y - radius, 2*radius, 2*radius);
				item.setBrush(brush);
				item.setZValue(z);
				scene.addItem(item);
			}
		}
		else if (elem instanceof ImElemText) {
			ImElemText selem = (ImElemText)elem;
			QGraphicsTextItem item = new QGraphicsTextItem(selem.text);
			item.setFont(fontFromStyle(selem.font));
			item.setDefaultTextColor(toQColor(selem.color));
			// The item's position is the top-left of its text box, which is the same corner the
			// hit-tests below measure from.
			item.setPos(selem.pos.x, selem.pos.y);
			item.setZValue(z);
			scene.addItem(item);
		}
		else if (elem instanceof ImElemImage) {
			ImElemImage im = (ImElemImage)elem;
			QPixmap pixmap = getImage(im);
			QGraphicsPixmapItem item = new QGraphicsPixmapItem(pixmap);
			QTransform qtrans = new QTransform(toQMatrix(im.transformation));
			// false replaces any existing item transform instead of combining with it; the matrix
			// maps image pixel coordinates into the scene.
			item.setTransform(qtrans, false);
			item.setZValue(z);
			scene.addItem(item);
		}
		else
			System.out.println("Warning: unhandled element "+elem.getClass());
		// Every non-group element, including an unhandled one, uses exactly one z value.
		return z+1;
	}

	
	/**
	 * Compute bounding box for the document's contents.
	 */
	public ImRect calcBoundingBox()
	{
		// Builds a throwaway scene at zoom 1.0. addDocumentToScene also rebuilds the handle list
		// as a side effect.
		QGraphicsScene scene = new QGraphicsScene();
		addDocumentToScene(scene, 1.0);
		QRectF rect = scene.itemsBoundingRect();
		ImRect bb = new ImRect();
		// The Qt doubles are narrowed to float for ImRect.
		bb.x1 = (float)rect.topLeft().x();
		bb.y1 = (float)rect.topLeft().y();
		bb.x2 = (float)rect.bottomRight().x();
		bb.y2 = (float)rect.bottomRight().y();
		return bb;
	}


	public static QPen penFromStyle(ImLineStyle linestyle)
	{
		// Fails fast on a missing style rather than drawing with a default pen.
		if(linestyle==null)
			throw new RuntimeException("linestyle is null");
		QPen pen = new QPen();
		pen.setColor(toQColor(linestyle.getColor()));
		pen.setWidthF(linestyle.getWidth());
		return pen;
	}

	public static QBrush brushFromStyle(ImFillStyle fillstyle)
	{
		if(fillstyle==null)
			throw new RuntimeException("fillstyle is null");
		// A QBrush built from a colour has a solid pattern.
		QBrush brush = new QBrush(toQColor(fillstyle.getColor()));
		return brush;
	}


	public static QFont fontFromStyle(ImFont style)
	{
		// The family is fixed, and the size is truncated to whole points, so 10.7 becomes 10.
		QFont font = new QFont("Helvetica", (int)style.getSize());
		font.setItalic(style.isItalic());
		font.setWeight((int)style.getWeight());
		return font;
	}


	public static ImColor fromQColor(QColor qc)
	{
		// Only RGB is carried over in either direction; alpha is dropped.
		return new ImColor(qc.red(), qc.green(), qc.blue());
	}


	public static QColor toQColor(ImColor c)
	{
		return new QColor(c.getR(), c.getG(), c.getB());
	}


	//Get first element matching the point
	public ImElem getElemAtPoint(QPointF p) {
		// Passing ImElem.class lets any leaf type match.
		return getElemAtPointRecurse(p, dob.objects, ImElem.class);
	}

	//Get first element matching the point and a base class
	public<T extends ImElem> T getElemAtPoint(QPointF p, Class<? extends T> cl) {
		// Groups are never returned themselves, because the search only returns leaves.
		return getElemAtPointRecurse(p, dob.objects, cl);
	}

	
	//Search for an element at that point
	private<T extends ImElem> T getElemAtPointRecurse(QPointF p, List<ImElem> obs, Class<? extends T> cl)
	{
		//Reverse the list so that objects drawn later (higher z) get the highest priority
		ArrayList<ImElem> newlist = new ArrayList<ImElem>(obs);
		// A copy is reversed so dob.objects is not reordered. At each level the later elements are
		// tested first, and they are also the ones addToScene draws on top.
		Collections.reverse(newlist);
		for (ImElem elem : newlist) {
			if(elem instanceof ImElemGroup) {
				ImElemGroup g = (ImElemGroup)elem;
				// A group is searched fully before its earlier siblings, matching its place in
				// drawing order.
				T ret =  getElemAtPointRecurse(p, g.children, cl);
				if(ret != null)
					return ret;
			} else {
				// Only images, polygons, ellipses and text can be hit here; line segments and
				// point sets of a matching class are passed over.
				if(cl.isInstance(elem)) {
					@SuppressWarnings("unchecked")
					T ret = (T)elem;
					if(elem instanceof ImElemImage) {
						ImElemImage selem = (ImElemImage)elem;
						QMatrix qm = toQMatrix(selem.transformation);
						qm = qm.inverted();
						// The inverse transform takes the scene point into the image's own pixel
						// space, which is then compared with 0..w and 0..h. With a pure
						// translation of (100,50), w = 20 and the point (110,60), the mapped point
						// is (10,10), which is inside.
						QPointF mapped = qm.map(p);
						if(mapped.x() >= 0 && mapped.x() <= selem.w &&mapped.y() >= 0 && mapped.y() <= selem.h)
							return ret;
					} else if(elem instanceof ImElemPolygon) {
						ImElemPolygon selem = (ImElemPolygon) elem;
						if(selem.contains((float)p.x(), (float)p.y()))
							return ret;
					} else if(elem instanceof ImElemEllipse) {
						ImElemEllipse selem = (ImElemEllipse) elem;
						if(selem.contains((float)p.x(), (float)p.y()))
							return ret;
					} else if(elem instanceof ImElemText) {
						ImElemText selem = (ImElemText) elem;
						// A throwaway item with the same font as addToScene measures the text, so
						// the hit area matches the drawn size.
						QGraphicsTextItem item = new QGraphicsTextItem(selem.text);
						item.setFont(fontFromStyle(selem.font));
						QRectF bb = item.boundingRect();
						if(p.x() >= selem.pos.x && p.y() >= selem.pos.y &&
								p.x() <= selem.pos.x +bb.width() &&p.y() <= selem.pos.y + bb.height())
							return ret;
					}
				}
			}
		}
		// Reached when nothing of the requested class covers the point.
		return null;
	}

	
	public static QMatrix toQMatrix(ImMatrix m)
	{
		// Qt's constructor order is m11, m12, m21, m22, dx, dy. A point therefore maps to x' =
		// m00*x + m10*y + m02 and y' = m01*x + m11*y + m12, and m02, m12 hold the translation.
		QMatrix qm = new QMatrix(m.m00, m.m01, m.m10, m.m11, m.m02, m.m12);
		return qm;
	}


	/**
	 * Re-builds the visible handles, based on what object(s) is/are selected.
	 */
	public void addHandles(QGraphicsScene scene)
	{
		// Handle objects from the previous build are dropped from the list, but any copy held
		// elsewhere still writes into the model.
		handles.clear();
		// Per-element handles are used only with exactly one selected element. Zero or several
		// selections fall back to the bounding-box corners. So does a single selection that yields
		// no handles, such as an empty group.
		if(selectedElements.size() == 1)
			getHandlesFor(scene, selectedElements.keySet().iterator().next(), handles);
		//Default handles: corners of bounding box
		if(handles.isEmpty()) {
			// The handles capture the bounding box object itself, so each move adds dx, dy
			// directly to dob.boundingBox.
			final ImRect bb = dob.boundingBox;
			handles.add(new GraphicsViewHandle(bb.x1,bb.y1) {
				@Override
				public void move(float dx, float dy, float nx, float ny) {
					bb.x1 += dx; bb.y1 += dy;
				}
			});
			handles.add(new GraphicsViewHandle(bb.x2,bb.y2) {
				@Override
				public void move(float dx, float dy, float nx, float ny) {
					bb.x2 += dx; bb.y2 += dy;
				}
			});
		}
	}
	
	
	/**
	 * Appends to the given list rather than clearing it, so a group collects handles from all of
	 * its descendants.
	 */
	public void getHandlesFor(QGraphicsScene scene, ImElem elem, List<GraphicsViewHandle> handles){
		if (elem instanceof ImElemGroup) {
			ImElemGroup g = (ImElemGroup) elem;
			for (ImElem childElem : g.children) {
				getHandlesFor(scene, childElem, handles);
			}
			return;
		} else if (elem instanceof ImElemLineSegment) {
			final ImElemLineSegment selem = (ImElemLineSegment)elem;
			// Up to four vertices get one handle each. Longer lines get only two, at the first and
			// last vertex, and dragging either of them shifts every vertex by the same dx, dy.
			if(selem.getNumVert() <= 4) {
				for(int i=0; i<selem.getNumVert(); i++)
					handles.add(new HandleImCoordinate(selem.getPoint(i)));
			} else {
				handles.add(new GraphicsViewHandle(selem.getPoint(0).x, selem.getPoint(0).y) {
					@Override
					public void move(float dx, float dy, float nx, float ny) {
						for(int i=0; i<selem.getNumVert(); i++) {
							ImCoordinate c = selem.getPoint(i);
							c.x += dx;
							c.y += dy;
						}
					}
				});
				final ImCoordinate p = selem.getPoint(selem.getNumVert()-1);
				handles.add(new GraphicsViewHandle(p.x, p.y) {
					@Override
					public void move(float dx, float dy, float nx, float ny) {
						for(int i=0; i<selem.getNumVert(); i++) {
							ImCoordinate c = selem.getPoint(i);
							c.x += dx;
							c.y += dy;
						}
					}
				});
			}
		} else if (elem instanceof ImElemEllipse) {
			ImElemEllipse selem = (ImElemEllipse)elem;
			// Only the centre gets a handle, so the radii cannot be changed through handles.
			handles.add(new HandleImCoordinate(selem.pos));
		} else if (elem instanceof ImElemPolygon) {
			ImElemPolygon selem = (ImElemPolygon)elem;
			for(int i=0; i<selem.getNumVert(); i++)
				handles.add(new HandleImCoordinate(selem.getPoint(i)));
		} else if (elem instanceof ImElemText) {
			ImElemText selem = (ImElemText)elem;
			handles.add(new HandleImCoordinate(selem.pos));
		} else if (elem instanceof ImElemImage) {
			final ImElemImage im = (ImElemImage)elem;
			QTransform qtrans = new QTransform(toQMatrix(im.transformation));
			final QPointF xyTopLeft = qtrans.map(new QPointF(0,0));
			// Both corners are computed once, when the handles are built. Each corner handle
			// rebuilds the transformation from the dragged position nx, ny and the other corner as
			// captured here.
			final QPointF xyBottomRight = qtrans.map(new QPointF(im.w,im.h));
			//Note: image handles differ from others; each corner handle keeps the opposite corner fixed
			
			//Corner handles
			handles.add(new GraphicsViewHandle(xyTopLeft.x(),xyTopLeft.y()) {
				@Override
				public void move(float dx, float dy, float nx, float ny) {
					im.setTransformation(nx, ny, (float)xyBottomRight.x(), (float)xyBottomRight.y());
				}
			});
			//Middle handle
			handles.add(new GraphicsViewHandle((xyTopLeft.x()+xyBottomRight.x())/2,(xyTopLeft.y()+xyBottomRight.y())/2) {
				@Override
				public void move(float dx, float dy, float nx, float ny) {
					// The middle handle moves the image by adding to the translation terms only,
					// leaving scale and rotation untouched.
					im.transformation.m02 += dx;
					im.transformation.m12 += dy;
				}
			});
			//Corner handles
			handles.add(new GraphicsViewHandle(xyBottomRight.x(),xyBottomRight.y()) {
				@Override
				public void move(float dx, float dy, float nx, float ny) {
					im.setTransformation((float)xyTopLeft.x(), (float)xyTopLeft.y(), nx, ny);
				}
			});
		} else
			System.out.println("Warning: unhandled element "+elem.getClass());
	}

	
	//Get handle within range of position x,y
	public GraphicsViewHandle getNearbyHandle(double x, double y, double cutoffdist2)
	{
		// Keeps the handle with the smallest squared distance; the first handle is always taken as
		// the starting candidate. An empty handle list yields null.
		GraphicsViewHandle cl = null;
		double cd2 = 0;
		for(GraphicsViewHandle h : handles) {
			double d2 = dist2(h.x,h.y, x,y);
			if(d2<cd2 || cl==null)
			{
				cd2 = d2;
				cl = h;
			}
		}
		if(cd2*cd2 < cutoffdist2 && cl != null)
			return cl;
		else
			return null;
	}


	/**
	 * Squared Euclidean distance; no square root is needed for comparisons.
	 */
	private static double dist2(double x1, double y1, double x2, double y2)
	{
		double dx = x1-x2;
		double dy = y1-y2;
		return dx*dx+dy*dy;
	}

	
	public ImElem getNearbyElement(double x, double y, Mutable<Double> retDist2) {
		// retDist2 is an output. It stays null, and null is returned, if no element qualifies. No
		// cutoff is applied here.
		retDist2.value = null;
		Mutable<ImElem> closestSoFar = new Mutable<ImElem>();
		for (ImElem e : dob.objects)
			getNearbyElementRecursive(e, x, y, closestSoFar, retDist2);
		return closestSoFar.value;
	}
	
	
	private void getNearbyElementRecursive(ImElem elem, double pointerX, double pointerY, Mutable<ImElem> closestSoFar, Mutable<Double> retDist2)
	{
		if(elem instanceof ImElemGroup) {
			ImElemGroup g = (ImElemGroup)elem;
			for(ImElem childElem : g.children) {
				getNearbyElementRecursive(childElem, pointerX, pointerY, closestSoFar, retDist2);
			}
			return;
		} else if(elem instanceof ImElemLineSegment) {
			ImElemLineSegment selem = (ImElemLineSegment)elem;
			// For each segment, the pointer is projected onto the segment's direction. From (0,0)
			// to (10,0) with the pointer at (4,3): the unit direction is (1,0), t = 4, perp =
			// (4,0) - (4,3), and d2 = 9.
			for(int i=0; i<selem.getNumVert()-1; i++) {
				ImCoordinate from = selem.getPoint(i), to = selem.getPoint(i+1);
				//Calculate and drop the perpendicular line from the pointer onto the segment
				Vector2d u = new Vector2d(pointerX,pointerY);
				Vector2d p = new Vector2d(from.x, from.y);
				Vector2d n = new Vector2d(to.x, to.y);
				n.sub(p);
				u.sub(p);
				double linlen = n.length();
				n.scale(1/linlen); //normalize. do not just normalize normally as the length is needed in calculation
				double t = n.dot(u);
				// Projections at or beyond an endpoint are skipped here and left to the vertex
				// loop below.
				if(t>0 && t<linlen) { //only if the projection falls within the segment
					Vector2d perp = new Vector2d(n);
					perp.scale(t);
					perp.sub(u);
					double d2 = perp.lengthSquared();
					if(retDist2.value == null || d2 < retDist2.value)
					{
						closestSoFar.value = selem;
						retDist2.value = d2;
					}
				}
			}
			//Calculate distance to the lines' nodes
			for(int i=0; i<selem.getNumVert(); i++)
			{
				// Covers pointers past the segment ends. With the pointer at (-3,4) against (0,0)
				// to (10,0), t = -3 is rejected above, and vertex (0,0) gives d2 = 25.
				ImCoordinate c = selem.getPoint(i);
				double d2 = dist2(c.x, c.y, pointerX, pointerY);
				if(retDist2.value == null || d2 < retDist2.value)
				{
					closestSoFar.value = selem;
					retDist2.value = d2;
				}
			}
		} else if(elem instanceof ImElemEllipse) {
			ImElemEllipse selem = (ImElemEllipse) elem;
			if(selem.contains((float)pointerX, (float)pointerY))
			{
				closestSoFar.value = selem;
				// A containing shape sets the distance to 0 unconditionally, so the last one
				// visited in list order wins over any line found earlier.
				retDist2.value = 0.0;
			}
		} else if(elem instanceof ImElemPolygon) {
			ImElemPolygon selem = (ImElemPolygon) elem;
			if(selem.contains((float)pointerX, (float)pointerY))
			{
				closestSoFar.value = selem;
				retDist2.value = 0.0;
			}
		} else if(elem instanceof ImElemText) {
			ImElemText selem = (ImElemText) elem;
			// Measured the same way as in getElemAtPointRecurse, from pos as top-left.
			QGraphicsTextItem item = new QGraphicsTextItem(selem.text);
			item.setFont(fontFromStyle(selem.font));
			QRectF bb = item.boundingRect();
			if(pointerX >= selem.pos.x && pointerY >= selem.pos.y &&
					pointerX <= selem.pos.x +bb.width() && pointerY <= selem.pos.y + bb.height())
			{
				closestSoFar.value = selem;
				retDist2.value = 0.0;
			}
		} else if(elem instanceof ImElemImage) {
			ImElemImage selem = (ImElemImage) elem;
			QTransform qtrans = new QTransform(toQMatrix(selem.transformation));
			QPointF xyTopLeft = qtrans.map(new QPointF(0,0));
			QPointF xyBottomRight = qtrans.map(new QPointF(selem.w,selem.h));
			// Tests the axis-aligned box between the mapped (0,0) and (w,h) corners with strict
			// comparisons, so points on the border do not count.
			if(pointerX > xyTopLeft.x() && pointerY > xyTopLeft.y() && pointerX < xyBottomRight.x() && pointerY < xyBottomRight.y())
			{
				closestSoFar.value = selem;
				retDist2.value = 0.0;
			}	
		} else
			System.out.println("Warning: unhandled element "+elem.getClass());
	}
	
	
	public void drawHandles(QGraphicsScene scene)
	{
		// Uses the current handle list, so addHandles must have run first.
		QPen penHandles = new QPen();
		penHandles.setColor(colorHandleBorder);
		QBrush brushHandles = new QBrush(Qt.BrushStyle.SolidPattern);
		brushHandles.setColor(colorHandleFill);
		for(GraphicsViewHandle h : handles) {
			double size = 5.0;
			QGraphicsRectItem item = new QGraphicsRectItem();
			item.setPen(penHandles);
			item.setBrush(brushHandles);
			// A fixed, very large z keeps handles above document items, whose z values come from
			// counting elements.
			item.setZValue(1000000);
			// Each handle is a square 10 scene units wide centred on the handle; the size does not
			// follow any zoom.
			item.setRect(h.x-size, h.y-size, 2*size, 2*size);
			scene.addItem(item);
		}
	}

	
	//Draw bounding-box, increases z in process.
	public int drawBoundingBox(QGraphicsScene scene, int z)
	{
		ImRect bb = dob.boundingBox;
		QPen penBB = new QPen();
		penBB.setColor(colorBoundingBox);
		double w = bb.x2-bb.x1;
		double h = bb.y2-bb.y1;
		double f = 0.15;
		// Tick length is 15% of the shorter side; a 200 by 100 box gives ticks of 15.
		double frac = Math.min(f*w,f*h);
		for(int ay=0; ay<2; ay++)
			for(int ax=0; ax<2; ax++)
			{
				double x = ax==0 ? bb.x1 : bb.x2;
				// Ticks at x1 extend by +frac and those at x2 by -frac, so each pair points inward
				// when x1 < x2.
				double sgnX = ax==0 ? frac : -frac;
				double y = ay==0 ? bb.y1 : bb.y2;
				double sgnY = ay==0 ? frac : -frac;
				QGraphicsLineItem itemX = new QGraphicsLineItem();
				itemX.setPen(penBB);
				itemX.setZValue(z);
				itemX.setLine(x, y,  x+sgnX,y);
				scene.addItem(itemX);
				QGraphicsLineItem itemY = new QGraphicsLineItem();
				itemY.setPen(penBB);
				itemY.setZValue(z);
				itemY.setLine(x, y,  x, y+sgnY);
				scene.addItem(itemY);
			}
		// All eight tick lines share one z, which is advanced once.
		z++;
		return z;
	}


	public void clearSelection()
	{
		// Only clears the selection; the handle list keeps its old contents until addHandles runs
		// again.
		selectedElements.clear();
	}

	
	public void select(ImElem e)
	{
		// A WeakHashMap is used as a set with null values, so an element that is no longer
		// referenced elsewhere drops out of the selection by itself.
		selectedElements.put(e, null);
	}

	public void deselect(ImElem e)
	{
		selectedElements.remove(e);
	}


	public Collection<ImElem> getSelected()
	{
		// This is the map's live key set view, so later select and deselect calls show through it.
		return selectedElements.keySet();
	}

	
	public void removeElement(ImElem e)
	{
		// The element is removed from the document first, then its cached pixmap is released so
		// the blob is not kept in memory.
		dob.removeElement(document, e);
		//Forget image if applicable
		if(e instanceof ImElemImage)
			forgetImage((ImElemImage)e);
	}
}
