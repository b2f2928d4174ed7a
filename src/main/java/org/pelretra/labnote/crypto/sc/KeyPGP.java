/*
 * Holds an author's OpenPGP RSA key pair and makes signatures with it. The key can come from
 * generateKeyPair, from the armored files publickey.asc and secretkey.asc in an author directory
 * (readKeys and store), or from a length-prefixed binary form (toStream and fromStream). publicKey
 * and secretKey are the state these paths share, and signData needs secretKey to be set first.
 * signData unlocks the private key with the passphrase and writes an armored, ZLIB-compressed
 * one-pass signature, which SignaturePGP.verifyWithPGP reads in the same packet order.
 */
package org.pelretra.labnote.crypto.sc;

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

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.Signature;
import org.spongycastle.bcpg.ArmoredOutputStream;
import org.spongycastle.bcpg.BCPGOutputStream;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPCompressedDataGenerator;
import org.spongycastle.openpgp.PGPEncryptedData;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPPublicKeyRingCollection;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.PGPSecretKeyRingCollection;
import org.spongycastle.openpgp.PGPSignature;
import org.spongycastle.openpgp.PGPSignatureGenerator;
import org.spongycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.spongycastle.openpgp.PGPUtil;

/**
 * OpenPGP RSA keypair, with signing done through SpongyCastle
 *
 */
public class KeyPGP extends Key implements Serializable {
	/**
	 * Half used for verification; readKeys, fromStream and generateKeyPair set it.
	 */
	public PGPPublicKey publicKey = null;
	public PGPSecretKey secretKey = null;
	/**
	 * First user ID of the secret key, set only when a secret key is read from a file or a stream;
	 * generateKeyPair leaves it unchanged.
	 */
	public String myKeyUID;

	public KeyPGP() {
	}

	/**
	 * Returns false only when publickey.asc is absent. The secret key is optional, so a directory
	 * with just the public file returns true and leaves hasSecretKey false. PGPException is
	 * rethrown as IOException, but the unchecked IllegalArgumentException from the key readers
	 * passes through.
	 */
	@Override
	public boolean readKeys(File authordir) throws IOException {
		try {
			File fPublic = new File(authordir, "publickey.asc");
			if (!fPublic.exists())
				return false;
			publicKey = readPublicPGPKey(fPublic);
			File fPrivate = new File(authordir, "secretkey.asc");
			if (fPrivate.exists()) {
				secretKey = readSecretPGPKey(fPrivate);
				myKeyUID = getPGPKeyUID(secretKey);
				System.out.println(myKeyUID);
			}
		} catch (PGPException e) {
			e.printStackTrace();
			throw new IOException("Could not read keys: " + e.getMessage());
		}
		return true;
	}

	/**
	 * Streams nest as armor, then compression, then packet writer, so the packets are compressed
	 * first and armored last. A wrong passphrase closes the input and returns false. Any other
	 * failure becomes an IOException.
	 */
	private static boolean signWithPGP(InputStream is, PGPSecretKey pgpSec,
			OutputStream out, String pass) throws IOException {
		try {
			if (true) {
				out = new ArmoredOutputStream(out);
			}
			PGPPrivateKey pgpPrivKey;
			try {
				pgpPrivKey = pgpSec.extractPrivateKey(pass.toCharArray(),
						BouncyCastleProvider.PROVIDER_NAME);
			} catch (PGPException e) {
				e.printStackTrace();
				is.close();
				return false;
			}
			// The hash is SHA-512 whatever the key algorithm is, and the key's own algorithm does
			// the signing.
			PGPSignatureGenerator sGen = new PGPSignatureGenerator(pgpSec
					.getPublicKey().getAlgorithm(), PGPUtil.SHA512,
					BouncyCastleProvider.PROVIDER_NAME);
			// BINARY_DOCUMENT hashes the bytes as they are, with no line-ending normalisation, so
			// verification must feed the exact same bytes.
			sGen.initSign(PGPSignature.BINARY_DOCUMENT, pgpPrivKey);
			// Only the first user ID goes into the hashed subpackets as signer ID; a key with no
			// user ID is signed without subpackets.
			Iterator it = pgpSec.getPublicKey().getUserIDs();
			if (it.hasNext()) {
				PGPSignatureSubpacketGenerator spGen = new PGPSignatureSubpacketGenerator();
				spGen.setSignerUserID(false, (String) it.next());
				sGen.setHashedSubpackets(spGen.generate());
			}
			PGPCompressedDataGenerator cGen = new PGPCompressedDataGenerator(
					PGPCompressedDataGenerator.ZLIB);
			BCPGOutputStream bOut = new BCPGOutputStream(cGen.open(out));
			// The one-pass header goes out before any data is hashed, because the verifier reads
			// it first to set up its hash. The data itself is only hashed and never written, so
			// the output holds just the header and the final signature.
			sGen.generateOnePassVersion(false).encode(bOut);
			InputStream fIn = is;
			byte[] buf = new byte[16384];
			int len;
			while ((len = fIn.read(buf)) != -1) {
				sGen.update(buf, 0, len);
			}
			fIn.close();
			sGen.generate().encode(bOut);
			// Closing the compressor ends the compressed packet before the armor stream is closed,
			// so the armor footer comes after all the packet data.
			cGen.close();
			if (true)
				out.close();
		} catch (Exception e) {
			throw new IOException("Could not sign data: " + e.getMessage());
		}
		return true;
	}

	/** Signs the stream with the secret key; null if the passphrase is wrong */
	@Override
	public Signature signData(InputStream is, String pass) throws IOException {
		// The signature is buffered in memory, and a SignaturePGP is built only when signing
		// succeeded.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (signWithPGP(is, secretKey, os, pass)) {
			SignaturePGP sig = new SignaturePGP();
			sig.signature = os.toByteArray();
			return sig;
		}
		return null;
	}

	@Override
	public void encrypt(InputStream is, DataOutputStream dos)
			throws IOException {
		// encryption is not implemented for this key type
	}

	@Override
	public boolean hasSecretKey() {
		if (secretKey != null)
			return true;
		return false;
	}

	/**
	 * Makes a 2048-bit RSA key through the BC provider and wraps it as a self-certified secret key
	 * dated now. author.toString() is the user ID, and the private part is encrypted with AES-256
	 * under password. Every failure surfaces as IOException.
	 */
	@Override
	public void generateKeyPair(AuthorID author, String password)
			throws IOException {
		String identity = author.toString();
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA",
					BouncyCastleProvider.PROVIDER_NAME);
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			int certificationLevel = PGPSignature.DEFAULT_CERTIFICATION;

			secretKey = new PGPSecretKey(certificationLevel, PGPPublicKey.RSA_GENERAL, kp
					.getPublic(), kp.getPrivate(), new Date(), identity,
					PGPEncryptedData.AES_256, password.toCharArray(), null, null,
					new SecureRandom(), BouncyCastleProvider.PROVIDER_NAME);
			publicKey = secretKey.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Could not generate key, " + e.getMessage());
		}
	}

	/**
	 * Writes secretkey.asc first, then publickey.asc, both armored. secretKey and publicKey must
	 * both be set, as they are after generateKeyPair. If the first write fails, the public file is
	 * not written.
	 */
	@Override
	public void store(File authordir) throws IOException {
		try {
			FileOutputStream fosSecret = new FileOutputStream(new File(
					authordir, "secretkey.asc"));
			try {
				storeSecretKey(fosSecret, true);
			} finally {
				fosSecret.close();
			}
			FileOutputStream fosPublic = new FileOutputStream(new File(
					authordir, "publickey.asc"));
			try {
				storePublicKey(fosPublic, true);
			} finally {
				fosPublic.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Closing the armor stream writes the armor footer, so the close is needed for a complete
	 * file.
	 */
	private void storeSecretKey(OutputStream os, boolean armor)
			throws IOException, InvalidKeyException, NoSuchProviderException,
			SignatureException, PGPException {
		if (armor)
			os = new ArmoredOutputStream(os);
		secretKey.encode(os);
		os.close();
	}

	private void storePublicKey(OutputStream os, boolean armor)
			throws IOException, InvalidKeyException, NoSuchProviderException,
			SignatureException, PGPException {
		if (armor)
			os = new ArmoredOutputStream(os);
		publicKey.encode(os);
		os.close();
	}

	/**
	 * Writes an int length and the raw binary secret-key bytes, then an int length and the
	 * public-key bytes. The length is 0 for a part that is absent or not requested. For example,
	 * alsoSecretKey false with a public key of N bytes gives 0, N, then those N bytes. fromStream
	 * reads the same order.
	 */
	@Override
	public void toStream(DataOutputStream os, boolean alsoSecretKey)
			throws IOException {
		if ((secretKey != null) && alsoSecretKey) {
			ByteArrayOutputStream bosSecret = new ByteArrayOutputStream();
			secretKey.encode(bosSecret);
			bosSecret.flush();
			byte[] arrSecret = bosSecret.toByteArray();
			os.writeInt(arrSecret.length);
			os.write(arrSecret);
		} else
			os.writeInt(0);
		if (publicKey != null) {
			ByteArrayOutputStream bosPublic = new ByteArrayOutputStream();
			publicKey.encode(bosPublic);
			bosPublic.flush();
			byte[] arrPublic = bosPublic.toByteArray();
			os.writeInt(arrPublic.length);
			os.write(arrPublic);
		} else
			os.writeInt(0);
	}

	/**
	 * A zero length leaves that field as it was rather than clearing it.
	 */
	@Override
	public void fromStream(DataInputStream is) throws IOException {
		try {
			int lenSecret = is.readInt();
			if (lenSecret != 0) {
				byte[] arr = readBlock(is, lenSecret);
				secretKey = readSecretPGPKey(new ByteArrayInputStream(arr));
				myKeyUID = getPGPKeyUID(secretKey);
			}
			int lenPublic = is.readInt();
			if (lenPublic != 0) {
				byte[] arr = readBlock(is, lenPublic);
				publicKey = readPublicPGPKey(new ByteArrayInputStream(arr));
			}
		} catch (PGPException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** Reads a length-prefixed block, growing the buffer as data arrives */
	private static byte[] readBlock(DataInputStream is, int len)
			throws IOException {
		if (len < 0)
			throw new IOException("Invalid key block length: " + len);
		// Starts the buffer at no more than 8192 bytes, so a large claimed length does not
		// allocate up front. The loop then reads in chunks until len bytes have arrived. For len
		// 20000 it reads 8192, 8192 and 3616 bytes; an end of stream before that throws
		// EOFException.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len,
				8192));
		byte[] buf = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0)
				throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/** Helper to get a Secret Key UID */
	public static String getPGPKeyUID(PGPSecretKey key) {
		// Returns on the first iteration, so this is the first user ID, or null when there is
		// none.
		for (Iterator userIDs = key.getUserIDs(); userIDs.hasNext();) {
			return (String) userIDs.next();
		}
		return null;
	}

	/**
	 * Get PGP public key from file
	 */
	public static PGPPublicKey readPublicPGPKey(File fileName)
			throws IOException, PGPException {
		// The file is closed in the finally block even when parsing throws.
		InputStream keyIn = new BufferedInputStream(new FileInputStream(
				fileName));
		try {
			return readPublicPGPKey(keyIn);
		} finally {
			keyIn.close();
		}
	}

	/**
	 * Get PGP public key from a stream
	 */
	public static PGPPublicKey readPublicPGPKey(InputStream input)
			throws IOException, PGPException {
		// getDecoderStream accepts armored or binary input. The result is the first key in ring
		// order for which isEncryptionKey holds; if there is none, an unchecked
		// IllegalArgumentException is thrown.
		PGPPublicKeyRingCollection pgpPub = new PGPPublicKeyRingCollection(
				PGPUtil.getDecoderStream(input));

		//
		// we just loop through the collection till we find a key suitable for
		// encryption
		//

		Iterator keyRingIter = pgpPub.getKeyRings();
		while (keyRingIter.hasNext()) {
			PGPPublicKeyRing keyRing = (PGPPublicKeyRing) keyRingIter.next();

			Iterator keyIter = keyRing.getPublicKeys();
			while (keyIter.hasNext()) {
				PGPPublicKey key = (PGPPublicKey) keyIter.next();

				if (key.isEncryptionKey()) {
					return key;
				}
			}
		}

		throw new IllegalArgumentException(
				"Can't find encryption key in key ring.");
	}

	/**
	 * Get PGP secreet key from file
	 */
	public static PGPSecretKey readSecretPGPKey(File fileName)
			throws IOException, PGPException {
		InputStream keyIn = new BufferedInputStream(new FileInputStream(
				fileName));
		try {
			return readSecretPGPKey(keyIn);
		} finally {
			keyIn.close();
		}
	}

	/**
	 * Get PGP secreet key from a stream
	 */
	public static PGPSecretKey readSecretPGPKey(InputStream input)
			throws IOException, PGPException {
		// Returns the first secret key in ring order that is signing-capable, or throws an
		// unchecked IllegalArgumentException if there is none.
		PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(
				PGPUtil.getDecoderStream(input));

		//
		// we loop through the collection till we find a key suitable for
		// signing
		//

		Iterator keyRingIter = pgpSec.getKeyRings();
		while (keyRingIter.hasNext()) {
			PGPSecretKeyRing keyRing = (PGPSecretKeyRing) keyRingIter.next();

			Iterator keyIter = keyRing.getSecretKeys();
			while (keyIter.hasNext()) {
				PGPSecretKey key = (PGPSecretKey) keyIter.next();

				if (key.isSigningKey()) {
					return key;
				}
			}
		}

		throw new IllegalArgumentException(
				"Can't find signing key in key ring.");
	}

}
