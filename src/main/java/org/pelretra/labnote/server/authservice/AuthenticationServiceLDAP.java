/*
 * Checks a plain user name and password against a directory server, configured from a local
 * ldapauth.xml read in the constructor. The configured URL chooses the path: the literal
 * "kerberos" means a JAAS Kerberos login followed by a GSSAPI bind, and anything else means a
 * direct DIGEST-MD5 bind. Both paths reject names containing a comma and substitute the name into
 * the userpath template. On success they add a role named after the user to the connection. The
 * server argument and config node passed to initAuthenticationService are ignored, and no roles
 * are enumerated.
 */
package org.pelretra.labnote.server.authservice;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordPlain;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * An authentication service that authenticates users from an LDAP server.
 * The authentication to be used is determined by the URL:
 * "kerberos" for a Kerberos login followed by GSSAPI SASL,
 * any other LDAP URL for a direct DIGEST-MD5 bind.
 *
 */
public class AuthenticationServiceLDAP implements AuthenticationService {
	/**
	 * LDAP provider URL, or "kerberos" to select the Kerberos path. It stays null if the config
	 * file is absent or unreadable, and tryAuthenticate then reports a configuration error.
	 */
	String url;
	/**
	 * Login-name template in which each % is replaced by the user name. For example,
	 * uid=%,ou=people with user anna gives uid=anna,ou=people.
	 */
	String userpath = null;

	/**
	 * Configuration is loaded here rather than in initAuthenticationService. Read failures are
	 * only printed, which leaves url and userpath unset.
	 */
	public AuthenticationServiceLDAP() {
		File configFile = getDefaultConfigFile();
		if (configFile.exists()){
			try {
				readConfigFile(configFile);
			} catch (IOException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		} else {
			System.out.println("No password file found");
		} 


	}

	/**
	 * Feeds the fixed user and password to JAAS login modules. Any callback other than a name or
	 * password callback raises UnsupportedCallbackException.
	 */
	public static class SampleCallbackHandler implements CallbackHandler {

		private String user;
		private String pass;

		public SampleCallbackHandler(String user, String pass) {
			this.user = user;
			this.pass = pass;
		}

		public void handle(Callback[] callbacks)	throws IOException, UnsupportedCallbackException {

			for (int i = 0; i < callbacks.length; i++) {
				if (callbacks[i] instanceof NameCallback) {
					NameCallback cb = (NameCallback)callbacks[i];
					cb.setName(user);
				} else if (callbacks[i] instanceof PasswordCallback) {
					PasswordCallback cb = (PasswordCallback)callbacks[i];
					cb.setPassword(pass.toCharArray());                
				} else throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}


	public File getDefaultConfigFile() {
		return new File(LocalConfigDir.getConfigDir(), "ldapauth.xml");
	}

	/**
	 * Any failure, including a missing url element, surfaces as an IOException carrying only the
	 * original message. The Kerberos config path defaults to /etc/krb5.conf.
	 */
	public void readConfigFile(File f) throws IOException{

		try {
			Document doc = LabnoteUtil.readXML(f);
			Element root = doc.getRootElement();
			url = root.getChildText("url");
			if (url == null) throw new IOException("Missing LDAP URL");
			
			userpath = root.getChildText("userpath");

			String krbconf = root.getChildText("kerberosconfig");
			if (krbconf == null) krbconf = "/etc/krb5.conf";
			// These are JVM-wide system properties, so they apply to every JAAS and Kerberos use
			// in the process. The login config is resolved as the relative path auth.conf.
			System.setProperty("java.security.krb5.conf", krbconf);
			System.setProperty("java.security.auth.login.config", "auth.conf");
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Returns the authentication methods that an authentication service supports.
	 * @return a Set of supported authentication methods
	 */
	@Override
	public Set<AuthMethod> getSupportedAuthmethods() {
		return Collections.singletonMap(AuthMethod.USERPLAINPASSWORD, (Void)null).keySet();
	}
	@Override

	public String tryAuthenticate(	final ServerToClientConnection conn, AuthData o) {

		
		// The cast assumes callers pass only data for USERPLAINPASSWORD, the single method this
		// service lists.
		final AuthDataUserPasswordPlain auth = (AuthDataUserPasswordPlain) o;


		if (url == null) { System.err.println("LDAP URL has not been set"); return "Server configuration error"; }
		if (url.equals("kerberos")) {
			return authWithKerberos(conn, auth);
		} else {
			return authDirectly (conn, auth);
		}


	}

	private String authDirectly(final ServerToClientConnection conn, final AuthDataUserPasswordPlain auth) {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

		env.put(Context.PROVIDER_URL, url);
		if (url.startsWith("ldaps")) {
			env.put(Context.PROVIDER_URL, url);
		} else {
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		
		if (userpath == null) { System.err.println("User location has not been set"); return "Server configuration error"; }
		// A comma would add further components to the distinguished name built from userpath, so
		// such names are refused before substitution.
		if (auth.getUser().contains(",")) return "User name bad"; 
		String loc = userpath.replace("%", auth.getUser());

		try {
			env.put("java.naming.security.authentication", "DIGEST-MD5");
			env.put("java.naming.security.principal", loc); 
			env.put("java.naming.security.credentials", auth.getPassword());
			// Constructing the context performs the DIGEST-MD5 bind, so reaching the next line
			// means the server accepted the credentials. The context is closed at once because
			// nothing else is read.
			new InitialDirContext(env).close();

			conn.roles.add(new RoleID(auth.getUser()));
			return null;


		} catch (NamingException e) {

			e.printStackTrace();
			// Any naming failure, including an unreachable server, is reported as a bad password.
			return "BADPASSWORD";
		}
	}

	/**
	 * Method authenticates a user from an LDAP server, using SASL Kerberos authentication.  
	 * @param conn the ServerToClientConnection.
	 * @param auth an AuthDataUserPasswordPlain object containing a user name and a password.
	 * @return null if authentication succeeded, or a String describing a warning or an error.
	 */
	private String authWithKerberos(final ServerToClientConnection conn, final AuthDataUserPasswordPlain auth) {
		if (userpath == null) { System.err.println("User location has not been set"); return "Server configuration error"; }
		if (auth.getUser().contains(",")) return "User name bad"; 
		String loc = userpath.replace("%", auth.getUser());

		LoginContext lc = null;
		try {
			// The JAAS entry is looked up by this class's fully qualified name in the login config
			// set by readConfigFile. The substituted name is passed to the login module as the
			// user.
			lc = new LoginContext(
					AuthenticationServiceLDAP.class.getName(),
					new SampleCallbackHandler(loc, auth.getPassword()));
			lc.login();
		} catch (LoginException le) {
			return "BADPASSWORD";			
		}
		System.out.println("Authenticated via GSS-API");

		// Running the bind as the logged-in subject lets GSSAPI use the Kerberos credentials
		// obtained above. The role is added only if that bind succeeds.
		String result = Subject . doAs ( lc . getSubject () ,
				new PrivilegedAction<String>() {
			public String run() {
				Hashtable env = new Hashtable();
				env.put(Context.INITIAL_CONTEXT_FACTORY,
						"com.sun.jndi.ldap.LdapCtxFactory");
				env.put(Context.PROVIDER_URL, url);
				env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");
				try {
					new InitialDirContext(env).close();
					conn.roles.add(new RoleID(auth.getUser()));

					return null;

				} catch (NamingException e) {
					e.printStackTrace();
					return "BADPASSWORD";
				}
			}
		}
				);
		try {
			// A logout failure is printed but does not change the result.
			lc.logout();
		} catch (LoginException le) {
			le.printStackTrace();
		}
		return result;
	}

	/**
	 * Settings come only from the local ldapauth.xml.
	 */
	@Override
	public void initAuthenticationService(Server server, Element configNode) {
	}


	/**
	 * No roles are enumerated, so a combining service gets nothing from this one.
	 */
	@Override
	public Collection<RoleID> getRoles() {

		LinkedList<RoleID> roles = new LinkedList<>();

		return roles;
	}


}
