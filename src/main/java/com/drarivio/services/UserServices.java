package com.drarivio.services;

import com.google.gson.Gson;
import com.drarivio.entities.User;
import com.drarivio.http.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The UserServices class contains methods relating to users and their
 * devices.
 * 
 */
public class UserServices extends BaseServices
{
	/**
	 * A specific user.
	 * 
	 * @param username
	 * @param callback
	 */
	public void getUser( final String username, final ServiceCallbacks callback )
	{
		afterAuthentication( new Runnable()
		{
			@Override
			public void run()
			{
				get( String.format( "users/%s", username ), null, new ServiceCallbacks()
				{
					@Override
					public void onRequestReturned( Object object, HttpResponse response )
					{
						if( response.getError() == null )
						{
							// Otherwise return success
							callback.onRequestReturned( new Gson().fromJson( response.getResponse(), User.class ), response );
						}
						else
						{
							// Unless we have an error
							callback.onRequestReturned( object, response );
						}
					}
				} );
			}
		}, callback );
	}

	/**
	 * Registers a new user.
	 * 
	 * @param user
	 * @param callback
	 */
	public void registerUser( final User user, final ServiceCallbacks callback )
	{
		afterAuthentication( new Runnable()
		{
			@Override
			public void run()
			{
				post( "users", null, new Gson().toJson( user ).getBytes( StandardCharsets.UTF_8 ), callback );
			}
		}, callback );
	}

	/**
	 * Adds a device, by its push registration id, to a user.
	 * 
	 * @param username
	 * @param deviceId
	 * @param callback
	 */
	public void addDevice( final String username, final String deviceId, final ServiceCallbacks callback )
	{
		afterAuthentication( new Runnable()
		{
			@Override
			public void run()
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put( "deviceId", deviceId );
				post( String.format( "users/%s/devices", username ), params, null, callback );
			}
		}, callback );
	}

	/*
	 * Authenticates, then sends the request, or returns the error.
	 */
	private void afterAuthentication( final Runnable request, final ServiceCallbacks callback )
	{
		authenticate( new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				if( response == null || response.getError() == null )
				{
					// Make sure no error prior to proceeding
					request.run();
				}
				else
				{
					// Return error
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}
}
