package org.pelretra.labnote.qtclient.docsection.graphics;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMouseEvent;

import java.util.ArrayList;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.util.Mutable;

/**
 * Window for editing an image object. A click selects the nearest element (Ctrl adds to the
 * selection), dragging a handle moves a point of the selection or a corner of the bounding box,
 * and Delete removes the selected elements. The window opens itself.
 */
public class WindowGraphicsEditor extends QMainWindow {
	/** Handles and elements within this many scene units of the pointer are hit */
	private static final double pickDistance = 10;

	private final DocSection section;
	private final DocumentObjectImage img;

	private final GraphicsView view = new GraphicsView(null) {
		private GraphicsViewHandle dragged;
		private QPointF lastPos;

		@Override
		public void mousePressEvent(QMouseEvent event) {
			if (event.button() != Qt.MouseButton.LeftButton) {
				super.mousePressEvent(event);
				return;
			}
			QPointF p = mapToScene(event.pos());
			// getNearbyHandle compares the squared distance squared against its cutoff
			dragged = builder.getNearbyHandle(p.x(), p.y(), Math.pow(pickDistance, 4));
			lastPos = p;
			if (dragged == null) {
				Mutable<Double> dist2 = new Mutable<Double>();
				ImElem e = builder.getNearbyElement(p.x(), p.y(), dist2);
				if (!event.modifiers().isSet(Qt.KeyboardModifier.ControlModifier))
					builder.clearSelection();
				if (e != null && dist2.value != null && dist2.value < pickDistance * pickDistance)
					builder.select(e);
				updateHandles();
			}
		}

		@Override
		public void mouseMoveEvent(QMouseEvent event) {
			if (dragged != null) {
				QPointF p = mapToScene(event.pos());
				dragged.move((float) (p.x() - lastPos.x()), (float) (p.y() - lastPos.y()), (float) p.x(), (float) p.y());
				dragged.x = p.x();
				dragged.y = p.y();
				lastPos = p;
				edited();
				buildSceneFromDoc();
			} else {
				super.mouseMoveEvent(event);
			}
		}

		@Override
		public void mouseReleaseEvent(QMouseEvent event) {
			if (dragged != null) {
				dragged = null;
				updateHandles();
			}
			super.mouseReleaseEvent(event);
		}

		@Override
		public void keyPressEvent(QKeyEvent event) {
			if (event.key() == Qt.Key.Key_Delete.value()) {
				for (ImElem e : new ArrayList<ImElem>(builder.getSelected()))
					builder.removeElement(e);
				builder.clearSelection();
				edited();
				updateHandles();
			}
		}

		private void updateHandles() {
			builder.addHandles(scene());
			buildSceneFromDoc();
		}
	};

	/**
	 * @param section the section showing the image, told about changes; may be null
	 */
	public WindowGraphicsEditor(DocSection section, LabstoryDocument document, DocumentObjectImage img) {
		this.section = section;
		this.img = img;
		view.drawHandles = true;
		setCentralWidget(view);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Edit image"));
		QtLabstoryResource.setWindowIcon(this);
		resize(600, 500);
		view.setObject(document, img);
		view.builder.addHandles(view.scene());
		view.buildSceneFromDoc();
		show();
	}

	private void edited() {
		if (section != null)
			section.objectHasBeenEdited();
	}

	/**
	 * The section redraws the edited image
	 */
	@Override
	public void closeEvent(QCloseEvent e) {
		if (section != null)
			section.setObject(img);
	}
}
