/*
 * Defines the wire format shared by every client-server message: a header of three strings (type,
 * message ID, replyTo), then an int length and a body that each subclass writes and reads itself.
 * A sender calls writeMessageHeader and then writeMessageContent. A receiver reads the type and ID
 * strings, using readType and readMessageID with a limit of 100 each, and passes them with replyTo
 * to readHeaderContentFromStream. That method gets a fresh instance from MessageRegistry and fills
 * it from the buffered body. Message IDs come from one static counter shared by all subclasses.
 */
package org.pelretra.labnote.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;

/*
 * A class defining a single client-server message. Concrete Message classes
 * define their content through the following methods: 
 * 	- serializeMessage(), 
 * 	- unserializeMessage(), 
 * 	- equalContent() (for two messages with the same message contents).
 * 
 * This default implementation defines the (de)serialization format for
 * writing messages to a (TCP-)socket. The format is:
 * 
 * 	MESSAGE_TYPE<string> | messageID<string> | replyTo<string> | length<int> | app-specific-content<byte>
 */
public abstract class Message {
	public String messageID;
	/**
	 * Guards idCount so that constructors running on different threads never draw the same number.
	 */
	private static Object idLock =new Object();
	/**
	 * Counts up from 0 and is incremented before use, so the first message gets "1". IDs are
	 * unique only among the messages created in this JVM.
	 */
	private static long idCount = 0;	
	/**
	 * Starts as an empty string rather than null, so writeMessageHeader and equals work on a
	 * message that replies to nothing.
	 */
	public String replyTo = "";

	protected abstract void serializeMessage(DataOutputStream os) throws IOException;

	protected abstract void unserializeMessage(DataInputStream is) throws IOException;

	
	public abstract boolean equalContent(Message msg);

	/**
	 * Returns the new counter value as a decimal string; for example, the third message created
	 * gets "3".
	 */
	private String getUniqueId() {
		synchronized(idLock){
			idCount++;
			return ""+idCount;
		}
	}

	/**
	 * Every instance draws an ID, including one built for deserialization;
	 * readHeaderContentFromStream then overwrites it with the received ID.
	 */
	public Message(){
		messageID = getUniqueId();
	}
	/**
	 * Round-trips only the length-prefixed body through an in-memory buffer. The header is not
	 * written; this message's own ID and replyTo are passed back in, so the real check is
	 * equalContent. Returns false if any IOException occurs.
	 */
	public boolean testSerialization() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			writeMessageContent(dos);
			dos.flush();
	
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			DataInputStream dis = new DataInputStream(bis);
			Message output = Message.readHeaderContentFromStream(dis,
					MessageRegistry.getTypeForClass(this), messageID, replyTo);
			if (messageID.equals(output.messageID)  
				&& replyTo.equals(output.replyTo) 
				&& equalContent(output)) {
				return true;
			}
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * write message header (type, message ID, replyTo) to DataOutputStream
	 */
	public void writeMessageHeader(DataOutputStream os) throws IOException {
		String type = MessageRegistry.getTypeForClass(this);
		// A null type means the class is not registered. The exception is thrown before anything
		// is written, so no partial header reaches the stream.
		if (type==null){
			throw new IOException("Type not known, "+this.getClass());
		}
		LabnoteUtil.writeString(os, type);
		LabnoteUtil.writeString(os, messageID);
		LabnoteUtil.writeString(os, replyTo);
	}
	
	public void writeMessageContent(DataOutputStream os ) throws IOException{
		// Buffers the body first because the format needs its length before the bytes. For
		// example, a 12-byte body is written as the int 12 followed by those 12 bytes.
		ByteArrayOutputStream os2 = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os2);
		serializeMessage(dos);
		dos.flush();
		byte[] content = os2.toByteArray();
		os.writeInt(content.length);
		os.write(content);
	}
	/*
	 * Read message from DataInputStream. The type of the message has been
	 * already determined to be 'type'. The remaining reading is delegated to
	 * unserializeMessage().
	 */
	public static Message readHeaderContentFromStream(DataInputStream is,
			String type,String messageID,String replyTo) throws IOException {
		int length = is.readInt();
		// Reading the whole body into its own array means that a subclass that reads too few bytes
		// still leaves the outer stream at the next message's start.
		byte[] arr = readBytes(is, length);
		Message msg = MessageRegistry.getMessageInstanceForType(type);
		msg.messageID = messageID;
		msg.replyTo = replyTo;
		msg.unserializeMessage(new DataInputStream(new ByteArrayInputStream(arr)));
		return msg;
	}

	/**
	 * Rejects a negative length, and caps the initial buffer at 8192 so that a large claimed
	 * length allocates nothing up front. The loop repeats because read may return fewer bytes than
	 * asked. A length of 0 returns an empty array.
	 */
	private static byte[] readBytes(DataInputStream is, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid message length: " + length);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				// The stream ended before the length promised by the prefix was read.
				throw new EOFException();
			}
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	public void setIsResponseTo(Message orig){
		setIsResponseTo(orig.messageID);
	}
	
	public void setIsResponseTo(String id){
		replyTo = id;
	}
	
	public static String readType(DataInputStream is) throws IOException {
		return LabnoteUtil.readStringN(is, 100);
	}
	public static String readMessageID(DataInputStream is) throws IOException {
		return LabnoteUtil.readStringN(is, 100);
	}

	public abstract void randomContent() throws IOException;
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Message){
			Message o1 = (Message)o;
			return 	messageID.equals(o1.messageID)
					&& replyTo.equals(o1.replyTo)
					&& equalContent(o1);
		}
		return false;
	}
}
