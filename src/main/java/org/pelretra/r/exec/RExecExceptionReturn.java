package org.pelretra.r.exec;

import org.pelretra.r.value.RValueContainer;

/**
 * Thrown by return() to leave the function; the call that runs the function body catches it and
 * takes con as its value.
 */
public class RExecExceptionReturn extends RExecException
{
	private static final long serialVersionUID = 1L;

	public RValueContainer con;

	public RExecExceptionReturn(RValueContainer con)
	{
		super("return() outside of a function");
		this.con=con;
	}
}
