/*
 * Runs a small embedded server whose access rules and login are built in and driven by a
 * ServerLightSettings object. Logging in with passFull adds the "admin" role to the connection and
 * logging in with passReadOnly adds "guest". Upload and delete need allowWriteAccess plus admin,
 * and admin and profile checks need allowKeyAccess plus admin. Downloads and visibility are
 * granted to every connection, and permission changes are refused to all. start applies the port
 * and name from the settings, and the settings are saved as tuple text in the client's setting
 * store.
 */
package org.pelretra.labnote.serverlight;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.accesspolicy.LabnoteAccessPolicy;
import org.pelretra.labnote.server.authservice.AuthenticationService;
import org.pelretra.labnote.server.loggers.LoggerTerminal;
import org.jdom2.Element;

public class ServerLight
	{
	/**
	 * The policy and login code read this object on every call, so flag and password changes apply
	 * to later checks at once; port and serverName only take effect on the next start.
	 */
	public ServerLightSettings settings=new ServerLightSettings();
	
	public Server server;
	

	/**
	 * Access policy handed to the Server in the constructor; every decision depends only on the
	 * connection's roles and the two settings flags.
	 */
	private LabnoteAccessPolicy accessPolicy=new LabnoteAccessPolicy()
		{
		public void initAccessPolicy(Server server, LabnoteAccessPolicy cascadePolicy, Element e)
			{
			}
		public boolean allowUpload(ServerToClientConnection conn, LabstoryDocument doc)
			{
			// Only a connection that logged in with passFull holds "admin", so guests fail this
			// check even when allowWriteAccess is true.
			return settings.allowWriteAccess && conn.roles.contains(new RoleID("admin"));
			}

		@Override
		public boolean allowUpload(ServerToClientConnection conn, DocumentID docid)
			{
			return settings.allowWriteAccess && conn.roles.contains(new RoleID("admin"));
			}

		@Override
		public boolean allowDelete(ServerToClientConnection conn, DocumentID docid)
			{
			return settings.allowWriteAccess && conn.roles.contains(new RoleID("admin"));
			}

		@Override
		public boolean allowDownload(ServerToClientConnection conn, DocumentID id)
			{
			// Returns true for every connection, whatever its roles or the settings.
			return true;
			}

		public Collection<NotificationID> getNotificationsForConnection(ServerToClientConnection conn)
			{
			return new LinkedList<NotificationID>();
			}
		public boolean isAdmin(ServerToClientConnection conn)
			{
			// Admin status is gated by allowKeyAccess and not allowWriteAccess, so the two
			// switches can be turned on independently.
			return settings.allowKeyAccess && conn.roles.contains(new RoleID("admin"));
			}
		public boolean allowProfileDownload(ServerToClientConnection conn, MessageProfileDownloadRequest msg)
			{
			return settings.allowKeyAccess && conn.roles.contains(new RoleID("admin"));
			}
		public boolean allowProfileUpload(ServerToClientConnection conn, MessageProfileUpdate msg)
			{
			return settings.allowKeyAccess && conn.roles.contains(new RoleID("admin"));
			}
		
		public boolean isDocumentVisible(ServerToClientConnection conn, DocumentID documentID) throws IOException
			{
			return true;
			}

		public boolean allowDocumentPermissionChange(ServerToClientConnection conn, MessageSetDocumentPermissions msg) throws IOException
			{
			// Refused for every connection, admin included.
			return false;
			}

		@Override
		public boolean allowRolePermissionChange(ServerToClientConnection conn, MessageSetRolePermissions msg) throws IOException
			{
			return false;
			}

		@Override
		public MessageSetDocumentPermissions createDocumentPermissions(ServerToClientConnection serverToClientConnection, DocumentID documentID) throws IOException
			{
			return null;
			}
		};
	
	/**
	 * Login handler that turns a matching password into a role on the connection.
	 */
	private AuthenticationService authService=new AuthenticationService()
	{
		public void initAuthenticationService(Server server, Element e)
			{
			}
		public Set<AuthMethod> getSupportedAuthmethods()
			{
			HashSet<AuthMethod> meth=new HashSet<AuthMethod>();
			// Only the challenge-password method is offered to clients.
			meth.add(AuthMethod.CHALLENGEPASSWORD);
			return meth;
			}
		public String tryAuthenticate(ServerToClientConnection conn, AuthData _o)
			{
			// Any other AuthData type gets the same "BADPASSWORD" result as a wrong password.
			if(!(_o instanceof AuthDataUserPasswordChallenge))
				{
				System.err.println("Warning: wrong type of authentication");
				return "BADPASSWORD";
				}
			AuthDataUserPasswordChallenge a=(AuthDataUserPasswordChallenge)_o;
			// passFull is tested first, so if both passwords were set to the same text, a match
			// would grant "admin" and not "guest".
			if(a.matchesPassword(settings.passFull))
				{
				conn.roles.add(new RoleID("admin"));
				// Returning null means the login is accepted; every failure path returns
				// "BADPASSWORD".
				return null;
				}
			else if(a.matchesPassword(settings.passReadOnly))
				{
				conn.roles.add(new RoleID("guest"));
				return null;
				}
			else
				return "BADPASSWORD";
			}
		public Collection<RoleID> getRoles()
			{
			// Returns a new empty list on each call.
			return new LinkedList<RoleID>();
			}
	};
	
	private Client client;
	
	public ServerLight(Client client)
		{
		this.client=client;
		
		// The Server is created once per ServerLight; start and stop reuse it.
		server=new Server(client);
		server.accessPolicy=accessPolicy;
		server.authService=authService;
		server.loggers.add(new LoggerTerminal());
		}
	
	public void start() throws IOException
		{
		// Shuts down a server that is already listening, so calling start again after a port
		// change moves to the new port.
		stop();
		
		server.serverName=settings.serverName;
		server.listenToPort(settings.port);
		}
	
	public void stop()
		{
		if(isRunning())
			{
			server.shutdown();
			}
		}
	
	public boolean isRunning()
		{
		// Running means the port listener reports at least one open port.
		return !server.portListener.getOpenPorts().isEmpty();
		}
	
	public void storeSettings()
		{
		client.setSetting("serverlightsetting", settings.toTuple().toString());
		}
	
	public void loadSettings()
		{
		String s=client.getSetting("serverlightsetting");
		// When nothing has been stored, the current values stay: the defaults, or whatever was
		// loaded before.
		if(s!=null)
			{
			TupleFormat tf=TupleFormat.parseString(s);
			settings.fromTuple(tf);
			}
		}
	
	}
