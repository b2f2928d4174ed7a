/*
 * Links a drag handle to one ImCoordinate: move writes the new pointer position into it and
 * ignores the deltas.
 */
package org.pelretra.labnote.qtclient.docsection.graphics;

import org.pelretra.labnote.client.docobject.image.ImCoordinate;

/**
 * Handle that moves one coordinate of an element.
 */
public class HandleImCoordinate extends GraphicsViewHandle {
	private final ImCoordinate c;

	public HandleImCoordinate(ImCoordinate c) {
		super(c.x, c.y);
		this.c=c;
	}

	@Override
	public void move(float dx, float dy, float nx, float ny) {
		c.x=nx;
		c.y=ny;
	}
}
