/*
 * Describes a binary attachment by its BlobID, byte size and hex digest, and reads its bytes
 * through a BlobDataSource. create builds one from a local file by reading it once to hash and
 * count the bytes, and a second time to compute the BlobID; it then wraps the file in a
 * BlobDataSourceFile. verifyHash, download and equals all read through that same data source, and
 * each call opens and closes its own stream.
 */
package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Binary blob, embedded in the document.
 */
public class DocumentBinaryBlob implements Serializable{
	/**
	 * The algorithm name passed to MessageDigest.getInstance; create always uses it, while
	 * verifyHash uses whatever method the blob was constructed with.
	 */
	public static final String defaultHashMethod = "SHA-512";
	
	// Reference
	private BlobID revid;

	// fields needed for filling in the object
	private long size;

	private String hashvalue;
	private String hashmethod;
	
	/**
	 * Public and replaceable, and every read, including verification, goes through whatever source
	 * is set here.
	 */
	public BlobDataSource datasource; //encapsulate one of several types of sources
	
	public DocumentBinaryBlob(BlobID blobID, String hashmethod, String hashvalue, long size, BlobDataSource ds){
		this.revid=blobID;
		this.datasource=ds;
		this.size = size;
		this.hashmethod = hashmethod;
		this.hashvalue = hashvalue;
	}
	
	public long getSize(){
		return size;
	}
	/**
	 * Return the ID of this object
	 */
	public BlobID getID() throws IOException{
		return revid;
	}

	public String getHashmethod() {
		return hashmethod;
	}

	public String getHashvalue() {
		return hashvalue;
	}

	
	public static DocumentBinaryBlob create(final File file, final boolean deleteLater) throws IOException{
		final String hashmethod = defaultHashMethod;
		try{
			final MessageDigest digest = MessageDigest.getInstance(hashmethod);

			long	size=0;
			/// perform hash
			InputStream is = new FileInputStream(file);
			try{
			
			byte[] buffer = new byte[16*1024];
			int len;
			// Stops at end of file; size counts exactly the bytes fed to the digest, so it matches
			// what the file held when it was read.
			while ((len = is.read(buffer)) > 0){
			    digest.update(buffer, 0, len);
			    size+=len;
			}
			}finally{
				is.close();
			}
			final byte[] hash = digest.digest();
			// Signum 1 treats the digest as unsigned, and toString(16) drops leading zeros, so a
			// digest whose first byte is 0x0f gives a string starting with "f". verifyHash uses
			// the same conversion, so the two strings stay comparable.
			final BigInteger bigInt = new BigInteger(1,hash);
			final String hashvalue = bigInt.toString(16);

			/// create object
			BlobDataSource ds = new BlobDataSourceFile(file, deleteLater);
			
			/// compute ID of this file
			BlobID blobID;
			InputStream fis = new FileInputStream(file);
			try{
				// The file is opened again because the first stream is already consumed; "fi" is
				// passed to BlobID.computeFromData as given.
				blobID = BlobID.computeFromData("fi",fis);
			}finally{
				fis.close();
			}
			
			DocumentBinaryBlob blob =  new DocumentBinaryBlob(blobID, hashmethod, hashvalue, size, ds);
			
			return blob;
		}catch(final NoSuchAlgorithmException e){
		}
		// Reached only when the algorithm is unavailable, which turns NoSuchAlgorithmException
		// into an IOException.
		throw new IOException("The hash method "+hashmethod+" could not be instanciated");
	}
	
	/**
	 * Check hash of this file
	 */
	public boolean verifyHash() throws IOException{
		try{
			final MessageDigest digest = MessageDigest.getInstance(hashmethod);

			/// perform hash
			InputStream is = getInputStream();
			
			byte[] buffer = new byte[1024];
			int len;
			int	size=0;
			try{
			while ((len = is.read(buffer)) > 0){
				size+=len;
			    digest.update(buffer, 0, len);
			}
			}finally{
				is.close();
			}
			final byte[] hash = digest.digest();
			final BigInteger bigInt = new BigInteger(1,hash);
			final String hashvalue = bigInt.toString(16);
			// Both the byte count and the hex digest must match the stored values; if the
			// algorithm is unavailable, the method returns false instead.
			if(size==getSize() && hashvalue.equals(this.hashvalue))
				return true;
			else
				return false;
		}catch(final NoSuchAlgorithmException e){
		}
		return false;
	}
	
	
	/** 
	 * Download this file to the supplied file
	 */
	public void download(File toFile) throws IOException{
		InputStream is = getInputStream();
		try{
			// The stream is closed in the finally block even if copying throws.
			LabnoteUtil.streamToFile(is, toFile);
		}finally{
			is.close();
		}
	}
	
	public InputStream getInputStream() throws IOException{
		return datasource.getInputStream();
	}

	
	public String toString(){
		return "blob file:"+datasource+" size:"+getSize()+" hash:"+hashvalue;
	}

	public boolean equals(Object obj){
		if(obj instanceof DocumentBinaryBlob){
			try{
				DocumentBinaryBlob o = (DocumentBinaryBlob)obj;
				// Equality reads both blobs in full. The sizes must match, each blob must pass
				// verifyHash against its own stored hash, and the stored hashes must be equal; a
				// read error prints the stack trace and yields false.
				return (getSize()==o.getSize()) && verifyHash() && o.verifyHash() && getHashvalue().equals(o.getHashvalue());
			}catch(IOException e){
				e.printStackTrace();
				return false;
			}
		}else{
			return false;
		}
	}
}
