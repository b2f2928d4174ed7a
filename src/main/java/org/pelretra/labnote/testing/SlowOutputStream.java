package org.pelretra.labnote.testing;

import java.io.IOException;
import java.io.OutputStream;

/**
 * a proxy output stream for slow connections. pauses briefly after every fifth byte written.
 */
public class SlowOutputStream extends OutputStream
	{
	private OutputStream os;
	private int cnt=0;

	public SlowOutputStream(OutputStream os)
		{
		this.os=os;
		}

	@Override
	public void write(int b) throws IOException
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

		os.write(b);
		}

	@Override
	public void flush() throws IOException
		{
		os.flush();
		}

	@Override
	public void close() throws IOException
		{
		os.close();
		}
	}
