/*
 * Checks user-name/password challenges against a table of logins loaded from a passwords.xml file
 * in the local config directory, and also writes that table back out. The constructor fills
 * mapUserPassword before the service answers tryAuthenticate, which grants a "u:"-prefixed role on
 * the connection when the password matches. getRoles reports one role of the same "u:" form for
 * each known user, so role names line up with the ones handed out on login.
 */
package org.pelretra.labnote.server.authservice;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Document;
import org.jdom2.Element;

public class AuthenticationServiceUserPasswordFile implements AuthenticationService {

	/**
	 * Maps each login name to the password string exactly as read from the file's "password"
	 * attribute; readConfigFile adds to it and the other methods read it.
	 */
	private Map<String, String> mapUserPassword = new HashMap<String, String>();
	
	@Override
	public void initAuthenticationService(Server server, Element xml) {
		// nothing
		
	}
	
	/**
	 * Loads the default file at construction time. A read failure is only printed, so the service
	 * still starts, holding whatever entries were stored before the failing element.
	 */
	public AuthenticationServiceUserPasswordFile() {
		File configfile = getDefaultConfigFile();
		if (configfile.exists()) {
			try {
				readConfigFile(configfile);
			} catch (IOException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		} else {
			System.out.println("No password file found");
		}
		
		System.out.println("Users for user/pass auth: " + mapUserPassword.keySet());
		
	}
	
	public File getDefaultConfigFile() {
		return new File(LocalConfigDir.getConfigDir(), "passwords.xml");
	}
	
	/**
	 * Expects a root element whose "login" children each carry "user" and "password" attributes;
	 * other child names are skipped. Entries are added to the existing map, so a repeated user
	 * keeps the later password. Any exception, including a missing attribute, becomes an
	 * IOException carrying only the message.
	 */
	public void readConfigFile(File f) throws IOException {
		
		try {
			Document doc = LabnoteUtil.readXML(f);
			
			Element root = doc.getRootElement();
			
			for (Object chx : root.getChildren()) {
				Element ch = (Element)chx;
				
				if (ch.getName().equals("login")) {
					String user = ch.getAttributeValue("user");
					String pass = ch.getAttributeValue("password");
					if (user == null || pass == null) throw new IOException("Bad user/pass entry in config file");
					mapUserPassword.put(user, pass);
				}
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Rebuilds the file as an "auth" root with one "login" element per map entry, in HashMap
	 * iteration order, so element order may differ from the file that was read.
	 */
	public void writeConfigFile(File f) throws IOException {
		try {
			Element root = new Element("auth");
			Document doc = new Document(root);

			for (String user : mapUserPassword.keySet()) {
				Element login = new Element("login");
				login.setAttribute("user", user);
				login.setAttribute("password", mapUserPassword.get(user));
				root.addContent(login);
			}
			
			LabnoteUtil.writeXmlData(doc, f);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Failed to write config file");
		}
	}
	
	

	@Override
	public Set<AuthMethod> getSupportedAuthmethods() {
		// Builds an unmodifiable one-element set by taking the key set of a singleton map.
		return Collections.singletonMap(AuthMethod.USERCHALLENGEPASSWORD, (Void) null).keySet();
	}

	@Override
	public String tryAuthenticate(ServerToClientConnection conn,
			AuthData authData) {
		if (authData instanceof AuthDataUserPasswordChallenge) {
			AuthDataUserPasswordChallenge auth = (AuthDataUserPasswordChallenge) authData;
			
			String passForUser = mapUserPassword.get(auth.getUser());
			// An unknown user gets the same "BADPASSWORD" answer as a wrong password.
			if (passForUser == null) return "BADPASSWORD";
			
			if (auth.matchesPassword(passForUser)) {
				// On success the role is added to the connection and null signals that
				// authentication passed; for user "ann" the role is "u:ann".
				conn.roles.add(new RoleID("u:"+auth.getUser()));
				System.out.println("------- "+conn.roles);
				return null;
			}
			return "BADPASSWORD";
		}
		// Any other AuthData type is rejected with the same code.
		return "BADPASSWORD";
	}

	@Override
	public Collection<RoleID> getRoles() {
		LinkedList<RoleID> roles = new LinkedList<RoleID>();
		for (String user : mapUserPassword.keySet()) {
			roles.add(new RoleID("u:"+user));
		}
		return roles;
	}

}
