/*
 * Abstract base for encoders that join key=value pairs with & and return the result as bytes.
 */
package com.telrovik.core;

public abstract class FormEncoder {

	/**
	 * Key/Value&amp;Key/Value
	 */
	protected static final char PARAM_SEP = '&';
	
	protected static final char KEY_VALUE_SEP = '=';
	
	public abstract void finish();
	
	public abstract void reset();
	
	public abstract byte[] toBytes();
	
}
