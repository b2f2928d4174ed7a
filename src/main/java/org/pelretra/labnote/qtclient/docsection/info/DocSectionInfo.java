/*
 * Shows one document's metadata in a group box and lets the user edit its title, its template flag
 * and the groups, projects, tags and attributes attached to it. The constructor copies a
 * DocumentInfo into line edits and into four DocUserAttrSet widgets, whose option menus come from
 * the current user's profile favourites through the client. saveToObject writes the widget
 * contents back into that same DocumentInfo object. isModified and setNotModified track unsaved
 * edits, and the constructor clears them last so that loading the initial values does not count as
 * an edit.
 */
package org.pelretra.labnote.qtclient.docsection.info;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QSizePolicy;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DocSectionInfo extends QGroupBox {

	/**
	 * Non-short-circuit OR of this panel's title flag with the group and project widgets' own
	 * flags; DocUserAttrSet raises its flag when an item is added or removed through its menus.
	 */
	public boolean isModified(){
		return isModified | attrGroup.isModified | attrProjects.isModified;
	}

	// property members
	private DocumentInfo info;
	private QLineEdit fDocumentID = new QLineEdit();
	private QLineEdit fTitle = new QLineEdit();
	private QLineEdit fAuthor = new QLineEdit();
	private QLineEdit fDateCreate = new QLineEdit();

	private DocUserAttrSet<GroupID> attrGroup;
	private DocUserAttrSet<ProjectID> attrProjects;
	private DocUserAttrSet<TagID> attrTags;
	private DocUserAttrSet<AttributeID> attrAttr;
	private QCheckBox cbIsTemplate = new QCheckBox();
	private Client client;
	private boolean isModified = false;

	@SuppressWarnings("unused")
	public void textModified(){
		isModified = true;
	}

	public DocSectionInfo(final Client client, DocumentInfo info){
		setTitle("");

		this.info = info;
		this.client = client;

		// Connected before the title is filled in, so the setText below fires textChanged and sets
		// isModified; the setNotModified call at the end of the constructor undoes that.
		fTitle.textChanged.connect(this,"textModified()");

		// Each source copies the profile's favourites of one ID type into a new HashSet, or
		// returns an empty set when no profile is current, which leaves the Add menu with only its
		// edit-options entry. addToProfile adds the item as a favourite and stores the profile at
		// once.
		attrGroup = new DocUserAttrSet<GroupID>(client, false, new DocUserAttrSet.AttrSource<GroupID>(){
			public Set<GroupID> getAvailableOptions() {
				AuthorProfile ai = getAuthor();
				if(ai != null) return new HashSet<GroupID>(getAuthor().getFavourites(GroupID.class));
				else return new HashSet<GroupID>();
			}
			public void addToProfile(GroupID e) {
				AuthorProfile ai = getAuthor();
				if(ai != null){
					ai.addFavourite(e);
					storeProfile(ai);
				}
			}
		});
		attrProjects = new DocUserAttrSet<ProjectID>(client, false, new DocUserAttrSet.AttrSource<ProjectID>(){
			public Set<ProjectID> getAvailableOptions() {
				AuthorProfile ai = getAuthor();
				if(ai != null) return new HashSet<ProjectID>(ai.getFavourites(ProjectID.class));
				else return new HashSet<ProjectID>();
			}
			public void addToProfile(ProjectID e) {
				AuthorProfile ai = getAuthor();
				if(ai != null){
					ai.addFavourite(e);
					storeProfile(ai);
				}
			}
		});
		attrTags = new DocUserAttrSet<TagID>(client, false, new DocUserAttrSet.AttrSource<TagID>(){
			public Set<TagID> getAvailableOptions() {
				AuthorProfile ai = getAuthor();
				if(ai != null) return new HashSet<TagID>(ai.getFavourites(TagID.class));
				else return new HashSet<TagID>();
			}
			public void addToProfile(TagID e) {
				AuthorProfile ai = getAuthor();
				if(ai != null){
					ai.addFavourite(e);
					storeProfile(ai);
				}
			}
		});
		// Only the attributes widget is built with withValue true, so only attributes ask for a
		// value and show as key=value.
		attrAttr = new DocUserAttrSet<AttributeID>(client, true, new DocUserAttrSet.AttrSource<AttributeID>(){
			public Set<AttributeID> getAvailableOptions() {
				AuthorProfile ai = getAuthor();
				if(ai != null) return new HashSet<AttributeID>(ai.getFavourites(AttributeID.class));
				else return new HashSet<AttributeID>();
			}
			public void addToProfile(AttributeID e) {
				AuthorProfile ai = getAuthor();
				if(ai != null){
					ai.addFavourite(e);
					storeProfile(ai);
				}
			}
		});

		// info.documentID and info.author must be non-null here, since toString is called on them.
		fDocumentID.setText(info.documentID.toString());
		fTitle.setText(info.title);
		fAuthor.setText(info.author.toString());
		fDateCreate.setText(QTutil.formatDateTime(info.dateCreate));

		attrGroup.setValues(info.group);
		attrProjects.setValues(info.projects);
		attrTags.setValues(info.tags);
		attrAttr.setKeyValues(info.attributes);
		cbIsTemplate.setChecked(info.isTemplate);

		// Two-column grid: each label sits in column 0 of the current row, and row++ after its
		// field moves on, so Document ID takes row 0, creation date row 1 and the title row 8.
		QGridLayout vlayout = new QGridLayout();
		int row = 0;
		vlayout.addWidget(new QLabel(tr("Document ID") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(fDocumentID, row++, 1);
		vlayout.addWidget(new QLabel(tr("Date of creation") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(fDateCreate, row++, 1);
		vlayout.addWidget(new QLabel(tr("Author") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(fAuthor, row++, 1);

		vlayout.addWidget(new QLabel(tr("Groups") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(attrGroup, row++, 1);
		vlayout.addWidget(new QLabel(tr("Projects") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(attrProjects, row++, 1);
		vlayout.addWidget(new QLabel(tr("Tags") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(attrTags, row++, 1);
		vlayout.addWidget(new QLabel(tr("Attributes") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(attrAttr, row++, 1);
		vlayout.addWidget(new QLabel(tr("This is a template") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(cbIsTemplate, row++, 1);
		vlayout.addWidget(new QLabel(tr("Title") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
		vlayout.addWidget(fTitle, row++, 1);

		vlayout.setSpacing(0);
		setLayout(vlayout);

		setObjectName("docsection");
		setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);
		fDocumentID.setReadOnly(true);
		fAuthor.setReadOnly(true);
		fDateCreate.setReadOnly(true);

		setNotModified();
	}

	/**
	 * Puts the cursor in the title, the only editable text field.
	 */
	public void giveFocus() {
		fTitle.setFocus();
	}

	/**
	 * The collections of info are cleared and refilled in place rather than replaced, so any other
	 * holder of the same collection objects sees the new contents. The ID and author are rebuilt
	 * from the read-only fields' text, and isTemplate is true only for a fully checked box.
	 */
	public void saveToObject() {
		info.group.clear();info.group.addAll(attrGroup.getValues());
		info.projects.clear();info.projects.addAll(attrProjects.getValues());
		info.tags.clear();info.tags.addAll(attrTags.getValues());
		info.attributes.clear();info.attributes.putAll(attrAttr.getKeyValues());

		info.documentID = new DocumentID(fDocumentID.text());
		info.title = fTitle.text();
		info.author = AuthorID.parseID(fAuthor.text());
		info.isTemplate = cbIsTemplate.checkState()== Qt.CheckState.Checked;
	}

	//
	// ----------------- private stuff
	//

	private AuthorProfile getAuthor() {
		// May return null when no profile is current; each source above checks for that before
		// using it.
		return client.getCurrentUserProfile();
	}

	private void storeProfile(AuthorProfile ai) {
		// An IOException is only printed, so a favourite already added to the profile object stays
		// there even when storing fails.
		try {
			client.storeProfile(ai);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Resets the same three flags that isModified reads.
	 */
	public void setNotModified() {
		isModified = false;
		attrGroup.isModified = false;attrProjects.isModified = false;
	}
}
