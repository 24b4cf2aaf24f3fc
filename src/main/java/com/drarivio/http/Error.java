package com.drarivio.http;

/**
 * An error returned by a request.
 * 
 */
public class Error
{
	private final String message;
	private final String details;

	public Error( String message, String details )
	{
		this.message = message;
		this.details = details;
	}

	/**
	 * A short description of the error.
	 * 
	 * @return
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * The details of the error, such as the body the server returned.
	 * 
	 * @return
	 */
	public String getDetails()
	{
		return details;
	}
}
