package org.pelretra.labnote.util;

/**
 * A value holder, for returning a second result through an argument
 */
public class Mutable<T> {
	public T value;
}
