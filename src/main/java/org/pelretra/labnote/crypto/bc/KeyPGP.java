/*
 * Implements the key type with OpenPGP keys through BouncyCastle: a public key and, optionally, a
 * password-protected secret key plus the UID taken from it. Keys enter the object from armored
 * files in an author directory, from a fresh RSA pair, or from a length-prefixed binary form, and
 * leave it through store or toStream. signData produces an armored, compressed signature carrying
 * a one-pass header and the signature but not the data, the layout SignaturePGP.verifyWithPGP
 * reads back.
 */
package org.pelretra.labnote.crypto.bc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.Signature;

public class KeyPGP extends Key implements Serializable
  {
  /** PGP public key */
  public PGPPublicKey publicKey;
  
  /** PGP secret key, if present */
  public PGPSecretKey secretKey;
  
  /** Identifier of the key, from its UID */
  public String myKeyUID;
  
  public KeyPGP()
  	{
  	}
  

  /** Read the keys of an author. Returns false if there is no public key */
  @Override
	public boolean readKeys(File authordir) throws IOException
  	{
  	try
  		{
  		File fPublic=new File(authordir, "publickey.asc");
  		// A missing public key file means this directory holds no key of this type, and
  		// KeyTypeRegistry.loadAnyKey then tries the next registered type.
  		if(!fPublic.exists())
  			return false;
  		publicKey=KeyPGP.readPublicPGPKey(fPublic);
  		File fPrivate=new File(authordir, "secretkey.asc");
  		// The secret key file is optional; without it secretKey and myKeyUID keep their previous
  		// values, which are null on a new instance.
  		if(fPrivate.exists())
  			{
  			secretKey=KeyPGP.readSecretPGPKey(fPrivate);
  			myKeyUID=KeyPGP.getPGPKeyUID(secretKey);
  			System.out.println(myKeyUID);
  			}
  		return true;
  		}
  	catch (PGPException e)
  		{
  		e.printStackTrace();
  		// Only PGPException is converted here; the IllegalArgumentException thrown when a ring has
  		// no suitable key passes through unchanged.
  		throw new IOException("Could not read keys: "+e.getMessage());
  		}
  	}

  @Override
	public boolean hasSecretKey()
  	{
  	return secretKey!=null;
  	}
     
  
  /**
   * Returns the first user ID attached to the key, or null when it has none.
   */
  public static String getPGPKeyUID(PGPSecretKey key)
  
	{
	// extract the user info from the key 
	Iterator userIDs=key.getUserIDs(); 
	if (userIDs.hasNext()) 
	  { 
	  return (String)userIDs.next(); 
	  } 
	return null;
	}

  public static PGPPublicKey readPublicPGPKey(File fileName)
  	throws IOException, PGPException
	{
	InputStream  keyIn = new BufferedInputStream(new FileInputStream(fileName));
	try
		{
		return readPublicPGPKey(keyIn);
		}
	finally
		{
		keyIn.close();
		}
	}

  public static PGPPublicKey readPublicPGPKey(InputStream input)
  	throws IOException, PGPException
	{
	PGPPublicKeyRingCollection pgpPub;
	// getDecoderStream accepts both armored text and raw binary, so this reads the .asc files as
	// well as the raw bytes coming from fromStream.
	pgpPub = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(input));
	
	//
	// loop through the collection till a key suitable for encryption is found
	//
	
	Iterator keyRingIter = pgpPub.getKeyRings();
	while (keyRingIter.hasNext())
	  { 
	  PGPPublicKeyRing keyRing = (PGPPublicKeyRing)keyRingIter.next();
	
	  Iterator keyIter = keyRing.getPublicKeys();
	  while (keyIter.hasNext())
	    {
	    PGPPublicKey key = (PGPPublicKey)keyIter.next();
	
	    // The first encryption-capable key across all rings wins; later keys are ignored.
	    if (key.isEncryptionKey()) 
	      { return key;}
	    }
	  }
	
	throw new IllegalArgumentException("Can't find encryption key in key ring.");
	}

  public static PGPSecretKey readSecretPGPKey(File fileName)
  	throws IOException, PGPException
	{
	InputStream  keyIn = new BufferedInputStream(new FileInputStream(fileName));
	try
		{
		return readSecretPGPKey(keyIn);
		}
	finally
		{
		keyIn.close();
		}
	}

  public static PGPSecretKey readSecretPGPKey(InputStream input)
  	throws IOException, PGPException
	{
	PGPSecretKeyRingCollection pgpSec;
	pgpSec = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(input));
	
	//
	// loop through the collection till a key suitable for signing is found
	//
	
	Iterator keyRingIter = pgpSec.getKeyRings();
	while (keyRingIter.hasNext())
	  {
	  PGPSecretKeyRing keyRing = (PGPSecretKeyRing)keyRingIter.next();
	
	  Iterator keyIter = keyRing.getSecretKeys();
	  while (keyIter.hasNext())
	    {
	    PGPSecretKey key = (PGPSecretKey)keyIter.next();
	    
	    // Picks the first signing-capable secret key, in the same first-match way as the public
	    // reader.
	    if (key.isSigningKey())
	      { return key; }
  	  }
	  }

	throw new IllegalArgumentException("Can't find signing key in key ring.");
	}
  
  
  /** Create a PGP signature of the data. Returns false if the private key could not be extracted */
  private static boolean signWithPGP(InputStream is,
  		PGPSecretKey pgpSec,
  		OutputStream orgOut,
  		String password) throws IOException
    {
  	OutputStream out=orgOut;
    try
  	  {
    	// Output is always ASCII-armored, so the stored signature bytes are printable text.
    	boolean armor=true;
  	  
    	if(armor)
  	    out=new ArmoredOutputStream(out);
  	  
  	  PGPPrivateKey pgpPrivKey;
  		try
  			{
  			// A wrong password makes extraction throw PGPException, reported as false so that
  			// signData returns null instead of throwing.
  			pgpPrivKey=pgpSec.extractPrivateKey(password.toCharArray(), BouncyCastleProvider.PROVIDER_NAME);
  			} 
  		catch (PGPException e)
  			{
  			e.printStackTrace();
  			return false;
  			}
  		
  	  // SHA-512 digest with the key's own public-key algorithm, through the BouncyCastle provider
  	  // that BcPlugin registers.
  	  PGPSignatureGenerator  sGen = new PGPSignatureGenerator(pgpSec.getPublicKey().getAlgorithm(), PGPUtil.SHA512, BouncyCastleProvider.PROVIDER_NAME);
  	  
  	  sGen.initSign(PGPSignature.BINARY_DOCUMENT, pgpPrivKey);
  	  
  	  Iterator it = pgpSec.getPublicKey().getUserIDs();
  	  // When the key has a user ID, the first one goes into the hashed subpackets, so it is
  	  // covered by the signature.
  	  if (it.hasNext())
  	  	{
  	    PGPSignatureSubpacketGenerator  spGen = new PGPSignatureSubpacketGenerator();
  	    
  	    spGen.setSignerUserID(false, (String)it.next());
  	    sGen.setHashedSubpackets(spGen.generate());
  	  	}

  	  PGPCompressedDataGenerator cGen = new PGPCompressedDataGenerator(
  	  		PGPCompressedData.ZLIB);
  	  
  	  // Packets pass through ZLIB compression into the armored stream; the one-pass header is
  	  // written first, before the signature packet that closes the sequence.
  	  BCPGOutputStream bOut=new BCPGOutputStream(cGen.open(out));
  	  sGen.generateOnePassVersion(false).encode(bOut);
  	  
  	  //Sign the data; the data itself is not written
  	  InputStream fIn = is;
  	  byte[] buf=new byte[1<<14];
  	  int len;
  	  
  	  // The data is fed to the digest in chunks of up to 16384 bytes; the caller's stream is
  	  // closed afterwards, so it cannot be reused after signing.
  	  while ((len = fIn.read(buf)) != -1)
  	    {
  	    sGen.update(buf, 0, len);
  	    }
  	  
  	  fIn.close();

  	  sGen.generate().encode(bOut);
  	  cGen.close();
  	  if (armor)
  	    out.close();
  	  
  	  return true;
  	  }
  	catch (Exception e)
  	  {
  		// Any other failure, including a null secret key or a null password, becomes an
  		// IOException carrying only the message.
  		throw new IOException("Could not sign data: "+e.getMessage());
  	  }
  	}
  
  @Override
	public Signature signData(InputStream is, String password) throws IOException
		{
  	ByteArrayOutputStream os=new ByteArrayOutputStream();
  	// The whole signature is buffered in memory, and only its bytes are kept in the returned
  	// object.
  	if(KeyPGP.signWithPGP(is, secretKey, os, password))
  		{
  		SignaturePGP sig=new SignaturePGP();
  		sig.signature=os.toByteArray();
  		return sig;
  		}
  	else
  		{
  		return null;
  		}

		}

  
  @Override
  public void generateKeyPair(AuthorID author, String password) throws IOException
  	{
  	String identity=author.toString();
  	
    try
    	{
			// The "BC" provider must already be added, as BcPlugin.install does; otherwise
			// getInstance throws and an IOException results.
			KeyPairGenerator keyGen=KeyPairGenerator.getInstance("RSA","BC");
			keyGen.initialize(2048);
			KeyPair keyPair=keyGen.generateKeyPair();
			
			// The secret key is encrypted with AES-256 under the given password and carries
			// author.toString() as its user ID; nothing reaches disk until store is called.
			secretKey = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, PGPPublicKey.RSA_GENERAL,
					keyPair.getPublic(), keyPair.getPrivate(), new Date(), identity, PGPEncryptedData.AES_256, password.toCharArray(), null,null, new SecureRandom(), BouncyCastleProvider.PROVIDER_NAME);
			publicKey=secretKey.getPublicKey();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			throw new IOException("Could not generate key, "+e.getMessage());
			}
  	}


  @Override
	public void store(File authordir) throws IOException
		{
  	try
  		{
  		// Both files use the names readKeys looks for; the secret file is written first, so with
  		// no secret key storeSecretKey fails and publickey.asc is not written.
  		FileOutputStream fosSecret=new FileOutputStream(new File(authordir, "secretkey.asc"));
  		try
  			{
  			storeSecretKey(fosSecret, true);
  			}
  		finally
  			{
  			fosSecret.close();
  			}
  		FileOutputStream fosPublic=new FileOutputStream(new File(authordir, "publickey.asc"));
  		try
  			{
  			storePublicKey(fosPublic, true);
  			}
  		finally
  			{
  			fosPublic.close();
  			}
  		}
  	catch(Exception e)
      {
      e.printStackTrace();
      throw new IOException(e.getMessage());
      }
		}
  
  /** Store secret key */
  private void storeSecretKey(OutputStream orgOut, boolean armor) throws IOException, InvalidKeyException, NoSuchProviderException, SignatureException, PGPException
    {
    OutputStream out=orgOut;

    if (armor)
      out = new ArmoredOutputStream(out);

    secretKey.encode(out);
    // Closing the armored wrapper writes the armor trailer; store also closes the file stream in
    // its finally block.
    out.close();
    }

  /** Store public key */
  private void storePublicKey(OutputStream orgOut, boolean armor) throws IOException, InvalidKeyException, NoSuchProviderException, SignatureException, PGPException 
  	{
  	OutputStream out=orgOut;

    if (armor)
      out = new ArmoredOutputStream(out);

    publicKey.encode(out);
    out.close();
  	}


  /** Streams */
  
  @Override
	public void toStream(DataOutputStream os, boolean alsoSecretKey) throws IOException
  	{
  	// Layout: a 4-byte big-endian length and the encoded secret key, then the same for the public
  	// key, with length 0 for an absent or omitted part. For example, a public-only key whose
  	// encoding is 300 bytes is written as 0, 300 and those 300 bytes, 308 bytes in all.
  	if(secretKey!=null && alsoSecretKey)
  		{
  		ByteArrayOutputStream bosSecret=new ByteArrayOutputStream();
  		secretKey.encode(bosSecret);
  		bosSecret.flush();
  		byte arrSecret[]=bosSecret.toByteArray();
  		os.writeInt(arrSecret.length);
  		os.write(arrSecret);
  		}
  	else
  		{
  		os.writeInt(0);
  		}
  	if(publicKey!=null)
  		{
  		ByteArrayOutputStream bosPublic=new ByteArrayOutputStream();
  		publicKey.encode(bosPublic);
  		bosPublic.flush();
  		byte arrPublic[]=bosPublic.toByteArray();
  		os.writeInt(arrPublic.length);
  		os.write(arrPublic);
  		}
  	else
  		{
  		os.writeInt(0);
  		}
  	
  	}
  
  @Override
	public void fromStream(DataInputStream is) throws IOException
  	{
  	try
  		{
			int lenSecret=is.readInt();
			// A zero length leaves the field unchanged, so decoding into a reused object keeps its
			// earlier key.
			if(lenSecret!=0)
				{
				byte arr[]=readBlock(is, lenSecret);
				secretKey = KeyPGP.readSecretPGPKey(new ByteArrayInputStream(arr));
				myKeyUID=KeyPGP.getPGPKeyUID(secretKey);
				}
			
			int lenPublic=is.readInt();
			if(lenPublic!=0)
				{
				byte arr[]=readBlock(is, lenPublic);
				publicKey = KeyPGP.readPublicPGPKey(new ByteArrayInputStream(arr));
				}
			}
		catch (PGPException e)
			{
			// PGP parse errors become IOException; a block holding no suitable key throws
			// IllegalArgumentException instead.
			throw new IOException(e.getMessage());
			}
  	}

  /** Read a block of the given length, growing the buffer only as data actually arrives */
  private static byte[] readBlock(DataInputStream is, int len) throws IOException
  	{
  	if(len<0)
  		throw new IOException("Invalid key data length: "+len);
  	ByteArrayOutputStream bos=new ByteArrayOutputStream();
  	byte[] buf=new byte[1<<14];
  	int left=len;
  	// Memory grows with the bytes actually read, not the declared length, so a large prefix over a
  	// short stream ends in EOFException rather than a large allocation; len 40000 is read as
  	// 16384, 16384 and 7232 bytes when full chunks arrive.
  	while(left>0)
  		{
  		int n=is.read(buf, 0, Math.min(buf.length, left));
  		if(n==-1)
  			throw new EOFException();
  		bos.write(buf, 0, n);
  		left-=n;
  		}
  	return bos.toByteArray();
  	}
  
  /** Encryption is not implemented */
  @Override
  public void encrypt(InputStream is, DataOutputStream dos) throws IOException
  	{
  	}
  }
