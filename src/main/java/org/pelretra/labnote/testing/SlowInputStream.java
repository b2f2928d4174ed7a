package org.pelretra.labnote.testing;

import java.io.IOException;
import java.io.InputStream;

/**
 * a proxy input stream for slow connections. pauses briefly after every fifth byte read.
 */
public class SlowInputStream extends InputStream
	{
	private InputStream is;
	private int cnt=0;

	public SlowInputStream(InputStream is)
		{
		this.is=is;
		}

	@Override
	public int read() throws IOException
		{
		cnt++;

		if(cnt==5)
			{
			try
				{
				Thread.sleep(1);
				}
			catch (InterruptedException e)
				{
				e.printStackTrace();
				}

			cnt=0;
			}
		return is.read();
		}

	@Override
	public void close() throws IOException
		{
		is.close();
		}
	}
