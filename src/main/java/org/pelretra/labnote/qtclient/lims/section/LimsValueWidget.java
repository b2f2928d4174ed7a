/*
 * Builds a one-row editor for a single LIMS attribute value and picks the input control from the
 * runtime class of the given value. Integer, decimal and text values get a line edit, time values
 * get a date-time editor with a calendar popup, boolean values get a check box, and a null or
 * other value gets a label. Each editable control is wired to an anonymous listener whose change()
 * turns the control's state back into a value, hands it to the subclass through setValue, and then
 * calls editEvent. When a foreign key is given and the widget is editable, a "..." button opens
 * the referenced-value dialog and writes the chosen value back into the control. Subclasses supply
 * the three abstract callbacks.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.core.QDateTime;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDateTimeEdit;
import com.trolltech.qt.gui.QDoubleValidator;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIntValidator;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QWidget;

import java.math.BigDecimal;
import java.util.Collection;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

/**
 * A widget that is initialised from a LimsAttributeValue and produces a LimsAttributeValue
 * @see LimsAttributeValue
 */
public abstract class LimsValueWidget extends QWidget{

    /**
     * Kind of the value the widget was built from, or null when it was built from null; only the
     * constructor sets it.
     */
    public LimsAttributeType getType() {
        return type;
    }

    /**
     * Holds the anonymous object whose change() method is connected by name to the control's
     * signal, so the widget keeps that object referenced.
     */
    private Object listener;

    private LimsAttributeType type;
    
    // Editor, optionally augmented
    private QPushButton bChooseItem=null;

    /**
     * Control chosen in the constructor; it is also the focus proxy, and actionChooseItem writes a
     * picked value back into it.
     */
    private QWidget editor;

    private LimsAttributeID thisName;
    private LimsForeignKey foreignKey;
    private LimsTableManager limsManager;
    
	public LimsValueWidget(LimsTableManager limsManager, LimsAttributeValue thisValue, LimsAttributeDeclaration attrDecl, boolean readOnly, LimsAttributeID thisName, LimsForeignKey foreignKey) {
		// The declaration's description becomes the tooltip text, or an empty string when there is
		// no declaration.
		this(limsManager,thisValue,attrDecl==null?"":attrDecl.description,readOnly,thisName,foreignKey);
	}
	
	public LimsValueWidget(LimsTableManager limsManager, LimsAttributeValue thisValue, String description, boolean readOnly, LimsAttributeID thisName, LimsForeignKey foreignKey) {

	    this.thisName=thisName;
	    this.foreignKey=foreignKey;
	    this.limsManager = limsManager;
	    
	    if(thisValue==null) {
	        type = null;
	    }else {
	        type = thisValue.getType();
	    }
	    
	    // With a foreign key the value must come from the referenced table, so the typed control
	    // is made read-only and only the chooser button changes it; a widget that is already
	    // read-only gets no button.
	    if(foreignKey!=null && !readOnly) {
	        bChooseItem = new QPushButton("...");
	        bChooseItem.clicked.connect(this, "actionChooseItem()");
	        readOnly = true;
	    }
        
		if (thisValue==null) {
		    editor=new QLabel("N/A");		    
		}else if (thisValue instanceof LimsAttributeValueInteger) {
		    
			final LimsAttributeValueInteger castValue = (LimsAttributeValueInteger)thisValue;
			final QLineEdit tfEdit = new QLineEdit();
			tfEdit.setValidator(new QIntValidator());
			// Concatenation writes the number in decimal, so 42 becomes "42", which change()
			// parses back.
			tfEdit.setText(""+castValue.getValue());
			tfEdit.setToolTip(description);

			listener = new Object() {
				@SuppressWarnings("unused")
				public void change() {
					String s=tfEdit.text();
					// An emptied field keeps the last value that was set, but editEvent is still
					// called.
					if(!s.equals("")) {
						try {
							setValue(new LimsAttributeValueInteger(Integer.parseInt(s)));
						} catch(NumberFormatException e) {
							// Intermediate text such as a lone minus sign sets no new value.
						}
					}
					editEvent();
				}
			};
			
			// textChanged also fires on programmatic setText, such as the one in actionChooseItem.
			tfEdit.textChanged.connect(listener,"change()");
			tfEdit.returnPressed.connect(this, "enterEvent()");
			tfEdit.setReadOnly(readOnly);
			editor = tfEdit;
		}else if (thisValue instanceof LimsAttributeValueDecimal) {
			final LimsAttributeValueDecimal castValue = (LimsAttributeValueDecimal)thisValue;
			final QLineEdit tfEdit = new QLineEdit();
			tfEdit.setValidator(new QDoubleValidator());
			tfEdit.setText(""+castValue.getValue());
			tfEdit.setToolTip(description);

			listener = new Object() {
				@SuppressWarnings("unused")
				public void change() {
					String s=tfEdit.text();
					if(!s.equals("")) {
						try {
							// BigDecimal keeps the typed digits exactly, so "1.50" keeps scale 2
							// instead of being rounded through a double.
							setValue(new LimsAttributeValueDecimal(new BigDecimal(s)));
						} catch(NumberFormatException e) {
							// Intermediate or unparsable text sets no new value.
						}
					}
					editEvent();
				}
			};
			
			tfEdit.textChanged.connect(listener,"change()");
			tfEdit.returnPressed.connect(this, "enterEvent()");
			tfEdit.setReadOnly(readOnly);
			editor = tfEdit;
		}else if (thisValue instanceof LimsAttributeValueText) {
		    final LimsAttributeValueText castValue = (LimsAttributeValueText)thisValue;
		    final QLineEdit tfEdit = new QLineEdit();
		    tfEdit.setText(castValue.getValue());
		    tfEdit.setToolTip(description);

		    listener = new Object() {
		        @SuppressWarnings("unused")
		        public void change() {
		            // Text needs no parsing, so every change sets a new value, including an empty
		            // field.
		            setValue(new LimsAttributeValueText(tfEdit.text()));
		            editEvent();
		        }
		    };

		    tfEdit.textChanged.connect(listener,"change()");
		    tfEdit.returnPressed.connect(this, "enterEvent()");
		    tfEdit.setReadOnly(readOnly);
		    editor = tfEdit;
		}else if (thisValue instanceof LimsAttributeValueTime) {
			final QDateTimeEdit timeedit = new QDateTimeEdit();
			final LimsAttributeValueTime castValue = (LimsAttributeValueTime)thisValue;

			QDateTime dt=new QDateTime();
			// Time values are milliseconds since the epoch, the same unit that change() writes
			// back.
			dt.setMSecsSinceEpoch(castValue.getValue());
			timeedit.setDateTime(dt);

			listener = new Object() {
				@SuppressWarnings("unused")
				public void change() {
					long val=timeedit.dateTime().toMSecsSinceEpoch();
					setValue(new LimsAttributeValueTime(val));
					editEvent();
					// A date-time change counts as complete, so enterEvent follows at once instead
					// of waiting for Return.
					enterEvent();
				}
			};

			timeedit.setCalendarPopup(true);
			timeedit.setToolTip(description);
			timeedit.dateTimeChanged.connect(listener,"change()");
			timeedit.setReadOnly(readOnly);
			editor = timeedit;
		}else if (thisValue instanceof LimsAttributeValueBoolean) {
			final LimsAttributeValueBoolean castValue = (LimsAttributeValueBoolean)thisValue;

			final QCheckBox cb=new QCheckBox();
			cb.setChecked(castValue.getValue());
			cb.setToolTip(description);
			listener = new Object() {
				@SuppressWarnings("unused")
				public void change() {
					setValue(new LimsAttributeValueBoolean(cb.isChecked()));
					editEvent();
					enterEvent();
				}
			};
			cb.stateChanged.connect(listener,"change()");
			System.out.println("-----readonly "+readOnly);
			// A check box has no read-only mode, so it is disabled instead.
			cb.setEnabled(!readOnly);
			editor = cb;
			
		}else {
		    editor=new QLabel(tr("Unsupported type"));
		    editor.setToolTip(description);
		    
		}
		
		// The control expands horizontally but keeps a fixed height, so the row stays one control
		// high beside the optional button.
		editor.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Fixed);
		setFocusProxy(editor);

		{
		QHBoxLayout layout=new QHBoxLayout();
		layout.addWidget(editor);		
		if(bChooseItem!=null)layout.addWidget(bChooseItem);

		// Zero margin and spacing make the control and the button look like a single field.
		layout.setMargin(0);
		layout.setSpacing(0);
		setLayout(layout);
		}
	}

    /**
     * Called after every change that a listener handles, including parse failures in the numeric
     * fields.
     */
    public abstract void editEvent();
	public abstract void setValue(LimsAttributeValue value);
	/**
	 * Called when Return is pressed in a line edit, and after every time or boolean change.
	 */
	public abstract void enterEvent();
	
    public void actionChooseItem() {

        // A null result means the dialog gave no selection; otherwise only the first value of the
        // collection is used.
        Collection<LimsAttributeValue> vals = DialogSelectReferencedValue.openDialog(limsManager, foreignKey, thisName);
        
        if(vals!=null) {
            LimsAttributeValue v = vals.iterator().next();
            setValue(v);
            // Setting the text fires textChanged, so the line-edit listener parses the text again,
            // calls setValue a second time and calls editEvent.
            if(editor instanceof QLineEdit) {
                QLineEdit e = (QLineEdit)editor;
                e.setText(v.toString());
            }else if(editor instanceof QDateTimeEdit) {
                QDateTimeEdit e = (QDateTimeEdit)editor;
                QDateTime dt=new QDateTime();
                // The casts expect the picked value to be of the same kind as the control built in
                // the constructor.
                dt.setMSecsSinceEpoch(((LimsAttributeValueTime)v).getValue());
                e.setDateTime(dt);                
            }else if(editor instanceof QCheckBox) {
                QCheckBox e = (QCheckBox)editor;
                e.setChecked(((LimsAttributeValueBoolean)v).getValue());
            }
        }
    }
}
