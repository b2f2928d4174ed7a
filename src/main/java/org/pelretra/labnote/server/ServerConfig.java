/*
 * Turns the XML server config into live server settings. readConfigFile walks the root's child
 * elements, storing the name and identity password, building the access policy, authentication
 * service and loggers by reflection from each element's class attribute, and collecting ports to
 * open at the end. Any failure comes out as an IOException. readConfigFileSQL reads a config file
 * separately for its sql element and returns a database connection, falling back to a default
 * HSQLDB connection when there is none.
 */
package org.pelretra.labnote.server;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.server.accesspolicy.LabnoteAccessPolicy;
import org.pelretra.labnote.server.authservice.AuthenticationService;
import org.pelretra.labnote.server.loggers.LabnoteLogger;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.jdom2.Element;
import org.jdom2.JDOMException;

public class ServerConfig {
	/**
	 * Read the server config file and act on it
	 * @param server
	 * @throws IOException
	 */
	public static void readConfigFile(Server server) throws IOException {
		File f = new File(LocalConfigDir.getConfigDir(), "serverconfig.xml");
		if (!f.exists())
			throw new IOException("The configfile "+f+" does not exist");
		
		readConfigFile(server, f);
	}
	
	public static void readConfigFile(Server server, File configFile) throws IOException {
		try {
			List<Integer> ports = new LinkedList<Integer>();

			Element roote = LabnoteUtil.readXML(configFile).getRootElement();
			// Only element children count, so text and comments between them are skipped, and
			// unknown element names are ignored. A later name, accesspolicy or authentication
			// element overrides an earlier one, while each logger element adds one more logger.
			for (Object o: roote.getContent())
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.getName().equals("port")) {
						// A non-numeric port value throws NumberFormatException, which the outer
						// catch turns into an IOException.
						ports.add(Integer.parseInt(e.getValue()));
					} else if (e.getName().equals("name")) {
						server.serverName = e.getValue();
						System.out.println("Set name to: "+server.serverName);
					} else if (e.getName().equals("identitypassword")) {
						server.client.identity.setPassword(e.getValue());
						System.out.println("Set identity password");
					}else if (e.getName().equals("accesspolicy")) {
						try {
						 	String classname = e.getAttributeValue("class");
						 	// A bare class name is looked up in the access policy package, so
						 	// class="AccessPolicyFull" loads
						 	// org.pelretra.labnote.server.accesspolicy.AccessPolicyFull; a name
						 	// containing a dot is used as written.
						 	if (!classname.contains("."))
						 		classname = "org.pelretra.labnote.server.accesspolicy."+classname;
						 	Class<?> cl = Class.forName(classname);
						 	System.out.println("Adding access policy "+cl.getCanonicalName());
						 	// The class needs a public no-argument constructor; any failure from
						 	// lookup to init becomes an IOException.
						 	LabnoteAccessPolicy policy = (LabnoteAccessPolicy) cl.newInstance();
						 	policy.initAccessPolicy(server, null, e);
						 	server.accessPolicy = policy;
						}catch (Exception e1) {
							e1.printStackTrace();
							throw new IOException("Unable to create access policy");
						}
					} else if (e.getName().equals("authentication")) {
						try {
						 	AuthenticationService service = instanciateAuthenticationService(server, e);
						 	server.authService = service;
						}catch (Exception e1) {
							e1.printStackTrace();
							throw new IOException("Unable to create authentication service");
						}
					} else if (e.getName().equals("logger")) {
						try {
							String classname = e.getAttributeValue("class");
						 	if (!classname.contains("."))
						 		classname = "org.pelretra.labnote.server.loggers."+classname;
						 	Class<?> cl = Class.forName(classname);
						 	System.out.println("Adding logger "+cl.getCanonicalName());
						 	LabnoteLogger logger = (LabnoteLogger)cl.newInstance();
						 	logger.initLogger(server, e);
						 	server.loggers.add(logger);
						} catch (Exception e1) {
							e1.printStackTrace();
							throw new IOException("Unable to create logger");
						}
					}
				}
			
			// Open all configured ports
			for (int p: ports) {
				server.listenToPort(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The inner IOExceptions land here too and are wrapped again, keeping only their
			// message text.
			throw new IOException(e.getMessage());
		}

		
	}
	
	public static LabstorySqlConnection readConfigFileSQL(File configFile) throws IOException {
		try {
			Element roote = LabnoteUtil.readXML(configFile).getRootElement();
			// The first sql element wins; any later ones are never read.
			for (Object o: roote.getContent())
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.getName().equals("sql")) {
						// Format: <sql name="labnote" class="org.hsqldb.jdbcDriver" user="SA" pass="" />
						String dbName = e.getAttributeValue("name");
						String dbClass = e.getAttributeValue("class");
						String dbUser = e.getAttributeValue("user");
						String dbPass = e.getAttributeValue("pass");

						// Missing user, pass and name become empty strings, while a missing class
						// is passed on as null.
						if (dbUser == null)
							dbUser = "";
						if (dbPass == null)
							dbPass = "";
						if (dbName == null)
							dbName = "";
						
						LabstorySqlConnection db = new LabstorySqlConnection();
						db.connect(dbClass, dbName, dbUser, dbPass);
						return db;
					}
				}
		} catch (JDOMException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		// No sql part is defined. Use default values (HSQLDB)
		return new LabstorySqlHsql().connect();
	}
	
	/**
	 * Instanciate an authentication service from configuration file
	 * @param server
	 * @param e
	 * @throws Exception
	 */
	public static AuthenticationService instanciateAuthenticationService(Server server, Element e) throws Exception {
		// Uses the same lookup rule as the other kinds, resolved against the authservice package;
		// the instance is initialised with the server and its XML element before being returned.
		String classname = e.getAttributeValue("class");
	 	if (!classname.contains("."))
	 		classname = "org.pelretra.labnote.server.authservice."+classname;
	 	
	 	Class<?> cl = Class.forName(classname);
	 	System.out.println("Adding authentication service "+cl.getCanonicalName());
	 	AuthenticationService service = (AuthenticationService) cl.newInstance();
	 	service.initAuthenticationService(server, e);
	 	return service;
	}

}
