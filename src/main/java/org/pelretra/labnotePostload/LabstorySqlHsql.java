/*
 * Opens the client's local HSQL database through JDBC, using a path under the data directory, and
 * wraps the connection in a LabstorySqlConnection; it can also delete that database's lock file.
 */
package org.pelretra.labnotePostload;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.LabstorySqlInterface;
import org.pelretra.labnote.client.LocalConfigDir;

public class LabstorySqlHsql implements LabstorySqlInterface {

	public LabstorySqlConnection connect() throws IOException {
		Connection connection;
		String dbName = "jdbc:hsqldb:" + getHsqlFile().getAbsolutePath();
		String dbClass = "org.hsqldb.jdbcDriver";
		try {
			// Loading the driver class registers it with DriverManager before the connection is
			// requested.
			Class.forName(dbClass);
			System.err.println("Found class ");
			String dbUser = "sa";
			String dbPass = "sa";
			Class.forName(dbClass); //load driver
			connection = DriverManager.getConnection(dbName, dbUser, dbPass);
			LabstorySqlConnection db = new LabstorySqlConnection(dbClass, connection);
			return db;
		} catch (Exception e) {
			System.err.println("----------- fail " + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A base path without extension; HSQL creates its files next to it under this name.
	 */
	public static File getHsqlFile() {
		return new File(LocalConfigDir.getDataDir(), "hsql");
	}

	
	/** 
	 * Deletes the HSQL lock file, if present.
	 */
	public static void removeHsqlLock() {
		File f = getHsqlFile();
		// The lock file sits beside the database files, named as the base path with ".lck"
		// appended.
		f = new File(f.getParentFile(), f.getName()+".lck");
		System.err.println(f);
		if(f.exists()) {
			System.err.println("Deleting HSQL lock");
			f.delete();
		}

	}

}
