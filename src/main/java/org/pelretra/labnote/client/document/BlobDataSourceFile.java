/*
 * Serves blob bytes from a local file, opening a new FileInputStream on each request; the caller
 * must close that stream.
 */
package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlobDataSourceFile implements BlobDataSource{
	private File f;
	private boolean deleteOnExit = false;
	
	public BlobDataSourceFile(File f, boolean deleteOnExit){
		this.f=f;
		this.deleteOnExit = deleteOnExit;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(f);
	}
	public long getSize(){
		return f.length();
	}
	public String toString(){
		return f.toString();
	}
	public void cleanup() throws IOException {
		// Deletes the file only when the flag was set at construction; otherwise the file is left
		// in place.
		if(deleteOnExit)
			f.delete();
	}	
}
