package org.pelretra.labnotePostload.rprim;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;

/**
 * A plot made from R; the elements are drawn into an image object of the document.
 */
public class RPlot {

	public DocumentObjectImage img = new DocumentObjectImage();

}
