/*
 * Builds a Qt window for setting up and running the client's built-in light server. It shows the
 * detected host name and IP address and edits the port, server name, access checkboxes and
 * passwords. Every change is written straight into the shared ServerLightSettings and persisted
 * through client.serverlight. A button starts or stops the server, and a read-only text box shows
 * a log with timestamps. An anonymous logger is added to the server's logger list in the
 * constructor, removed in closeEvent and re-added in showEvent, so the box only receives server
 * events while the window is open.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;
import org.pelretra.labnote.serverlight.ServerLightSettings;
import org.jdom2.Element;

public class LocalServerSettingsPane extends QWidget
{
	private final String strSetReadOnlyPassword=tr("Set read-only password");
	private final String strSetFullPassword=tr("Set full-access password");
	private final String strWriteAccess=tr("Allow write access");
	private final String strKeyAccess=tr("Allow access to private keys");
	
	
	private QPushButton bSetReadPassword=new QPushButton(strSetReadOnlyPassword);
	private QPushButton bSetFullPassword=new QPushButton(strSetFullPassword);
	
	private QCheckBox cbWriteAccess=new QCheckBox(strWriteAccess);
	private QCheckBox cbKeyAccess=new QCheckBox(strKeyAccess);

	private QPushButton bRefresh=new QPushButton(new QIcon(QtLabstoryResource.refresh), tr("Refresh address"));

	private QLineEdit tfPort=new QLineEdit();
	private QLineEdit tfServerName=new QLineEdit();
	
	private QLabel labelHostname=new QLabel();
	private QLabel labelIP=new QLabel();
	
	private QPushButton bStartStopServer=new QPushButton();
	
	private QTextEdit tfLog=new QTextEdit();
	
	/**
	 * Same object as client.serverlight.settings, so storeSettings changes the live settings
	 * directly rather than a copy.
	 */
	private ServerLightSettings settings;
	private Client client;
	
	
	/**
	 * Only the connect, handshake and disconnect callbacks write to the log box; the remaining
	 * callbacks are empty.
	 */
	LabnoteLogger logger=new LabnoteLogger()
    {
		public void initLogger(Server server, Element elLogger)
        {
        }
		
		public void clientHandshaked(ServerToClientConnection serverToClientConnection)
        {
			log("Client authenticated");
        }

		public void clientDownloadProfile(ServerToClientConnection conn,
		        MessageProfileDownloadRequest msg)
        {
        }

		public void clientDownloadBlob(ServerToClientConnection conn, DocumentID doc,
		        BlobID rid)
        {
        }

		public void clientDisconnected(ServerToClientConnection conn)
        {
			log(tr("Client disconnected"));
	        
        }

		public void clientDeleteDocument(ServerToClientConnection conn, DocumentID id)
        {
        }

		public void clientConnected(ServerToClientConnection conn)
        {
			log(tr("Client connected"));
        }

		public void clientUploadProfile(ServerToClientConnection conn,
		        MessageProfileUpdate msg)
        {
        }

		public void clientUploadBlob(ServerToClientConnection conn, DocumentID doc, BlobID rid)
        {
        }

		public void clientSetRolePermission(ServerToClientConnection conn,
		        MessageSetRolePermissions msg)
        {
        }

		public void clientSetDocumentPermission(ServerToClientConnection conn,
		        MessageSetDocumentPermissions msg)
        {
        }

		public void clientQuery(ServerToClientConnection conn, DocumentQuery q)
        {
        }
    };
	
	
	public LocalServerSettingsPane(Client client)
	{
		this.client=client;
		this.settings=client.serverlight.settings;
		// Registered before the first show, so showEvent must check for it before adding.
		client.serverlight.server.loggers.add(logger);
		
		
		bSetReadPassword.clicked.connect(this,"actionSetReadOnlyPassword()");
		bSetFullPassword.clicked.connect(this,"actionSetFullPassword()");

		QHBoxLayout bLayout=new QHBoxLayout();
		bLayout.addWidget(bSetReadPassword);
		bLayout.addWidget(bSetFullPassword);
		bLayout.addWidget(bRefresh);

		QLabel toptext=new QLabel(tr("Here you can start up a local server which others can connect to. "+
				"This is primarily for those who do not have an organization-wide enterprise server solution. "+
		"Please see the documentation how to most efficiently share documents")+"\n\n");
		toptext.setWordWrap(true);
		
		

		QVBoxLayout totalLayout=new QVBoxLayout();
		setLayout(totalLayout);

		totalLayout.addWidget(toptext);
		totalLayout.addLayout(QTutil.withLabel(tr("Detected host:")+" ", labelHostname));
		totalLayout.addLayout(QTutil.withLabel(tr("Detected IP:")+" ", labelIP));
		totalLayout.addLayout(QTutil.withLabel(tr("Port:")+" ", tfPort));
		totalLayout.addLayout(QTutil.withLabel(tr("Server name:")+" ", tfServerName));
		totalLayout.addWidget(cbWriteAccess);
		totalLayout.addWidget(cbKeyAccess);
		totalLayout.addLayout(bLayout);
		totalLayout.addWidget(new QLabel("*"+tr("Host can be misdetected depending on your network setup")));
		
		totalLayout.addWidget(new QLabel(tr("For more options, enquire about the advanced server")));
		
		totalLayout.addWidget(bStartStopServer);
		totalLayout.addWidget(tfLog);
		
		tfLog.setReadOnly(true);
		
		// Detection runs during construction, and getCanonicalHostName may do a reverse DNS
		// lookup, so opening the window can wait on the network.
		actionRefresh();

		tfPort.setText(settings.port+"");
		tfServerName.setText(settings.serverName);
		
		cbKeyAccess.setChecked(settings.allowKeyAccess);
		cbWriteAccess.setChecked(settings.allowWriteAccess);

		this.setWindowTitle(QtProgramInfo.programName+" - "+tr("Setup server light"));
		QtLabstoryResource.setWindowIcon(this);
		
		updateConnectButton();
		
	    // The textChanged connections come after the setText calls above, so filling in the stored
	    // values does not immediately write them back.
	    tfPort.textChanged.connect(this,"storeSettings()");
	    tfServerName.textChanged.connect(this,"storeSettings()");
	    // clicked, unlike toggled, fires only on user interaction, so the setChecked calls above
	    // never trigger a store.
	    cbKeyAccess.clicked.connect(this,"storeSettings()");
	    cbWriteAccess.clicked.connect(this,"storeSettings()");
	    
	    bStartStopServer.clicked.connect(this,"actionRunServer()");
	    bRefresh.clicked.connect(this,"actionRefresh()");
	}


	@Override
	protected void closeEvent(QCloseEvent event)
	{
		// Once the window is closed, server events no longer go to its log box.
		client.serverlight.server.loggers.remove(logger);
		super.closeEvent(event);
	}

	@Override
	protected void showEvent(QShowEvent event)
	{
		// The contains check stops the first show after construction from registering the same
		// logger a second time.
		if(!client.serverlight.server.loggers.contains(logger))
			client.serverlight.server.loggers.add(logger);
		super.showEvent(event);
	}

	private void updateConnectButton()
	{
	    updateConnectButton(client.serverlight.isRunning());
    }
	private void updateConnectButton(boolean isrunning)
	{
		if(isrunning)
			bStartStopServer.setText(tr("Shut down local server"));
		else
			bStartStopServer.setText(tr("Start local server"));
    }


	/**
	 * Runs on every keystroke and checkbox click, then persists all fields at once. For example,
	 * typing "80a" leaves the port at its last parsed value, while the name and flags are still
	 * saved.
	 */
	public void storeSettings()
	{
		try
		{
			settings.port=Integer.parseInt(tfPort.text());
		}
		catch(NumberFormatException e)
		{
			// A port being typed (empty or not yet a number) keeps the last valid one.
		}
		settings.serverName=tfServerName.text();
		settings.allowKeyAccess=cbKeyAccess.isChecked();
		settings.allowWriteAccess=cbWriteAccess.isChecked();
		client.serverlight.storeSettings();
	}
	
	/**
	 * storeSettings also saves whatever the other fields currently hold, not just the new
	 * password.
	 */
	public void actionSetFullPassword()
	{
		String pass=askPassword();
		if(pass!=null)
		{
			settings.passFull=pass;
			storeSettings();
		}
	}
	
	
	public void actionSetReadOnlyPassword()
	{
		String pass=askPassword();
		if(pass!=null)
		{
			settings.passReadOnly=pass;
			storeSettings();
		}
	}

	/**
	 * Asks twice and returns the text only if both entries match. It returns null when the first
	 * entry is empty, when either dialog returns null, or on a mismatch, which also shows an error
	 * box. For example, "abc" followed by "abd" gives the error and null, and callers then leave
	 * the stored password unchanged.
	 */
	private String askPassword()
	{
	    String text=QInputDialog.getText(this, QtProgramInfo.programName, "Password");
	    if(text!=null && !text.equals(""))
	    {
	    	String textVerify=QInputDialog.getText(this, QtProgramInfo.programName, tr("Verify"));
	    	if(textVerify!=null)
	    	{
	    	    if(textVerify.equals(text))
	    	    {
	    	    	return textVerify;
	    	    }
	    	    else
	    	    {
	    	    	QMessageBox.critical(this, QtProgramInfo.programName, tr("Passwords do not match"));
	    	    }
	    	}
	    }
	    return null;
    }

	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first canonical
	 * name with no colon. It returns "?" if there is none or if enumeration throws. A loopback
	 * name can win if its interface is listed first.
	 */
	public static String detectLocalHostname()
	{
		try
        {
	        Enumeration<NetworkInterface> ifaces=NetworkInterface.getNetworkInterfaces();
	        while(ifaces.hasMoreElements())
	        {
	        	NetworkInterface iface=ifaces.nextElement();
	        	String ethr=iface.getDisplayName();
	        	System.out.println("Interface:"+ethr);
	        	Enumeration<InetAddress> ips=iface.getInetAddresses();
	        	while(ips.hasMoreElements())
	        	{
	        		InetAddress ia=ips.nextElement();
	        		String hostname=ia.getCanonicalHostName();
	        		System.out.println(ia.getHostAddress());
	        		// getCanonicalHostName falls back to the literal address, and IPv6 literals
	        		// contain colons, so an address like fe80::1 is skipped here.
	        		if(hostname.indexOf(":")==-1)
	        			return hostname;
	        	}
	        }
        }
        catch(SocketException e)
        {
        }
        return "?";
    }

	public static String detectLocalIP()
	{
		try
        {
	        Enumeration<NetworkInterface> ifaces=NetworkInterface.getNetworkInterfaces();
	        while(ifaces.hasMoreElements())
	        {
	        	NetworkInterface iface=ifaces.nextElement();
	        	String ethr=iface.getDisplayName();
	        	System.out.println("Interface:"+ethr);
	        	Enumeration<InetAddress> ips=iface.getInetAddresses();
	        	while(ips.hasMoreElements())
	        	{
	        		InetAddress ia=ips.nextElement();
	        		String hostname=ia.getHostAddress();
	        		if(hostname.indexOf(":")==-1)
	        			return hostname;
	        	}
	        }
        }
        catch(SocketException e)
        {
        }
        return "?";
    }


	/**
	 * Toggles according to isRunning. If start throws IOException, an error is shown and the
	 * button is reset to its start label.
	 */
	public void actionRunServer()
    {
	    if(!client.serverlight.isRunning())
		{
	    	try
	        {
	            client.serverlight.start();
	    		updateConnectButton(true);
	    		log(tr("Server started"));
	        }
	        catch (IOException e)
	        {
	        	QTutil.printError(this, tr("Unable to start server"), e);
				updateConnectButton(false);
	        }
		}
		else
		{
			client.serverlight.stop();
			updateConnectButton(false);
    		log("Stopped server");
		}

    }

	
	/**
	 * invokeLater queues the append on the Qt event loop, whichever thread the logger callbacks
	 * arrive on.
	 */
	private void log(final String s)
	{
		QApplication.invokeLater(new Runnable()
		{
			public void run()
            {
				// Integer division drops the milliseconds, for example 1700000123456 becomes
				// 1700000123000.
				long t=System.currentTimeMillis();
				//Remove milliseconds
				t=(t/1000)*1000;
				// Each entry rebuilds the whole text from toPlainText, so the cost of an append
				// grows with the log length.
				tfLog.setText(tfLog.toPlainText()+"\n[" + QTutil.formatDateTime(t) + "] "+s);
            }
		});
		
    }

	

	/**
	 * Also bound to the refresh button. Making the labels selectable lets the user copy the
	 * address to give to others.
	 */
	public void actionRefresh()
    {
		labelHostname.setText(detectLocalHostname());
		labelHostname.setTextInteractionFlags(Qt.TextInteractionFlag.TextSelectableByMouse);
		labelIP.setText(detectLocalIP());
		labelIP.setTextInteractionFlags(Qt.TextInteractionFlag.TextSelectableByMouse);
    }
	
}
