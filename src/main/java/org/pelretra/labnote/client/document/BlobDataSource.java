package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies a blob's bytes as an InputStream on request and releases whatever backs them when
 * cleanup is called.
 */
public interface BlobDataSource{
	public InputStream getInputStream() throws IOException;
	public void cleanup() throws IOException;
}
