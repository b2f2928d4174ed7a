package org.pelretra.r.exec;

/**
 * Error while executing R code
 */
public class RExecException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RExecException(String message)
	{
		super(message);
	}
}
