package org.pelretra.labnote.qtclient.docsection.graphics;

/**
 * A point of an image element that the user can drag in the graphics editor.
 */
public abstract class GraphicsViewHandle {
	/** Position in scene coordinates */
	public double x, y;

	public GraphicsViewHandle(double x, double y) {
		this.x=x;
		this.y=y;
	}

	/**
	 * The handle was dragged by (dx, dy) to the new position (nx, ny)
	 */
	public abstract void move(float dx, float dy, float nx, float ny);
}
