/*
 * Supplies the client's icon pixmaps and turns sound resources into real files. The pixmaps are
 * static finals, each 16x16 and built by blank() when the class loads. setWindowIcon wraps the
 * private program pixmap in a QIcon for each window. soundFile copies a resource found next to
 * this class into a temporary file and returns that file's path.
 */
package org.pelretra.labnote.qtclient.resource;

import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The icons of the client. The original artwork is not part of the project, so every icon is a
 * blank 16x16 placeholder pixmap. The class is also the anchor for the sound resources beside it
 * (tick1.mp3, tick2.mp3, timerbeep.mp3), read through soundFile.
 */
public class QtLabstoryResource {

	/**
	 * A file holding the named sound resource. The sound is copied out, since a resource inside
	 * an archive, or in a folder whose path has a space, has no file path of its own.
	 */
	public static String soundFile(String name) {
		// A name without a leading slash, such as tick1.mp3, is looked up in this class's package;
		// the stream is closed when the block ends.
		try (InputStream is = QtLabstoryResource.class.getResourceAsStream(name)) {
			// The name is used as the suffix, so the temporary file keeps its extension, e.g.
			// tick1.mp3 gives a name like sound123tick1.mp3. Each call makes a new file.
			File f = File.createTempFile("sound", name);
			// The copy is removed only when the JVM exits normally.
			f.deleteOnExit();
			// createTempFile has already made an empty file at this path, so without
			// REPLACE_EXISTING the copy would fail with FileAlreadyExistsException.
			Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return f.getPath();
		} catch (IOException e) {
			// I/O failures are rethrown unchecked, so callers need no throws clause but receive a
			// RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Qt allows a QPixmap only once a QApplication exists, and every field below calls this during
	 * class initialisation, so this class must first be loaded after the application object has
	 * been created.
	 */
	private static QPixmap blank() {
		return new QPixmap(16, 16);
	}

	/** Icon of the program windows */
	private static final QPixmap windowIcon = blank();

	/**
	 * Each field holds one pixmap object for the whole program; final fixes the reference, not the
	 * image content.
	 */
	public static final QPixmap attach = blank();
	public static final QPixmap authorAdd = blank();
	public static final QPixmap barcode = blank();
	public static final QPixmap calendar = blank();
	public static final QPixmap citation = blank();
	public static final QPixmap docConflict = blank();
	public static final QPixmap docModified = blank();
	public static final QPixmap docStoredCompleteLocal = blank();
	public static final QPixmap docStoredCompleteRemote = blank();
	public static final QPixmap docStoredPartialLocal = blank();
	public static final QPixmap docStoredPartialRemote = blank();
	public static final QPixmap download = blank();
	public static final QPixmap duration = blank();
	public static final QPixmap imgCopy = blank();
	public static final QPixmap imgCut = blank();
	public static final QPixmap imgFormatBold = blank();
	public static final QPixmap imgFormatItalics = blank();
	public static final QPixmap imgFormatOL = blank();
	public static final QPixmap imgFormatSubscript = blank();
	public static final QPixmap imgFormatSuperscript = blank();
	public static final QPixmap imgFormatUL = blank();
	public static final QPixmap imgLabelDesign = blank();
	public static final QPixmap imgNewDocument = blank();
	public static final QPixmap imgNewDocumentFromTemplate = blank();
	public static final QPixmap imgPaste = blank();
	public static final QPixmap imgQR = blank();
	public static final QPixmap imgTableAdd = blank();
	public static final QPixmap imgTableCrossref = blank();
	public static final QPixmap imgTableExport = blank();
	public static final QPixmap imgTableImport = blank();
	public static final QPixmap imgTableInsertColumn = blank();
	public static final QPixmap imgTableInsertRow = blank();
	public static final QPixmap imgTableRemove = blank();
	public static final QPixmap imgTableRemoveColumn = blank();
	public static final QPixmap imgTableRemoveRow = blank();
	public static final QPixmap manualcount = blank();
	public static final QPixmap mapcoord = blank();
	public static final QPixmap mediaPlay = blank();
	public static final QPixmap mediaRewind = blank();
	public static final QPixmap mediaStop = blank();
	public static final QPixmap moveDown = blank();
	public static final QPixmap moveUp = blank();
	public static final QPixmap notificationNew = blank();
	public static final QPixmap obLimsRecordDelete = blank();
	public static final QPixmap obLimsRecordInsert = blank();
	public static final QPixmap obLimsTable = blank();
	public static final QPixmap obSignature = blank();
	public static final QPixmap print = blank();
	public static final QPixmap refresh = blank();
	public static final QPixmap remove = blank();
	public static final QPixmap roleAdd = blank();
	public static final QPixmap roleDelete = blank();
	public static final QPixmap roleGroup = blank();
	public static final QPixmap save = blank();
	public static final QPixmap search = blank();
	public static final QPixmap updownload = blank();
	public static final QPixmap upload = blank();
	public static final QPixmap vcsCommit = blank();
	public static final QPixmap vcsMerge = blank();
	public static final QPixmap obText = blank();
	public static final QPixmap obTable = blank();
	public static final QPixmap obImage = blank();
	public static final QPixmap obChemSketch = blank();
	public static final QPixmap obScript = blank();
	public static final QPixmap obSound = blank();
	public static final QPixmap obVideo = blank();

	/**
	 * Give a window the program icon
	 */
	public static void setWindowIcon(QWidget w) {
		// A new QIcon is built on each call from the same program pixmap.
		w.setWindowIcon(new QIcon(windowIcon));
	}
}
