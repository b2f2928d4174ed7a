package org.pelretra.labnote.client;

import java.io.IOException;

/**
 * Opens the SQL database that a client or server keeps its state in
 */
public interface LabstorySqlInterface {
	public LabstorySqlConnection connect() throws IOException;
}
