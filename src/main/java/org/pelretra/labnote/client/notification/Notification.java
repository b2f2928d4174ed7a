package org.pelretra.labnote.client.notification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.Signature;
import org.pelretra.labnote.util.Base64;

/**
 * A Notification can be sent through an Internet to another user. 
 */
public abstract class Notification
{
	/**
	 * Maps the name written in the "type" header to the class created when reading. These names
	 * are part of the serialized form, so renaming one makes notifications that are already stored
	 * or sent unreadable.
	 */
	private static Map<String, Class<? extends Notification>> mapTypeNotification=new HashMap<String, Class<? extends Notification>>();
	
	static
	{
		registerNotificationType("reqsign",NotificationRequestSignature.class);
		registerNotificationType("reqattn",NotificationRequestAttention.class);
		registerNotificationType("message",NotificationMessage.class);
		registerNotificationType("suggestfavourites",NotificationSuggestFavourites.class);
	}
	
	/**
	 * A later registration under the same name replaces the earlier class.
	 */
	public static void registerNotificationType(String type, Class<? extends Notification> cl)
	{
		mapTypeNotification.put(type, cl);
	}

	/**
	 * Every registered class needs a public no-argument constructor, since it is created
	 * reflectively. For an unregistered type the lookup returns null, which ends in the
	 * RuntimeException below.
	 */
	public static Notification createNotificationInstance(String type)
	{
		try
		{
			return mapTypeNotification.get(type).newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException("No such key type: "+type);
		}
	}
	/**
	 * Reverse lookup by exact class, so a subclass of a registered class is not found and fails
	 * here.
	 */
	private static String getTypeForNotification(Notification k)
	{
		Iterator<String> iterator=mapTypeNotification.keySet().iterator();
		String type;
		do
		{
			if (!iterator.hasNext())
				throw new RuntimeException("Unknown key type: "+k.getClass());
			type=iterator.next();
		}
		while (!mapTypeNotification.get(type).equals(k.getClass()));
		return type;
	}
	/**
	 * The author sending the message
	 */
	protected AuthorID from;
	/**
	 * The author receiving the message
	 */
	protected AuthorID to;
	/**
	 * The date this message has been sent
	 */
	protected long timestamp;
	/** 
	 * Optional signature
	 */
	protected Signature signature;
	
	/**
	 * Signs the notification before sending it. This allows the 
	 * receipient to authenticate the message (= verify that it originated
	 * by the Author in question thus sent by someone knowing the private
	 * key)
	 * @param client The Client representing the sender
	 * @param password The Password for accessing the private key
	 * @return True if successful, false otherwise
	 * @throws IOException if something fails
	 */
	public boolean sign(Client client, String password) throws IOException
	{
		// The key comes from the sender's profile, so from must be set before signing.
		AuthorProfile ai=client.authorStorage.getProfile(from);
		
		if (ai==null)
			throw new IOException("Author information could not be obtained");
		if (ai.key==null)
			throw new IOException("Author exists in system, but no key is assigned");
		
		// The signed bytes leave out the signature itself. verifySignature rebuilds exactly the
		// same stream.
		InputStream is=getSignatureStream();
		signature=ai.key.signData(is,password);
		is.close();
		if (signature!=null) 
			return true;
		else
			return false;
	}
	
	/**
	 * Verifies the signature of the Notification.
	 * @param client The Client representing the receipient.
	 * @return True if the signature is valid, false otherwise
	 * @throws IOException if something fails
	 */
	public boolean verifySignature(Client client) throws IOException
	{
		AuthorProfile ai=client.authorStorage.getProfile(from);
		if (ai==null)
			throw new IOException("Author information could not be obtained");
		if (ai.key==null)
			throw new IOException("Author exists in system, but no key is assigned");
		
		// Without a signature, set either by sign or by fromTuple, this returns false.
		if (signature==null)
			return false;
		InputStream is=getSignatureStream();
		boolean b=signature.verifyData(ai.key,is);
		is.close();
		return b;
	}
	private void writeHeader(TupleFormat tf)
	{
		tf.addElement(new TupleFormat("type",getTypeForNotification(this)));
		tf.addElement(new TupleFormat("from",from.toString()));
		tf.addElement(new TupleFormat("to",to.toString()));
		tf.addElement(new TupleFormat("date",timestamp));
	}
	/**
	 * Same layout as toTuple without the signature element. Changing the element order here or in
	 * writeHeader makes existing signatures fail to verify.
	 */
	private InputStream getSignatureStream()
	{
		TupleFormat tf=new TupleFormat("notification",new TupleFormat("content",writeNotificationContent()));
		writeHeader(tf);
		byte [] arr=tf.toString().getBytes(Charset.forName("UTF-8"));
		ByteArrayInputStream is=new ByteArrayInputStream(arr);
		return is;
	}
	public TupleFormat toTuple()
	{
		TupleFormat tf=new TupleFormat("notification",
				new TupleFormat("content",writeNotificationContent()));
		if (signature!=null)
			tf.addElement(signature.getSignatureContent());
		writeHeader(tf);
		return tf;
	}
	public static Notification fromTuple(TupleFormat tf)
	{
		// Content is read before from, to and date are set, so readNotificationContent must not
		// depend on them.
		String type=tf.findTuple("type").getString(1);
		Notification n=createNotificationInstance(type);
		n.readNotificationContent(tf.findTuple("content").getTuple(1));

		n.from=AuthorID.parseID(tf.findTuple("from").getString(1));
		n.to=AuthorID.parseID(tf.findTuple("to").getString(1));
		n.timestamp=tf.findTuple("date").getLong(1);
		// The signature is optional. Without one the field stays null.
		TupleFormat eSignature=tf.findTuple("signature");
		if (eSignature!=null)
			n.signature=Signature.fromTuple(eSignature);
		return n;
	}
	
	protected abstract TupleFormat writeNotificationContent();
	protected abstract void readNotificationContent(TupleFormat tf);
	public AuthorID getFrom()
	{
		return from;
	}
	public AuthorID getTo()
	{
		return to;
	}
	public long getDate()
	{
		return timestamp;
	}
	public InputStream getInputStream()
	{
		try
		{
			TupleFormat tf = toTuple();
			String tfs = tf.toString();
			byte [] tfb = tfs.getBytes("UTF-8");
			ByteArrayInputStream is = new ByteArrayInputStream(tfb);
			return is;
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Internal error: "+e.getMessage());
		}
	}
	/**
	 * The ID is the SHA-512 of the full serialized form, including signature and timestamp.
	 * Signing therefore changes the ID, and the same content sent at another millisecond gets
	 * another ID. The 64-byte digest is kept as Base64 text.
	 */
	public NotificationID calculateID() 
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			InputStream is = getInputStream();

			byte [] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len=is.read(buffer))>0)
				digest.update(buffer,0,len);
			is.close();
			
			byte [] hash = digest.digest();
			return new NotificationID(new String(Base64.encodeToChar(hash,false)));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
