/*
 * Starts the server from the command line in two passes over the arguments. The first pass sets
 * the config and data directories, checks that option values are present and prints usage for
 * anything unknown. The second pass runs after the database, client and server are built and the
 * config file is applied; it carries out one-shot maintenance commands and then exits. If no such
 * command is given, a shutdown hook that closes the database is registered and main returns,
 * leaving the listener threads to keep the process running.
 */
package org.pelretra.labnote.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.ClientInfo;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnotePostload.PostloaderQT;

public class ServerMain {
	public static void main(String args[]) {
		System.out.println(QtProgramInfo.programName+" server, version "+QtProgramInfo.getVersionString());
		System.out.println("Copyright (C) Vendor AB. www.vendor.example");
		System.out.println("This server is non-free software. See your server license agreement for further information");
		System.out.println("-------------------------------------------------------------------------------------------");
		System.out.println();
		
		boolean emulateSlowNetwork = false;
		
		try {
			for (int i=0;i<args.length;i++) {
				if (args[i].equals("-config")) {
					// With n arguments the last index is n-1, so an option that needs one value
					// must sit at index n-2 or lower; for ["-config"], i=0 exceeds -1 and parsing
					// fails.
					if (i > args.length-2)
						throw new ParseError("Expecting argument after -config");
					LocalConfigDir.setConfigDir(new File(args[i+1]));
					i++;
				} else if (args[i].equals("-data")) {
					if (i > args.length-2)
						throw new ParseError("Expecting argument after -data");
					LocalConfigDir.setDataDir(new File(args[i+1]));
					i++;
				} else if (args[i].equals("-license")) {
					System.out.println(ClientInfo.clientLicenseText);
					System.out.println();
					// Prints the license and stops before any startup work.
					System.exit(-1);
				} else if (args[i].equals("-slownetwork")) {
					emulateSlowNetwork = true;
					System.out.println("Will emulate a slow network connection");
				} else if (args[i].equals("-reindex") || args[i].equals("-listroles")) {
					// no parameters
				} else if (args[i].equals("-addrolebit") || args[i].equals("-rmrolebit")) {
					// two parameters, handled after startup
					if (i > args.length-3)
						throw new ParseError("Expecting two arguments after "+args[i]);
					// Skips both values so they are not read as options.
					i+=2;
				} else {
					System.out.println("  -data DIR              Specify data directory");
					System.out.println("  -config DIR            Specify config directory");
					System.out.println("  -license               Show license text (only default text)");
					System.out.println("  -reindex               Reindex all documents");
					System.out.println("  -listroles             Show all role permissions");
					System.out.println("  -addrolebit ROLE BIT   Add given permission bit to a role");
					System.out.println("  -rmrolebit ROLE BIT    Remove given permission bit to a role");
					System.out.println();
					System.exit(-1);
				}
			}
		} catch (Exception e) {
			// ParseError messages and any other failure are printed, and the process exits with
			// status -1.
			System.out.println(e.getMessage());
			System.exit(-1);
		}
		
		
		System.out.println("Starting up...");
		

		try {
			//Initialise database, as the config file's sql part says, else the default one
			LabstorySqlConnection db = ServerConfig.readConfigFileSQL(new File(LocalConfigDir.getConfigDir(), "serverconfig.xml"));
			
			// Create client
			Client client = new Client(db);
			
			// Run postloaders
			PostloaderQT.run(client);
			
			// Set whether this is a slow connection
			client.emulateSlowConnection = emulateSlowNetwork;
			
			// Create server
			final Server server = new Server(client);

			// Do configuration
			System.out.println("Reading configuration file...");
			// This also opens the configured ports, so the maintenance commands below run with the
			// server already listening; their System.exit runs the Server's shutdown hook, which
			// closes those ports again.
			ServerConfig.readConfigFile(server);

			// For the following commands, the program exits instead of continuing
			for (int i=0;i<args.length;i++) {
				if (args[i].equals("-listroles")) {
					// Prints one tab-separated line per role with its permission bits and the
					// roles it inherits.
					Map<RoleID, RolePermission> map = client.permissions.getAllRolePermissions();
					System.out.println("--- Roles ------------------------------------");
					for (RoleID roleID: map.keySet()) {
						RolePermission rp = map.get(roleID);
						System.out.println(roleID+"\tBits:"+LabnoteUtil.commaSeparateOrNone(rp.bits.getAllBits())+"\tInherits: "+LabnoteUtil.commaSeparateOrNone(rp.inherits));
					}
					System.out.println("----------------------------------------------");
					System.out.println();
					System.exit(-1);
				} else if (args[i].equals("-addrolebit")) {
					RoleID roleID = RoleID.parseID(args[i+1]);
					// Edits a clone and then saves it with setPermissionsForRole; args[i+1] and
					// args[i+2] exist because the first pass checked them.
					RolePermission rp = client.permissions.getPermissionsForRole(roleID).clone();
					
					rp.bits.add(new PermissionBit(args[i+2]));
					
					client.permissions.setPermissionsForRole(roleID, rp);
					System.out.println("Permissions updated for role "+roleID);
					// Closing the database before exit writes out its delayed changes, since the
					// hook that does this is not yet registered at this point.
					db.close();
					System.exit(0);
				} else if (args[i].equals("-rmrolebit")) {
					RoleID roleID = RoleID.parseID(args[i+1]);
					RolePermission rp = client.permissions.getPermissionsForRole(roleID).clone();
					
					rp.bits.remove(new PermissionBit(args[i+2]));
					
					client.permissions.setPermissionsForRole(roleID, rp);
					System.out.println("Permissions updated for role "+roleID);
					db.close();
					System.exit(0);
				} else if (args[i].equals("-reindex")) {
					System.out.println("----- Reindexing all documents");
					client.reindexAllDocuments();
					db.close();
					System.exit(0);
				}
			}
			
			// Close the database when stopped, so its delayed writes are not lost
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						db.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

			// Everything is ready. Let's go!
			System.out.println("Ready");
			
			System.out.println("--------------------------");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Error: "+e.getMessage());
			System.exit(-1);
		}
	}
	
	/**
	 * Checked exception used only for bad option arguments; its message is what gets printed
	 * before exit.
	 */
	private static class ParseError extends Exception {
		private static final long serialVersionUID = 1L;
		public ParseError(String msg) {
			super(msg);
		}
	}
}
