/*
 * A vector drawing document object: a bounding box plus an ordered list of ImElem drawing
 * elements. toTuple writes a "boundingbox" tuple followed by one tuple per element, and fromTuple
 * reads them back by dispatching on each child tuple's name. Image elements refer to document
 * blobs, which are allocated on creation, deleted on removal and reported for reference tracking.
 * The nested merger combines two edited versions against a common root, element list and bounding
 * box separately.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.ListMergerUtility;
import org.pelretra.labnote.client.merging.MergeException;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectImage extends DocumentObject implements Serializable {

	static float fabs(float diff) {
		if (diff > 0.0F) return diff;
		return -diff;
	}

	/**
	 * The box defaults to (0,0)–(100,100) until fromTuple overwrites it.
	 */
	public ImRect boundingBox = new ImRect(0, 0, 100, 100);
	public List<ImElem> objects = new ArrayList<ImElem>();

	public InputStream getImageFile(LabstoryDocument document, BlobID id) throws IOException {
		return document.getObjectBlob(id).getInputStream();
	}

	public DocumentObjectImage() {
	}

	@Override
	public void fromTuple(TupleFormat xml) {
		TupleFormat tfbb = xml.findTuple("boundingbox");
		// Indices 1 to 4 are read because index 0 holds the tuple name.
		boundingBox.x1 = tfbb.getFloat(1);
		boundingBox.y1 = tfbb.getFloat(2);
		boundingBox.x2 = tfbb.getFloat(3);
		boundingBox.y2 = tfbb.getFloat(4);

		// Parsed elements are appended, so calling this on an object that already has elements
		// keeps the old ones.
		objects.addAll(parseElementList(xml));
	}

	public static List<ImElem> parseElementList(TupleFormat xml) {
		LinkedList<ImElem> objects = new LinkedList<ImElem>();
		// Every child tuple is examined, including "boundingbox", which matches no element name
		// and is therefore dropped below.
		for (TupleFormat oe : xml.iterator(TupleFormat.class)) {
			ImElem foundElem = null;
			String ename = oe.getString(0);
			if (ename.equals("image")) {
				foundElem = new ImElemImage();
			} else if (ename.equals("line")) {
				foundElem = new ImElemLineSegment();
			} else if (ename.equals("points")) {
				foundElem = new ImElemPointset();
			} else if (ename.equals("polygon")) {
				foundElem = new ImElemPolygon();
			} else if (ename.equals("ellipse")) {
				foundElem = new ImElemEllipse();
			} else if (ename.equals("text")) {
				foundElem = new ImElemText();
			} else if (ename.equals("group")) {
				foundElem = new ImElemGroup();
			}

			// Unknown element names are skipped
			if (foundElem != null) {
				foundElem.fromTuple(oe);
				objects.add(foundElem);
			}
		}
		return objects;
	}

	@Override
	public void toTuple(TupleFormat xml) {
		// The bounding box is written first, then elements in list order, which parseElementList
		// preserves when reading back.
		TupleFormat eBB = new TupleFormat("boundingbox", Float.valueOf(boundingBox.x1), Float.valueOf(boundingBox.y1), Float.valueOf(boundingBox.x2),
				Float.valueOf(boundingBox.y2));
		xml.addElement(eBB);

		for (ImElem e : objects) {
			xml.addElement(e.toTuple());
		}
	}

	/**
	 * The returned element is not added to objects, so the caller must add it. The blob is
	 * allocated straight away, whether or not the element is kept.
	 */
	public ImElemImage createImage(LabstoryDocument document, File file, int w, int h, boolean deleteLater) {
		ImElemImage iom = new ImElemImage();
		iom.blobID = allocateFile(document, file, deleteLater);
		iom.w = w;
		iom.h = h;

		return iom;
	}

	/**
	 * Removing an image element also deletes its blob from the document.
	 */
	public void removeElement(LabstoryDocument document, ImElem elem) {
		objects.remove(elem);
		if (elem instanceof ImElemImage) {
			document.deleteObjectBlob(((ImElemImage) elem).blobID);
		}
		System.out.println(elem);
		System.out.println(objects);
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
		// Each text element contributes its text followed by one space.
		for (ImElem e : objects) {
			if (e instanceof ImElemText) {
				sb.append(((ImElemText) e).text);
				sb.append(" ");
			}
		}
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs) {
		for (ImElem e : objects) {
			e.getBlobReferences(refs);
		}
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		boundingBox.randomContent();

		try {
			// Twenty elements are created from classes drawn at random from the registry. Any
			// reflection or content failure surfaces as an IOException carrying only the message.
			LinkedList<Class<? extends ImElem>> elems = new LinkedList<Class<? extends ImElem>>(ImElemRegistry.set);
			for (int i = 0; i < 20; i++) {
				Class<? extends ImElem> cl = elems.get((int) (Math.random() * elems.size()));
				ImElem e = cl.newInstance();
				e.randomContent();
				objects.add(e);
			}

		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (documentObjectEquals(obj)) {
			DocumentObjectImage o = (DocumentObjectImage) obj;
			// List equality compares elements pairwise in order, so the same elements in a
			// different order are unequal.
			if (boundingBox.equals(o.boundingBox) && objects.equals(o.objects)) return true;
		}
		return false;
	}

	public static class DocumentObjectImageMerger extends DocumentObjectMerger<DocumentObjectImage> {
		@Override
		public DocumentObject merge(MergeReport report, DocumentObjectImage obA, DocumentObjectImage obB, DocumentObjectImage obRoot) throws MergeException {
			// The element lists and the bounding box are merged independently. The label "bounding
			// box" identifies that field in the merge report.
			List<ImElem> outlist = ListMergerUtility.<ImElem> mergeLists3way(report, obA.objects, obB.objects, obRoot.objects);
			DocumentObjectImage mergeOb = new DocumentObjectImage();
			mergeOb.objects.addAll(outlist);
			mergeOb.boundingBox = DocumentMerging3way.mergeFields(report, "bounding box", obA.boundingBox, obB.boundingBox, obRoot.boundingBox);
			return mergeOb;
		}
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectImageMerger();
	}
}
