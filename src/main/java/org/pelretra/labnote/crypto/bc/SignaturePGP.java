/*
 * Verifies the armored signatures that KeyPGP.signData produces against the public key of a
 * KeyPGP. It reads the packets in the order they were written: a compressed packet holding a
 * one-pass header, then the signature.
 */
package org.pelretra.labnote.crypto.bc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.SignaturePGPlike;

public class SignaturePGP extends SignaturePGPlike implements Serializable
	{
	/**
	 * Verify a detached PGP signature of the data against the given public key
	 */
	public static boolean verifyWithPGP(InputStream signature, InputStream isData, PGPPublicKey key) throws IOException, PGPException, NoSuchProviderException, SignatureException 
		{
		// Strips the ASCII armor that signWithPGP always applies.
		signature = PGPUtil.getDecoderStream(signature);
		
		PGPObjectFactory  pgpFact = new PGPObjectFactory(signature);
	
		Object    no=pgpFact.nextObject();
		PGPCompressedData c1 = (PGPCompressedData)no;
		
		if(no==null)
			throw new RuntimeException("No objects in PGP signature");
	
		// The one-pass header and the signature sit inside the compressed packet, so parsing
		// continues on its decompressed contents.
		pgpFact = new PGPObjectFactory(c1.getDataStream());
	
		PGPOnePassSignatureList   p1 = (PGPOnePassSignatureList)pgpFact.nextObject();
	
		PGPOnePassSignature       ops = p1.get(0);
		
		ops.initVerify(key, BouncyCastleProvider.PROVIDER_NAME);
	
		InputStream dIn=isData; //For detach signatures
	
		byte[] buf=new byte[1<<14];
		int len;
		// The data is not inside the signature and must be supplied byte-for-byte as it was
		// signed; it is read to its end in chunks of up to 16384 bytes.
		while ((len = dIn.read(buf)) != -1)
			{
			ops.update(buf, 0, len);
			}
	
		PGPSignatureList  p3 = (PGPSignatureList)pgpFact.nextObject();
	
		return ops.verify(p3.get(0));
		}

	@Override
	public boolean verifyData(Key orgkey, InputStream data) throws IOException
		{
		try
			{
			// Any failure, including a key of another type failing this cast, is reported as an
			// IOException; a mismatch alone returns false.
			KeyPGP key=(KeyPGP)orgkey;
			return verifyWithPGP(new ByteArrayInputStream(signature), data, key.publicKey);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			throw new IOException("Error verifying signature");
			}
		}
	}
