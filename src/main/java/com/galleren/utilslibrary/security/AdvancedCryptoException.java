/*
 * A checked exception whose four constructors each hand any message and cause straight to
 * Exception, adding no state beyond its serialization version.
 */
package com.galleren.utilslibrary.security;

public class AdvancedCryptoException extends Exception 
{

	private static final long serialVersionUID = 1062531210933502584L;
	
	public AdvancedCryptoException()
	{
		super();
	}
	
	public AdvancedCryptoException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public AdvancedCryptoException(String message)
	{
		super(message);
	}

	public AdvancedCryptoException(Throwable cause)
	{
		super(cause);
	}
	
}
