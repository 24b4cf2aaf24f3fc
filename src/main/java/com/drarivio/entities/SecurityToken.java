package com.drarivio.entities;

/**
 * A token issued by the authenticate call, for the application or a user.
 * 
 */
public class SecurityToken
{
	private String token;

	/**
	 * The token value that is sent with each request.
	 * 
	 * @return
	 */
	public String getToken()
	{
		return token;
	}
}
