package org.pelretra.labnote.qtclient.lims.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.pelretra.labnote.client.lims.objects.LimsLabelDatasource;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Renders labels of a LimsLabelDesign, one per record of a datasource, and prints them on a Zebra
 * label printer. A label holds the QR code of the record reference and the formatted text lines.
 */
public class PrintGenericLabelQt
{
	/**
	 * Label printers print 203 dpi, which is 8 dots per mm.
	 */
	private static final int dotsPerMM=8;

	private static String tr(String s)
	{
		return QCoreApplication.translate("labstory", s);
	}

	/**
	 * Renders the next record of the datasource. The cursor starts before the first record, so
	 * every call moves it on by one first. Returns null when there is no record left.
	 */
	public static QPixmap generate(LimsLabelDesign design, LimsLabelDatasource src)
	{
		if(!src.nextRecord())
			return null;
		
		int width=design.width*dotsPerMM;
		int height=design.height*dotsPerMM;
		int marginH=design.horizontalMargin*dotsPerMM;
		int marginV=design.verticalMargin*dotsPerMM;
		
		QPixmap pm=new QPixmap(width,height);
		pm.fill(new QColor(255, 255, 255, 255));
		QPainter p=new QPainter(pm);
		
		// Font sizes are points on the printer; the pixmap is painted at screen resolution (96 dpi).
		QFont font=new QFont("Sans");
		font.setPointSizeF(design.fontSize*dotsPerMM*25.4/96);
		p.setFont(font);
		int lineHeight=(int)Math.ceil(design.fontSize*dotsPerMM*25.4/72*1.2);

		// The barcode size is a percentage of the room left between the margins: of the height
		// for horizontal labels (code left of the text), of the width for vertical ones (code
		// above the text).
		int room=design.isHorizontal ? height-2*marginV : width-2*marginH;
		int qrSize=Math.max(0, Math.min(room*design.barcodeSize/100, Math.min(width-2*marginH, height-2*marginV)));
		
		int textX=marginH;
		int textY=marginV;
		LimsRecordReference recRef=src.getRecRef();
		if(recRef!=null && qrSize>0)
		{
			QPixmap qr=makeQR(new RecordRefQR(src.getTableRef(), recRef).formatRecRef(false), qrSize);
			if(qr!=null)
			{
				p.drawPixmap(marginH, marginV, qr);
				// The code may come out larger than asked for when it needs more modules.
				if(design.isHorizontal)
					textX+=qr.width()+dotsPerMM;
				else
					textY+=qr.height()+dotsPerMM;
			}
		}
		
		for(int i=0;i<design.lineCount();i++)
			p.drawText(textX, textY+(i+1)*lineHeight, design.formatLine(i, src));
		p.end();
		return pm;
	}

	/**
	 * Square QR code of the text, or null if it cannot be made.
	 */
	private static QPixmap makeQR(String text, int size)
	{
		try
		{
			BitMatrix matrix=new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(matrix, "PNG", bos);
			QPixmap pm=new QPixmap();
			if(pm.loadFromData(bos.toByteArray()))
				return pm;
		} catch (WriterException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks for a printer and prints a label for every record of the datasource. The parallel
	 * copies of the design are labels side by side on the media, so each printed row holds that
	 * many consecutive records. Errors are shown to the user; a cancelled printer choice prints
	 * nothing.
	 */
	public static void tryPrint(LimsLabelDesign design, LimsLabelDatasource src)
	{
		Connection con=ZebraChooseLabelPrinterDialog.runDialog();
		if(con==null)
			return;
		
		int copies=Math.max(1, design.parallelCopies);
		int labelWidth=design.width*dotsPerMM;
		try
		{
			con.open();
			ZebraPrinter printer=ZebraPrinterFactory.getInstance(con);
			for(QPixmap label=generate(design, src);label!=null;)
			{
				QPixmap row=new QPixmap(labelWidth*copies, label.height());
				row.fill(new QColor(255, 255, 255, 255));
				QPainter p=new QPainter(row);
				for(int i=0;i<copies && label!=null;i++)
				{
					p.drawPixmap(i*labelWidth, 0, label);
					label=generate(design, src);
				}
				p.end();

				File f=File.createTempFile("label", ".png");
				try
				{
					row.save(f.getAbsolutePath(), "PNG");
					printer.printImage(ZebraImageFactory.getImage(f.getAbsolutePath()), 0, 0, row.width(), row.height(), false);
				} finally
				{
					f.delete();
				}
			}
		} catch (ConnectionException e)
		{
			QTutil.printError(null, tr("Error printing labels")+": "+e.getMessage());
		} catch (ZebraPrinterLanguageUnknownException e)
		{
			QTutil.printError(null, tr("Error printing labels")+": "+tr("Unknown printer language"));
		} catch (IOException e)
		{
			QTutil.printError(null, tr("Error printing labels")+": "+e.getMessage());
		} finally
		{
			try
			{
				con.close();
			} catch (ConnectionException e)
			{
			}
		}
	}
}
