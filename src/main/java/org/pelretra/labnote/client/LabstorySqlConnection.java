package org.pelretra.labnote.client;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The JDBC connection that the client stores documents, permissions, profiles, notifications
 * and LIMS tables in
 */
public class LabstorySqlConnection {
	private String driver;
	private Connection connection;

	/**
	 * Not connected yet: call connect
	 */
	public LabstorySqlConnection() {
	}

	/**
	 * Wrap an open connection, made with the given driver class
	 */
	public LabstorySqlConnection(String driver, Connection connection) {
		this.driver = driver;
		this.connection = connection;
	}

	/**
	 * Load the driver class and open the database at url
	 */
	public void connect(String driver, String url, String user, String pass) throws IOException {
		try {
			Class.forName(driver);
			this.driver = driver;
			connection = DriverManager.getConnection(url, user, pass);
		} catch (ClassNotFoundException e) {
			throw new IOException("Could not find SQL driver " + driver, e);
		} catch (SQLException e) {
			throw new IOException("Could not connect to database " + url + ": " + e.getMessage(), e);
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}

	/**
	 * Execute one statement and close it
	 */
	public void execOneStatement(String sql) throws SQLException {
		Statement st = connection.createStatement();
		try {
			st.execute(sql);
		} finally {
			st.close();
		}
	}

	/**
	 * Whether the table exists; the name is compared ignoring case
	 */
	public boolean tableExists(String table) {
		try {
			ResultSet rs = connection.getMetaData().getTables(null, null, null, new String[]{"TABLE"});
			try {
				while (rs.next())
					if (table.equalsIgnoreCase(rs.getString("TABLE_NAME")))
						return true;
			} finally {
				rs.close();
			}
			return false;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Whether the table has the column; names are compared ignoring case
	 */
	public boolean tableColumnExists(String table, String column) {
		try {
			DatabaseMetaData md = connection.getMetaData();
			ResultSet rs = md.getColumns(null, null, null, null);
			try {
				while (rs.next())
					if (table.equalsIgnoreCase(rs.getString("TABLE_NAME")) && column.equalsIgnoreCase(rs.getString("COLUMN_NAME")))
						return true;
			} finally {
				rs.close();
			}
			return false;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void dropTableIfExists(String table) throws SQLException {
		if (tableExists(table))
			execOneStatement("DROP TABLE " + table + ";");
	}

	/**
	 * Print the whole table to stdout, for debugging
	 */
	public void printTable(String table) throws SQLException {
		Statement st = connection.createStatement();
		try {
			ResultSet rs = st.executeQuery("SELECT * FROM " + table + ";");
			ResultSetMetaData md = rs.getMetaData();
			System.out.println("---- " + table);
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					if (i > 1)
						sb.append("\t");
					sb.append(rs.getString(i));
				}
				System.out.println(sb);
			}
			rs.close();
		} finally {
			st.close();
		}
	}

	/**
	 * Close the connection. An HSQLDB database is first told to SHUTDOWN, so its files are
	 * written out and its lock released.
	 */
	public void close() throws IOException {
		if (connection == null)
			return;
		try {
			if (driver != null && driver.toLowerCase().contains("hsqldb"))
				execOneStatement("SHUTDOWN");
			connection.close();
			connection = null;
		} catch (SQLException e) {
			throw new IOException("Could not close database: " + e.getMessage(), e);
		}
	}
}
