package org.pelretra.labnote.util;

import java.io.Serializable;
import java.util.Set;

/**
 * Case-insensitive string matching, can serialize
 */
public class MatchPattern implements Serializable
	{
	private String pattern;
	
	public MatchPattern(String pattern)
		{
		this.pattern=pattern;
		}
	
	public boolean matches(String s)
		{
		if(s==null)
			return true;
		else
			return pattern.equalsIgnoreCase(s);
		}
	
	public boolean matchesAny(Set<? extends Object> set)
		{
		for(Object o:set)
			{
			if(matches(o.toString()))
				return true;
			}
		return false;
		}
	
	@Override
	public String toString()
		{
		return pattern;
		}
	
	/**
	 * Transform into a string that can be searched for
	 */
	public String getSearchString()
		{
		return pattern;
		}
	}
