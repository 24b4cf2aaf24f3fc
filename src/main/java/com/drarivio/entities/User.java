package com.drarivio.entities;

/**
 * A user of the Drarivio API.
 * 
 */
public class User
{
	private String username;
	private String password;

	public void setUsername( String username )
	{
		this.username = username;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}
}
