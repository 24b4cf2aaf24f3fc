package com.drarivio.services;

import android.util.Log;

import com.google.gson.Gson;
import com.drarivio.entities.SecurityToken;
import com.drarivio.http.Error;
import com.drarivio.http.HttpDelete;
import com.drarivio.http.HttpGet;
import com.drarivio.http.HttpPost;
import com.drarivio.http.HttpPut;
import com.drarivio.http.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

/**
 * Base class for all services objects in the Drarivio API.
 * 
 */
public abstract class BaseServices
{
	private static final String LOG_TAG = BaseServices.class.getName();

	/**
	 * This method is used by all service class objects to make a GET request.
	 * 
	 * @param resource
	 * @param params
	 * @param callback
	 */
	protected final void get( String resource, HashMap<String, String> params, final ServiceCallbacks callback )
	{
		HttpGet get = ServiceManager.services().requestHttpGet( resource, params );
		
		if( ServiceManager.services().isLoggingEnabled() )
		{
			Log.d( LOG_TAG, "Sending GET: " + get );
		}

		ServiceManager.services().executeRequest( get, new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				try
				{
					ServiceManager.services().getHandler().sendCompleteMessage( object, response, callback );
				}
				catch( IllegalStateException e )
				{
					response = new HttpResponse( response.getResponse(), response.getStatusCode(), response.getUrl(), response.getHeaders(), new Error( e.toString(), Log.getStackTraceString( e ) ), response.getStatusMessage() );
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * This method is used by all service class objects to make a PUT request.
	 * 
	 * @param resource
	 * @param params
	 * @param payload
	 * @param callback
	 */
	protected final void put( String resource, HashMap<String, String> params, byte[] payload, final ServiceCallbacks callback )
	{
		HttpPut put = ServiceManager.services().requestHttpPut( resource, params );
		put.setPayload( payload );

		if( ServiceManager.services().isLoggingEnabled() )
		{
			Log.d( LOG_TAG, "Sending PUT: " + put );
		}

		ServiceManager.services().executeRequest( put, new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				try
				{
					ServiceManager.services().getHandler().sendCompleteMessage( object, response, callback );
				}
				catch( IllegalStateException e )
				{
					response = new HttpResponse( response.getResponse(), response.getStatusCode(), response.getUrl(), response.getHeaders(), new Error( e.toString(), Log.getStackTraceString( e ) ), response.getStatusMessage() );
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * This method is used by all service class objects to make a POST request.
	 * 
	 * @param resource
	 * @param params
	 * @param payload
	 * @param callback
	 */
	protected final void post( String resource, HashMap<String, String> params, byte[] payload, final ServiceCallbacks callback )
	{
		HttpPost post = ServiceManager.services().requestHttpPost( resource, params );
		post.setPayload( payload );

		if( ServiceManager.services().isLoggingEnabled() )
		{
			Log.d( LOG_TAG, "Sending POST: " + post );
		}

		ServiceManager.services().executeRequest( post, new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				try
				{
					ServiceManager.services().getHandler().sendCompleteMessage( object, response, callback );
				}
				catch( IllegalStateException e )
				{
					response = new HttpResponse( response.getResponse(), response.getStatusCode(), response.getUrl(), response.getHeaders(), new Error( e.toString(), Log.getStackTraceString( e ) ), response.getStatusMessage() );
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * This method is used by all service class objects to make a DELETE request.
	 * 
	 * @param resource
	 * @param params
	 * @param callback
	 */
	protected final void delete( String resource, HashMap<String, String> params, final ServiceCallbacks callback )
	{
		HttpDelete delete = ServiceManager.services().requestHttpDelete( resource, params );

		if( ServiceManager.services().isLoggingEnabled() )
		{
			Log.d( LOG_TAG, "Sending DELETE: " + delete );
		}

		ServiceManager.services().executeRequest( delete, new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				try
				{
					ServiceManager.services().getHandler().sendCompleteMessage( object, response, callback );
				}
				catch( IllegalStateException e )
				{
					response = new HttpResponse( response.getResponse(), response.getStatusCode(), response.getUrl(), response.getHeaders(), new Error( e.toString(), Log.getStackTraceString( e ) ), response.getStatusMessage() );
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * This method is used by all service class objects to authenticate a user
	 * if a user is logged in, otherwise it uses the apikey.
	 * 
	 * @param callback
	 */
	protected final void authenticate( final ServiceCallbacks callback )
	{
		final String username = ServiceManager.services().getUsername();
		final String password = ServiceManager.services().getPassword();

		final boolean forUser = username != null;

		if( forUser && ServiceManager.services().getUserToken() != null )
		{
			ServiceManager.services().addTokenHeader( ServiceManager.services().getUserToken() );
			try
			{
				ServiceManager.services().getHandler().sendCompleteMessage( ServiceManager.services().getUserToken(), null, callback );
			}
			catch( IllegalStateException e )
			{
				HttpResponse res = new HttpResponse( null, null, null, null, new Error( e.toString(), Log.getStackTraceString( e ) ), null );
				callback.onRequestReturned( ServiceManager.services().getUserToken(), res );
			}
			return;
		}

		if( !forUser && ServiceManager.services().getAppToken() != null )
		{
			ServiceManager.services().addTokenHeader( ServiceManager.services().getAppToken() );
			try
			{
				ServiceManager.services().getHandler().sendCompleteMessage( ServiceManager.services().getAppToken(), null, callback );
			}
			catch( IllegalStateException e )
			{
				HttpResponse res = new HttpResponse( null, null, null, null, new Error( e.toString(), Log.getStackTraceString( e ) ), null );
				callback.onRequestReturned( ServiceManager.services().getAppToken(), res );
			}
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put( "apikey", ServiceManager.services().getAPIKey() );
        params.put("platformName", "ANDROID");

		// The password goes in the body, out of the URL that servers and the log keep
		byte[] credentials = null;
		if( forUser )
		{
			params.put( "username", username );
			if( password != null )
			{
				credentials = new Gson().toJson( Collections.singletonMap( "password", password ) ).getBytes( StandardCharsets.UTF_8 );
			}
		}

		post( "authenticate", params, credentials, new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				if( response.getError() == null )
				{
					SecurityToken token = ServiceManager.deserializeToken( response.getResponse() );

					if( forUser )
					{
						ServiceManager.services().setUserToken( token );
					}
					else
					{
						ServiceManager.services().setAppToken( token );
					}
					ServiceManager.services().addTokenHeader( token );

					callback.onRequestReturned( token, response );
				}
				else
				{
					callback.onRequestReturned( null, response );
				}
			}
		} );
	}

	/**
	 * Returns the SecurityToken for the current user.
	 * 
	 * @return
	 */
	protected SecurityToken getUserToken()
	{
		return ServiceManager.services().getUserToken();
	}

	/**
	 * Returns the SecurityToken for the application.
	 * 
	 * @return
	 */
	protected SecurityToken getAppToken()
	{
		return ServiceManager.services().getAppToken();
	}
}
