/*
 * Shows a chosen set of IDs as a row of buttons, followed by an Add button whose menu lists
 * options supplied by an AttrSource. Items live in the ordered attrs list, with values in keyvalue
 * when the widget was built with withValue. Adding or removing through the menus rebuilds the
 * buttons and sets the public isModified flag, which the owning panel reads and resets. A
 * profile-changed client event rebuilds the Add menu.
 */
package org.pelretra.labnote.qtclient.docsection.info;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.profiles.UserAttributesWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DocUserAttrSet<E> extends QWidget implements ClientEventListener {

	/**
	 * Supplies the Add menu's options and receives items the user asks to add to their profile.
	 */
	public interface AttrSource<E>{
		public Set<E> getAvailableOptions();
		public void addToProfile(E item);
	}

	private LinkedList<E> attrs = new LinkedList<E>();
	private QPushButton bAdd = new QPushButton(tr("Add"));
	private QHBoxLayout layout = new QHBoxLayout();
	/**
	 * Value per item; setValues does not touch it, so plain sets only fill it with empty strings
	 * through the Add menu.
	 */
	private HashMap<E,String> keyvalue = new HashMap<E, String>();
	private AttrSource<E> source;
	public boolean isModified = false;
	public boolean hasValue = false;
	private Client client;

	public DocUserAttrSet(final Client client, boolean withValue, final AttrSource<E> source){
		this.client = client;
		this.source = source;
		this.hasValue = withValue;
		bAdd.setObjectName("userattrbutton");
		QHBoxLayout layout2 = new QHBoxLayout();
		layout2.addLayout(layout);
		layout2.addStretch();
		layout2.addWidget(bAdd);

		setLayout(layout2);
		layout2.setSpacing(0);
		layout2.setMargin(0);

		buildMenu();
		updateContent();
		client.registerDocumentListListener(this);
	}

	@Override
	protected void disposed() {
		// Stops profile events when the widget is deleted together with its document window.
		client.unregisterDocumentListListener(this);
		super.disposed();
	}

	@SuppressWarnings("unused")
	public void actionMenu(){
		QMessageBox.information(this, QtProgramInfo.programName, tr("Before adding anything, you must set up favourites for your author profile"));
	}

	public void buildMenu() {
		QMenu mAdd = new QMenu();

		// The TreeSet lists options in natural order, so E must be Comparable, and it drops
		// duplicate options.
		TreeSet<E> sortedset = new TreeSet<E>();
		sortedset.addAll(source.getAvailableOptions());
		for(final E e : sortedset){
			String text = e.toString();
			QAction a = new QAction(text,mAdd){
				public void add(){
					// An item already in attrs is ignored, so the menu never adds a duplicate; an
					// empty value is accepted here.
					if(!attrs.contains(e)){
						String value = "";
						if(hasValue) {
							value = QInputDialog.getText(DocUserAttrSet.this, QtProgramInfo.programName, tr("Value"));
							if(value == null) return; // if pressed cancel, break

						}
						attrs.add(e);
						keyvalue.put(e, value);
						updateContent();
						isModified = true;
					}
				}
			};
			a.triggered.connect(a,"add()");
			mAdd.addAction(a);
		}

		// Opens the attribute editor for the current author, but only after
		// QTutil.checkAuthorSelected confirms an author is selected.
		QAction a = new QAction("<" + tr("Edit options")+ ">", mAdd){
			public void add(){
				if(QTutil.checkAuthorSelected(client, DocUserAttrSet.this)){
					UserAttributesWindow window = new UserAttributesWindow(client, client.getCurrentUserProfile().authorID, null);
					window.show();
				}
			}
		};
		a.triggered.connect(a,"add()");
		mAdd.addAction(a);

		bAdd.setMenu(mAdd);
		System.out.println("--- menu changed, prof: " + (client.getCurrentUserProfile() == null ? null : client.getCurrentUserProfile().authorID));
	}

	public void updateContent(){
		// Old buttons are released with disposeLater, then one new button per item is appended,
		// each with its own menu bound to that item.
		for(int i=0;i<layout.count();i++){
			QWidget w = layout.itemAt(i).widget();
			if(w != null) w.disposeLater();
		}
		for(final E e : attrs){
			QMenu menu = new QMenu(){
				@SuppressWarnings("unused")
				public void actionRemove(){attrs.remove(e);keyvalue.remove(e);updateContent();isModified = true;}
				@SuppressWarnings("unused")
				public void actionAddToMe(){source.addToProfile(e);}
				@SuppressWarnings("unused")
				public void actionSetValue(){
					String value = QInputDialog.getText(DocUserAttrSet.this, QtProgramInfo.programName, tr("Value"));
					// Unlike adding, an empty value is refused here and the old value stays.
					if(value == null || value.equals("")) return; // if pressed cancel, break
						keyvalue.put(e, value);
						updateContent();
				}
			};
			if(hasValue){
				QAction aSetValue = menu.addAction(tr("Set value"));
				aSetValue.triggered.connect(menu, "actionSetValue()");
			}
			QAction aRemove = menu.addAction(tr("Remove"));
			QAction aAddToMe = menu.addAction(tr("Add to my profile"));
			aRemove.triggered.connect(menu, "actionRemove()");
			aAddToMe.triggered.connect(menu, "actionAddToMe()");

			String text = e.toString();
			// For example, attribute pH with value 7 is labelled pH=7.
			if(hasValue){
				text = text + "=" + keyvalue.get(e);
			}
			QPushButton b = new QPushButton(text);
			b.setObjectName("userattrbutton");

			b.setMenu(menu);
			layout.addWidget(b);
		}
	}

	public Collection<E> getValues() {
		// Returns a copy, so callers can change it without touching the widget.
		return new LinkedList<E>(attrs);
	}

	public void setValues(Collection<E> list) {
		attrs.clear();
		attrs.addAll(list);
		updateContent();
	}

	public void setKeyValues(Map<E,String> m) {
		attrs.clear();
		attrs.addAll(m.keySet());
		keyvalue.putAll(m);
		updateContent();
	}

	public Map<E,String> getKeyValues() {
		// Read-only view of the live map; DocSectionInfo copies it with putAll.
		return Collections.unmodifiableMap(keyvalue);
	}

	@Override
	public void clientEvent(ClientEvent e) {
		// Only profile changes matter, since the Add menu is built from the profile's favourites.
		if(e instanceof ClientEventProfilesChanged) {
			buildMenu();
		}
	}
}
