/*
 * Reads the added streams one after another as a single stream. Each exhausted stream is removed
 * and closed, and -1 is returned only once none are left.
 */
package org.pelretra.labnote.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Concatenates some InputStream's to appear as a single one.
 */
public class JoinedInputStream extends InputStream
	{
	private LinkedList<InputStream> streams=new LinkedList<InputStream>();
	
	public void addStream(InputStream s)
		{
		streams.add(s);
		}
	
	@Override
	public int read() throws IOException
		{
		// The loop skips streams that are already at their end, so an empty stream never yields -1
		// early.
		while(!streams.isEmpty())
			{
			InputStream is=streams.getFirst();
			int r=is.read();
			if(r!=-1)
				return r;
			else
				{
				streams.remove();
				is.close();
				}
			}
		return -1;
		}

	/*
	 * This is ok as long as blocking is fine
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException
		{
		if(b.length==0) return 0;
		while(!streams.isEmpty())
			{
			InputStream is=streams.getFirst();
			// One call returns bytes from the current stream only, never across two streams, and
			// may return fewer than len.
			int r=is.read(b, off, len);
			if(r!=-1)
				return r;
			else
				{
				streams.remove();
				is.close();
				}
			}
		return -1;
		}
	
	}
