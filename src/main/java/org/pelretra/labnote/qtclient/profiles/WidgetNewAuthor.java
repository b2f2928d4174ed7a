/*
 * Collects a name, an email and a crypto-password typed twice, and shows a strength bar for the
 * first password. tryOK validates the fields and, if they are valid, generates a key pair for the
 * new author ID with the entered password. It then stores the profile, makes it the client's
 * current profile and signals a profile change. It returns whether the profile was created, so a
 * caller can decide whether to close.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.util.PasswordCheckUtil;

/**
 * Widget for creating an account
 */
public class WidgetNewAuthor extends QWidget
	{
	private QLineEdit fFirstName=new QLineEdit();
	private QLineEdit fLastName=new QLineEdit();
	private QLineEdit fEmail=new QLineEdit();
	private QLineEdit fPassword1=new QLineEdit();
	private QLineEdit fPassword2=new QLineEdit();
	private QProgressBar progressbar=new QProgressBar();
		 
	private final Client client;
	
	
	public WidgetNewAuthor(Client client)
		{
		this.client=client;
		
		fPassword1.setEchoMode(QLineEdit.EchoMode.Password);
		fPassword2.setEchoMode(QLineEdit.EchoMode.Password);
		
		QFormLayout vlayout = new QFormLayout();
		vlayout.addRow(tr("First name")+": ", fFirstName);
		vlayout.addRow(tr("Last name")+": ", fLastName);
		vlayout.addRow(tr("Email")+": ", fEmail);
		
		QFormLayout vlayout2 = new QFormLayout();
		vlayout2.addRow(tr("Crypto-password")+": ", fPassword1);
		vlayout2.addRow(tr("Crypto-password (verify)")+": ", fPassword2);
		vlayout2.addRow(tr("Password strength")+": ", progressbar);
		
		QVBoxLayout tlayout = new QVBoxLayout();
		tlayout.addLayout(vlayout);
		tlayout.addLayout(vlayout2);
		this.setLayout(tlayout);
		
		// Only the first password field drives the strength bar.
		fPassword1.textChanged.connect(this, "checkPasswordStrength()");
		}
	

	/**
	 *  Check password strength
	 */
	public void checkPasswordStrength()
		{
		// The rating is treated as a fraction of the bar; for example, 0.42 becomes 42 out of 100.
		double d=PasswordCheckUtil.ratePassword(fPassword1.text());
		progressbar.setMaximum(100);
		progressbar.setValue((int)(100*d));
		}
	

	
	public boolean tryOK()
		{
		// Only the two name fields are checked for emptiness here; an empty email is caught by
		// isEmailValid below.
		if(fFirstName.text().equals("") || fLastName.text().equals(""))
			{
			QMessageBox.critical(this, tr("Error"), tr("All fields have not been filled in"));
			return false;
			}
		
		AuthorProfile ai=new AuthorProfile();
		// The display name joins the two fields with a space; for example, "Ada" and "Lovelace"
		// give "Ada Lovelace".
		ai.authorID=new AuthorID(fFirstName.text()+" "+fLastName.text(), fEmail.text());

		String password1=fPassword1.text();
		String password2=fPassword2.text();
		
		// The mismatch check runs first. Two empty fields pass it and are rejected by the next
		// check.
		if(!password1.equals(password2))
			{
			QMessageBox.critical(this, tr("Error"), tr("The passwords does not match"));
			return false;
			}
		if(password1.equals(""))
			{
			QMessageBox.critical(this, tr("Error"), tr("No password has been entered"));
			return false;
			}

		if(!LabnoteUtil.isEmailValid(ai.authorID.getEmail()))
			{
			QMessageBox.critical(this, tr("Error"), tr("The email adress does not appear to be valid"));
			return false;
			}

		try 
			{
			ai.key=KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
			ai.key.generateKeyPair(ai.authorID, password1);
			// The profile is stored before it becomes current and before listeners are notified.
			// An exception at any step is reported and returns false, but a profile already stored
			// stays stored.
			client.authorStorage.storeProfile(ai);
			client.setCurrentUserProfile(ai);
			client.signalProfilesChanged();
			QMessageBox.information(this, QtProgramInfo.programName, tr("Author has been created"));
			return true;
			} 
		catch (Exception e)
			{
			QMessageBox.critical(this, tr("Error"), tr("Could not create author: ")+e.getMessage());
			e.printStackTrace();
			return false;
			}
		}

	
	
	}
