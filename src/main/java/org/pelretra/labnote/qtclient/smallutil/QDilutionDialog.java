/*
 * A dilution calculator for C1·V1 = C2·V2: the user fills any three of the four fields, and
 * actionCalc solves for the blank one and marks it with a yellow background. That background also
 * serves as the marker of a computed value. On the next calculation, marked fields are emptied
 * first, so a different field can become the unknown. Any text change resets a field's style
 * through the textChanged handlers, which turns it back into an input.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QDoubleValidator;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class QDilutionDialog extends QDialog{

	private QPushButton bCalc=new QPushButton(tr("Calculate"));
	private QPushButton bClose=new QPushButton(tr("Close"));
	
	
	
	private QLineEdit tfConc1=new QLineEdit();
	private QLineEdit tfConc2=new QLineEdit();
	private QLineEdit tfVol1=new QLineEdit();
	private QLineEdit tfVol2=new QLineEdit();

	
	

	
	
	
	/**
	 * Fires on every text change, programmatic ones included, which is why setValue has to apply
	 * the highlight after setting the text.
	 */
	public void actionClearConc1(){
		tfConc1.setStyleSheet("");
	}

	public void actionClearConc2(){
		tfConc2.setStyleSheet("");
	}

	public void actionClearVol1(){
		tfVol1.setStyleSheet("");
	}

	public void actionClearVol2(){
		tfVol2.setStyleSheet("");
	}
	
	
	
	public QDilutionDialog(){
		bClose.clicked.connect(this, "actionOK()");
		bCalc.setDefault(true);
		
		
		// The validators restrict typing, but intermediate text such as a lone minus sign can
		// still reach parseDouble, which then yields NaN.
		tfConc1.setValidator(new QDoubleValidator());
		tfConc2.setValidator(new QDoubleValidator());
		tfVol1.setValidator(new QDoubleValidator());
		tfVol2.setValidator(new QDoubleValidator());
		tfConc1.textChanged.connect(this, "actionClearConc1()");
		tfConc2.textChanged.connect(this, "actionClearConc2()");
		tfVol1.textChanged.connect(this, "actionClearVol1()");
		tfVol2.textChanged.connect(this, "actionClearVol2()");
		
		QWidget l1=QTutil.withinTitledFrame(tr("Dilution 1"), QTutil.layoutVertical(
				QTutil.withLabel(tr("Concentration"), tfConc1),
				QTutil.withLabel(tr("Volume"), tfVol1)
		));
		QWidget l2=QTutil.withinTitledFrame(tr("Dilution 2"), QTutil.layoutVertical(
				QTutil.withLabel(tr("Concentration"), tfConc2),
				QTutil.withLabel(tr("Volume"), tfVol2)
		));

		QHBoxLayout layoutRow1=new QHBoxLayout();
		layoutRow1.addWidget(l1);
		layoutRow1.addWidget(l2);

		QHBoxLayout layoutRow2=new QHBoxLayout();
		layoutRow2.addWidget(bClose);
		layoutRow2.addWidget(bCalc);
		
		
		
		QVBoxLayout hlayout=new QVBoxLayout();
		hlayout.addLayout(layoutRow1);
		hlayout.addStretch();
		hlayout.addLayout(layoutRow2);
		
		tfVol1.returnPressed.connect(this,"actionCalc()");
		tfVol2.returnPressed.connect(this,"actionCalc()");
		tfConc1.returnPressed.connect(this,"actionCalc()");
		tfConc2.returnPressed.connect(this,"actionCalc()");
		bCalc.clicked.connect(this,"actionCalc()");
		
		
		setLayout(hlayout);
		QtLabstoryResource.setWindowIcon(this);
		setWindowTitle(tr("Dilution converter"));
		show();
	}
	
	

	/**
	 * Returns null for an empty field and NaN for text Double.parseDouble rejects, so a bad entry
	 * yields NaN in the result instead of an exception.
	 */
	private Double parseDouble(QLineEdit e){
		String s=e.text();
		if(s.equals(""))
			return null;
		try{
			return Double.parseDouble(s);
		}catch(NumberFormatException ex){
			return Double.NaN;
		}
	}
	
	
	
	/**
	 * Used both to highlight and to recognise computed fields by exact string comparison, so every
	 * use must stay identical.
	 */
	private String ss="background-color: yellow;";
	
	/**
	 * The text must be set before the style: setText triggers the textChanged handler, which
	 * clears the style sheet.
	 */
	private void setValue(QLineEdit e, double v){
		e.setText(""+v);
		e.setStyleSheet(ss);
	}
	
	
	/**
	 * Only one blank field is solved; with none or with two or more blanks, nothing happens.
	 * Example: C1=10, V1=2, C2=4, V2 blank gives V2 = 10*2/4 = 5.0, shown in yellow. A zero
	 * divisor follows Java double rules and yields Infinity or NaN.
	 */
	public void actionCalc(){
		if(tfVol1.styleSheet().equals(ss))
			tfVol1.setText("");
		if(tfVol2.styleSheet().equals(ss))
			tfVol2.setText("");
		if(tfConc1.styleSheet().equals(ss))
			tfConc1.setText("");
		if(tfConc2.styleSheet().equals(ss))
			tfConc2.setText("");
		
		
		/*
		 * Check if we have enough input data
		 */
		int count=0;
		if(tfVol1.text().equals(""))
			count++;
		if(tfVol2.text().equals(""))
			count++;
		if(tfConc1.text().equals(""))
			count++;
		if(tfConc2.text().equals(""))
			count++;
		
		if(count==1){
			// Exactly one of these four is null, the blank one, and it is never unboxed, because
			// only its own branch runs. Once that branch fills the field, the later emptiness
			// checks fail.
			Double vol1=parseDouble(tfVol1);
			Double vol2=parseDouble(tfVol2);
			Double conc1=parseDouble(tfConc1);
			Double conc2=parseDouble(tfConc2);

			if(tfVol1.text().equals("")){
				vol1=(conc2*vol2)/conc1;
				setValue(tfVol1, vol1);
			}
			
			if(tfVol2.text().equals("")){
				vol2=(conc1*vol1)/conc2;
				setValue(tfVol2, vol2);
			}
			
			if(tfConc1.text().equals("")){
				conc1=(conc2*vol2)/vol1;
				setValue(tfConc1, conc1);
			}

			if(tfConc2.text().equals("")){
				conc2=(conc1*vol1)/vol2;
				setValue(tfConc2, conc2);
			}
			
			
		}
		
	}
	
	
	public void actionOK(){
		close();
	}
	
	/**
	 * exec blocks until the dialog closes; the Close button reaches actionOK, which only closes,
	 * and no result is returned.
	 */
	public static void runDialog(){
		QDilutionDialog w=new QDilutionDialog();
		w.exec();
	}
	

	
	/**
	 * Standalone entry point: initializes Qt, runs the dialog and then enters the application
	 * event loop through QTutil.
	 */
	public static void main(String[] args){
		QApplication.initialize(args);
		QDilutionDialog.runDialog();
		QTutil.execStaticQApplication();
	}
	

	
	
}
