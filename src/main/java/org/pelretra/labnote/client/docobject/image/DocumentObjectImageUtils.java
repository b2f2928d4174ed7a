/*
 * Erases with a circular eraser across every line-segment element of a drawing. Each polyline edge
 * is intersected with the circle. The part before a cut becomes a new element inserted just before
 * the original, and the original is trimmed from its front and rescanned. Originals left with one
 * point or none are removed. Returns true when any edge was actually cut.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.LinkedList;

public class DocumentObjectImageUtils {
	public static boolean eraseAt(DocumentObjectImage dob, ImCoordinate eraserPos, double eraserRadius) {
		boolean changed = false;
		for (int curElem = 0; curElem < dob.objects.size(); curElem++) {
			ImElem elem = dob.objects.get(curElem);
			if (elem instanceof ImElemLineSegment) {
				// Intersections of eraserposition and linesegments
				LinkedList<ImElemLineSegment> newElems = new LinkedList<ImElemLineSegment>();

				ImElemLineSegment selem = (ImElemLineSegment) elem;
				for (int i = 0; i < selem.getNumVert() - 1; i++) {
					ImCoordinate a = selem.getPoint(i);
					ImCoordinate b = selem.getPoint(i + 1);

					// Points on the edge are a + t·(b − a). Solving |p − eraserPos| = r gives t =
					// (mid ± √delta) / dr2. Example: a=(0,0), b=(10,0), centre (5,0), r=2 gives
					// dr2=100, C=0, delta=400, A=20, mid=50, so t1=0.3 and t2=0.7, newA=(3,0),
					// newB=(7,0). When delta ≤ 0 the circle misses or only touches the line.
					double xc0 = eraserPos.x - a.x;
					double yc0 = eraserPos.y - a.y;
					double dx = b.x - a.x;
					double dy = b.y - a.y;

					double dr2 = dx * dx + dy * dy;
					double C = dx * yc0 - dy * xc0;
					double delta = eraserRadius * eraserRadius * dr2 - C * C;
					if (delta > 0) {
						double A = Math.sqrt(delta);

						double mid = dx * xc0 + dy * yc0;
						double t2 = (mid + A) / dr2;
						double t1 = (mid - A) / dr2;

						ImCoordinate newA = new ImCoordinate((float) (a.x + t1 * dx), (float) (a.y + t1 * dy));
						ImCoordinate newB = new ImCoordinate((float) (a.x + t2 * dx), (float) (a.y + t2 * dy));

						// Only the four cases handled below count as a change. Circles lying
						// wholly beyond either end of the edge leave changed untouched.
						changed |= (t1 > 0 && t2 < 1.0) || (t1 < 0.0 && t2 > 1.0) || (t1 < 0.0 && 0.0 < t2 && t2 < 1.0) || (0.0 < t1 && t1 < 1.0 && t2 > 1.0);
						// The circle lies inside the edge. Points 0..i plus newA form a new piece.
						// The original drops points 0..i and starts at newB, and i = −1 restarts
						// the scan at its first edge.
						if (t1 > 0 && t2 < 1.0) {
							// at least one remaining point
							if (i >= 0) {
								ImElemLineSegment newElem = new ImElemLineSegment();
								newElem.opacity = selem.opacity;
								for (int j = 0; j <= i; j++) {
									newElem.addPoint(new ImCoordinate(selem.getPoint(j)));
								}
								newElem.addPoint(newA);

								// Inserting at curElem and then incrementing keeps curElem
								// pointing at the original element.
								dob.objects.add(curElem, newElem);
								curElem++;
								newElems.add(newElem);
							}

							for (int j = 0; j <= i; j++) {
								selem.removePoint(0);
							}
							selem.prependPoint(newB);

							// Again for remaining
							i = -1;
							continue;
						}

						// all points inside, remove elements
						if (t1 < 0.0 && t2 > 1.0) {
							if (i > 0) {
								ImElemLineSegment newElem = new ImElemLineSegment();
								newElem.opacity = selem.opacity;
								for (int j = 0; j <= i; j++) {
									newElem.addPoint(new ImCoordinate(selem.getPoint(j)));
								}
								dob.objects.add(curElem, newElem);
								curElem++;
								newElems.add(newElem);
							}

							for (int j = 0; j <= i; j++) {
								selem.removePoint(0);
							}

							// Again for remaining
							i = -1;
							continue;
						}

						// single point outside
						if (t1 < 0.0 && 0.0 < t2 && t2 < 1.0) {
							if (i > 1) {
								ImElemLineSegment newElem = new ImElemLineSegment();
								newElem.opacity = selem.opacity;
								for (int j = 0; j < i; j++) {
									newElem.addPoint(new ImCoordinate(selem.getPoint(j)));
								}
								dob.objects.add(curElem, newElem);
								curElem++;
								newElems.add(newElem);
							}

							for (int j = 0; j <= i; j++) {
								selem.removePoint(0);
							}
							selem.prependPoint(newB);

							// Again for remaining
							i = 0;
							continue;
						}

						// Only one point left inside
						if (0.0 < t1 && t1 < 1.0 && t2 > 1.0) {
							// at least one remaining point
							if (i >= 0) {
								ImElemLineSegment newElem = new ImElemLineSegment();

								for (int j = 0; j <= i; j++) {
									newElem.addPoint(new ImCoordinate(selem.getPoint(j)));
								}
								newElem.addPoint(newA);

								dob.objects.add(curElem, newElem);
								curElem++;
								newElems.add(newElem);
							}

							for (int j = 0; j <= i; j++) {
								selem.removePoint(0);
							}

							// Again for remaining
							i = -1;
						}
					}
				}

				// Delete if only one point remaining
				if (selem.getNumVert() <= 1) {
					dob.objects.remove(selem);
					curElem--;
				}

				// Pieces copy opacity and linestyle from the original, covering the branch above
				// that never set opacity.
				for (ImElemLineSegment other : newElems) {
					other.opacity = selem.opacity;
					other.linestyle = selem.linestyle;
				}
			}
		}
		return changed;
	}
}
