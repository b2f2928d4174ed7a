/*
 * Holds the port, the two access flags, the two passwords and the display name for ServerLight,
 * and converts them to and from a TupleFormat of key/value pairs.
 */
package org.pelretra.labnote.serverlight;

import java.security.SecureRandom;

import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Primitive class for storing settings
 */
public class ServerLightSettings
	{
	public int port=28100;
	
	public boolean allowWriteAccess=false;
	public boolean allowKeyAccess=false;

	/**
	 * Each new instance gets random password text from SecureRandom, so there is no fixed default
	 * password until one is set or loaded.
	 */
	public String passFull=""+new SecureRandom().nextDouble();
	public String passReadOnly=""+new SecureRandom().nextDouble();
	
	public String serverName="Server light";
	
	public TupleFormat toTuple()
		{
		return new TupleFormat(
				new TupleFormat("port",port),
				new TupleFormat("allowWrite",allowWriteAccess),
				new TupleFormat("allowKey",allowKeyAccess),
				new TupleFormat("passFull",passFull),
				new TupleFormat("passReadonly",passReadOnly),
				new TupleFormat("serverName",serverName)
				);
		}
	
	public void fromTuple(TupleFormat tf)
		{
		port=tf.findTuple("port").getInt(1);
		allowWriteAccess=tf.findTuple("allowWrite").getBoolean(1);
		allowKeyAccess=tf.findTuple("allowKey").getBoolean(1);
		passFull=tf.findTuple("passFull").getString(1);
		passReadOnly=tf.findTuple("passReadonly").getString(1);
		// serverName is the only key that is checked for presence; when it is absent the current
		// name is kept.
		if(tf.findTuple("serverName")!=null)
			serverName=tf.findTuple("serverName").getString(1);
		}
	}
