/*
 * Holds the armored signature bytes from KeyPGP.signData and carries them through XML or
 * TupleFormat as base64 text under "pgpsig". verifyData checks them against the data using the
 * key's public half.
 */
package org.pelretra.labnote.crypto.sc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.Signature;
import org.pelretra.labnote.util.Base64;
import org.jdom2.Element;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPCompressedData;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPObjectFactory;
import org.spongycastle.openpgp.PGPOnePassSignature;
import org.spongycastle.openpgp.PGPOnePassSignatureList;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPSignatureList;
import org.spongycastle.openpgp.PGPUtil;

/**
 * PGP signature made and verified with SpongyCastle
 * 
 */
public class SignaturePGP extends Signature implements Serializable {
	/**
	 * Armored output of signWithPGP, base64-encoded again when stored.
	 */
	public byte[] signature;

	@Override
	public void toXML(Element e) {
		// base64-encode binary sig
		Element ePGPsig = new Element("pgpsig");
		ePGPsig.addContent(new String(Base64.encodeToChar(signature, false)));
		e.addContent(ePGPsig);
	}

	@Override
	public void fromXML(Element e) {
		// Reads the "pgpsig" child that toXML adds to the same parent element.
		signature = Base64.decodeFast(e.getChildText("pgpsig"));
	}

	public SignaturePGP() {
	}

	@Override
	public TupleFormat getSignatureContent() {
		TupleFormat t = new TupleFormat("pgpsig", new String(Base64
				.encodeToChar(signature, false)));
		return t;
	}

	@Override
	public void setSignatureContent(TupleFormat t) {
		// Expects the tuple layout that getSignatureContent builds.
		signature = Base64.decodeFast(t.getString(1));
	}

	/**
	 * Verify a PGP signature
	 * 
	 */
	public static boolean verifyWithPGP(InputStream signature,
			InputStream isData, PGPPublicKey key) throws IOException,
			PGPException, NoSuchProviderException, SignatureException {
		// The decoder strips the armor. The compressed packet must hold a one-pass list first and
		// a signature list after it, which mirrors the write order in signWithPGP. All data is
		// hashed between those two reads, and only the first entry of each list is used. A
		// different packet layout fails with ClassCastException.
		signature = PGPUtil.getDecoderStream(signature);
		PGPObjectFactory pgpFact = new PGPObjectFactory(signature);
		PGPCompressedData c1 = (PGPCompressedData) pgpFact.nextObject();
		pgpFact = new PGPObjectFactory(c1.getDataStream());
		PGPOnePassSignatureList p1 = (PGPOnePassSignatureList) pgpFact
				.nextObject();
		PGPOnePassSignature ops = p1.get(0);
		ops.initVerify(key, BouncyCastleProvider.PROVIDER_NAME);
		InputStream dIn = isData;
		byte[] buf = new byte[16384];
		int len;
		while ((len = dIn.read(buf)) != -1) {
			ops.update(buf, 0, len);
		}
		PGPSignatureList p3 = (PGPSignatureList) pgpFact.nextObject();
		return ops.verify(p3.get(0));
	}

	@Override
	public boolean verifyData(Key k, InputStream data) throws IOException {
		try {
			// A non-PGP key or a malformed signature ends up as IOException, while a signature
			// that does not match returns false.
			KeyPGP kpgp = (KeyPGP) k;
			return verifyWithPGP(new ByteArrayInputStream(signature), data,
					kpgp.publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Error verifying signature");
		}
	}
}
