package org.pelretra.labnote.qtclient.lims;


import static org.pelretra.labnote.qtclient.lims.LimsQt.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.objects.*;
import org.pelretra.labnote.client.lims.types.*;
import org.pelretra.labnote.qtclient.MainWindow;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.lims.contentView.LimsContentWindow;
import org.pelretra.labnote.qtclient.lims.section.DocSectionLimsInsertRecords;
import org.pelretra.labnote.qtclient.lims.section.decl.DocSectionLimsTableDeclaration;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.trolltech.qt.gui.*;

/**
 * A label design made in the designer of a declaration section, printed from an insert
 * section to the Zebra stand-in (no printer), and a record's QR code read back from an image file
 * in the LIMS overview.
 */
public class LimsLabelTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Client client;

	@BeforeClass
	public static void startClient() throws Exception {
		client = start(tmp.newFolder("client"));
	}

	@Test
	public void designPrintAndScanLabels() throws Exception {
		DocumentObjectLimsTableDeclaration d = decl(null, "strain", "name", LimsAttributeTypeText.getInstance());
		DocumentWindow w = window(client, "Strains", d);
		DocSectionLimsTableDeclaration decl = (DocSectionLimsTableDeclaration) section(w, 0);
		final LimsTableReference strain = ref(w.getDocument(), "strain");
		final QPixmap[] preview = new QPixmap[1];
		answer("OK", dia -> {
			((QLineEdit) get(dia, "tfName")).setText("small");
			QLineEdit line = get(((java.util.List<?>) get(dia, "listAttrRows")).get(0), "tfline");
			line.setText("Strain %name%");
			line.textEdited.emit(line.text());
			preview[0] = get(get(dia, "labelPreview"), "pixmap");
		});
		trigger(find(decl, QPushButton.class, "Create...").menu(), "Label design");
		// 40 x 12 mm at 8 dots per mm
		assertEquals(320, preview[0].width());
		assertEquals(96, preview[0].height());
		assertEquals("small", d.labelDesigns.get(0).name);
		assertEquals("Strain %name%", d.labelDesigns.get(0).lines.get(0));
		save(client, w);

		// print labels of an inserted strain: the printer dialog finds no USB printer and says so
		DocumentObjectLimsInsertRecords records = new DocumentObjectLimsInsertRecords();
		LimsTableRecord rec = record(strain, d, "name", "S1");
		records.records.add(rec);
		DocumentWindow w2 = window(client, "Records", records);
		DocSectionLimsInsertRecords ins = (DocSectionLimsInsertRecords) section(w2, 0);
		answer("OK", dia -> ((QComboBox) get(dia, "comboType")).setCurrentIndex(1));
		trigger(((QPushButton) get(ins, "bPrintAll")).menu(), "small");
		assertTrue(out().contains("Error: No USB printer selected"));
		save(client, w2);

		// the record's QR code, as on the label, read from an image file finds the record; the
		// reader finds no code in about one upright image in 60, so such an image is turned a little
		File png = tmp.newFile("qr.png");
		String text = new RecordRefQR(strain, rec.getRecordRef()).formatRecRef(false);
		BufferedImage qr = MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200));
		BufferedImage img = qr;
		for (double angle = 0.2; !readable(img); angle += 0.1) {
			img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 300, 300);
			g.rotate(angle, 150, 150);
			g.drawImage(qr, 50, 50, null);
			g.dispose();
		}
		ImageIO.write(img, "png", png);
		LimsOverviewPane pane = get(new MainWindow(client), "paneLims");
		answer("OK", dia -> find(dia, QPushButton.class, "Read image file").click());
		StandInAnswers.add(png.getPath());
		((QPushButton) get(pane, "bScanQR")).click();
		final QTableView table = get(get(window(LimsContentWindow.class), "viewTable"), "listTables");
		waitFor(() -> LimsOverviewTest.rows(table).equals("S1"));
	}

	/** Whether the reader the barcode dialog uses finds a code in the image */
	private static boolean readable(BufferedImage img) {
		try {
			new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img))));
			return true;
		} catch (NotFoundException e) {
			return false;
		}
	}

	/** The designer of a saved design is given the table, not the section's index */
	@Test
	public void labelDesignerGetsTheTable() throws Exception {
		DocumentObjectLimsTableDeclaration d = decl(null, "box");
		d.labelDesigns.add(new LimsLabelDesign());
		DocumentWindow w = window(client, "Boxes", d);
		final Object[] designed = new Object[1];
		StandInAnswers.add((StandInAnswers.DialogAction) dia -> designed[0] = get(dia, "tableRef"));
		find(section(w, 0), QPushButton.class, "Edit").click();
		assertEquals(ref(w.getDocument(), "box"), designed[0]);
	}
}
