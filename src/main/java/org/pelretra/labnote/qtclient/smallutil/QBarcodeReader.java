/*
 * A modal dialog that obtains a barcode's text, either typed into the line edit or decoded from a
 * picked image file. The file path runs File to ImageIO BufferedImage, then to a luminance source,
 * then to a hybrid-binarized bitmap, and finally to MultiFormatReader. The decoded text lands in
 * the same field, where the user can still edit it before confirming. runDialog blocks on exec and
 * returns the field's text only when OK was pressed and the field is not empty; otherwise it
 * returns null.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class QBarcodeReader extends QDialog{
	private QLineEdit tfCode=new QLineEdit();
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bFromFile=new QPushButton(tr("Read image file"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	
	/**
	 * Set only by actionOK; Cancel or closing the window leaves it false, so runDialog returns
	 * null.
	 */
	private boolean wasOK=false;

	
	public QBarcodeReader(){
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bOK);
		blayout.addWidget(bFromFile);
		blayout.addStretch();
		blayout.addWidget(bCancel);
		
		bOK.setDefault(true);
		
		
		QVBoxLayout layout=new QVBoxLayout();
		layout.addWidget(tfCode);
		layout.addLayout(blayout);


		bFromFile.clicked.connect(this,"actionFromFile()");

		bOK.clicked.connect(this,"actionOK()");
		bCancel.clicked.connect(this,"actionCancel()");
		
		setLayout(layout);
		setWindowTitle(tr("Read barcode"));
	}
	
	
	/**
	 * The extension list only builds the file dialog's filter; whether a file can really be read
	 * is decided by ImageIO.
	 */
	public void actionFromFile(){
		List<String> formats=new LinkedList<String>();
		formats.add("jpeg");
		formats.add("jpg");
		formats.add("png");
		formats.add("bmp");


	    String dir="";
		String fileName=QFileDialog.getOpenFileName(this, tr("Select file to upload"), dir, QTutil.buildFileDialogSupportedFormatsFilter(tr("Images"), formats));
		
		// QFileDialog returns an empty string when the user cancels, so no decode is attempted
		// then.
		if(!fileName.equals("")){
  		    try {
				getDecodeText(new File(fileName));
  		    } catch (IOException e) {
  		    	QTutil.printError(this, tr("Error reading file"));
  		    	e.printStackTrace();
  		    }
		}
	}

	
	public static String runDialog(){
		QBarcodeReader r=new QBarcodeReader();
		r.exec();
		
		// An OK press with an empty field is treated the same as Cancel: both return null.
		if(!r.wasOK || r.tfCode.text().equals(""))
			return null;
		return r.tfCode.text();
	}
	
	

	
	
	/**
	 * On a ReaderException, for example when no barcode is found, the field keeps its previous
	 * text and an error is shown.
	 */
	public void getDecodeText(BufferedImage image){
		LuminanceSource source =
			new BufferedImageLuminanceSource(image);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			MultiFormatReader m=new MultiFormatReader();
			Result result = m.decode(bitmap);
			tfCode.setText(""+result.getText());
		} catch (ReaderException re) {
			QTutil.printError(this, tr("Could not decode image"));
		}
	}
	

	/**
	 * ImageIO.read returns null when no registered reader accepts the file; turning that into an
	 * IOException lets actionFromFile report it like any other read error.
	 */
	public void getDecodeText(File file) throws IOException{
		BufferedImage image=ImageIO.read(file);
		if(image==null)
			throw new IOException("Unsupported or unreadable image: "+file);
		getDecodeText(image);
	}
	
	
	
	public void actionOK(){
		wasOK=true;
		close();	
		
	}
	
	
	public void actionCancel(){
		close();
	}

	


	

	public static void main(String[] args){
	}	
	
	
}
