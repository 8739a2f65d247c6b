package com.talrifen.xcss;

/**
 * Raised when CSS text cannot be read or mapped. The message carries the parser's text.
 */
public class CSSException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CSSException(String message)
	{
		super(message);
	}
}
