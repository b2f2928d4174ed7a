/*
 * Lists the titles of the given documents and, when Sign is pressed, signs each one in turn with
 * the current author's secret key and the typed password. The constructor builds the layout, wires
 * Sign to actionSign and Cancel to close, and shows the dialog. actionSign checks that an author
 * is selected and has a secret key before touching any document. Each document then gets a new
 * signature object and is stored locally, and the dialog closes only once the loop has finished.
 */
package org.pelretra.labnote.qtclient.docsection.signature;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Signs a set of documents as the current author. Each document gets a signature object at its
 * end covering all its sections, and is stored locally. The dialog opens itself.
 */
public class DialogSignMultiple extends QDialog {
	private final Client client;
	private final List<LabstoryDocument> docs;
	private final QLineEdit tfPassword = new QLineEdit();
	private final QPushButton bSign = new QPushButton(new QIcon(QtLabstoryResource.obSignature), tr("Sign"));
	private final QPushButton bCancel = new QPushButton(tr("Cancel"));

	public DialogSignMultiple(Client client, List<LabstoryDocument> docs) {
		this.client = client;
		this.docs = docs;

		QListWidget listDocs = new QListWidget();
		for (LabstoryDocument doc : docs)
			listDocs.addItem(doc.info.title);

		tfPassword.setEchoMode(QLineEdit.EchoMode.Password);

		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addStretch();
		blayout.addWidget(bCancel);
		blayout.addWidget(bSign);
		// Being the default button, Sign is pressed by Enter in the password field.
		bSign.setDefault(true);
		bSign.clicked.connect(this, "actionSign()");
		bCancel.clicked.connect(this, "close()");

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(new QLabel(tr("Documents to sign") + ":"));
		layout.addWidget(listDocs);
		layout.addLayout(QTutil.withLabel(tr("Password of your key") + ": ", tfPassword));
		layout.addLayout(blayout);
		setLayout(layout);

		setWindowTitle(QtProgramInfo.programName + " - " + tr("Sign documents"));
		QtLabstoryResource.setWindowIcon(this);
		show();
	}

	/**
	 * Stops at the first document that cannot be signed, keeping those already signed
	 */
	public void actionSign() {
		if (!QTutil.checkAuthorSelected(client, this))
			return;
		AuthorProfile prof = client.getCurrentUserProfile();
		// A profile with no key, or with only a public key, cannot sign; this is checked once,
		// before the loop, so no document is changed.
		if (prof.key == null || !prof.key.hasSecretKey()) {
			QTutil.printError(this, tr("The current author has no key to sign with"));
			return;
		}
		try {
			for (LabstoryDocument doc : docs) {
				// The ids are collected before the signature is added, so a document with three
				// objects covers ids 0, 1 and 2, and the new signature object is not among them.
				List<Integer> ids = new LinkedList<Integer>();
				for (int i = 0; i < doc.getObjectCount(); i++)
					ids.add(i);
				DocumentObjectSignature sig = new DocumentObjectSignature();
				// Every document uses the same password; on a false result the dialog stays open,
				// and documents signed earlier stay signed and stored.
				if (!sig.createSignature(prof, doc, tfPassword.text(), ids)) {
					QTutil.printError(this, tr("Could not sign, wrong password?"));
					return;
				}
				// markSignedObjects is called only after the signature is in the document, and
				// storing comes last so the stored copy holds the signature.
				doc.addObject(sig);
				doc.markSignedObjects();
				client.storeDocumentLocally(doc);
			}
			close();
		} catch (IOException e) {
			QTutil.printError(this, tr("Error storing the signed document"), e);
		}
	}
}
