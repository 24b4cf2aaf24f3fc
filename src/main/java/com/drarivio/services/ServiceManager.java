package com.drarivio.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.drarivio.entities.SecurityToken;
import com.drarivio.http.HttpDelete;
import com.drarivio.http.HttpGet;
import com.drarivio.http.HttpPost;
import com.drarivio.http.HttpPut;
import com.drarivio.http.HttpRequest;
import com.drarivio.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start of the Drarivio services library: an application calls
 * {@link #init} once, then uses the services classes.
 * 
 */
public class ServiceManager
{
	private static final String PREFERENCES_NAME = "com.drarivio.services";
	private static final String TOKEN_HEADER = "Authorization";

	private static ServiceManager services;

	private final Context context;
	private final String apiKey;
	private final String baseUrl;
	private final boolean loggingEnabled;

	private final ResponseHandler handler = new ResponseHandler();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, String> headers = new HashMap<String, String>();
	private final UserServices user = new UserServices();

	private String username;
	private String password;
	private SecurityToken userToken;
	private SecurityToken appToken;

	private ServiceManager( Context context, String apiKey, String baseUrl, boolean loggingEnabled )
	{
		this.context = context.getApplicationContext();
		this.apiKey = apiKey;
		this.baseUrl = baseUrl;
		this.loggingEnabled = loggingEnabled;
	}

	/**
	 * Sets the library going; call it once, from the main thread.
	 * 
	 * @param context
	 *            Context of the application.
	 * @param apiKey
	 *            The application's API key.
	 * @param baseUrl
	 *            The base URL of the API, ending in a slash.
	 * @param loggingEnabled
	 *            Whether requests are logged.
	 * @return
	 */
	public static ServiceManager init( Context context, String apiKey, String baseUrl, boolean loggingEnabled )
	{
		services = new ServiceManager( context, apiKey, baseUrl, loggingEnabled );
		return services;
	}

	/**
	 * The ServiceManager that {@link #init} set going.
	 * 
	 * @return
	 */
	public static ServiceManager services()
	{
		return services;
	}

	/**
	 * Deserialization method for SecurityToken entities.
	 * 
	 * @param json
	 * @return
	 */
	public static SecurityToken deserializeToken( String json )
	{
		return new Gson().fromJson( json, SecurityToken.class );
	}

	public HttpGet requestHttpGet( String resource, HashMap<String, String> params )
	{
		return new HttpGet( buildUrl( resource, params ), tokenHeaders() );
	}

	public HttpPut requestHttpPut( String resource, HashMap<String, String> params )
	{
		return new HttpPut( buildUrl( resource, params ), tokenHeaders() );
	}

	public HttpPost requestHttpPost( String resource, HashMap<String, String> params )
	{
		return new HttpPost( buildUrl( resource, params ), tokenHeaders() );
	}

	public HttpDelete requestHttpDelete( String resource, HashMap<String, String> params )
	{
		return new HttpDelete( buildUrl( resource, params ), tokenHeaders() );
	}

	/**
	 * Sends a request off the main thread; the callback is called with its
	 * response on that thread, in every case.
	 * 
	 * @param request
	 * @param callback
	 */
	public void executeRequest( final HttpRequest request, final ServiceCallbacks callback )
	{
		executor.execute( new Runnable()
		{
			@Override
			public void run()
			{
				callback.onRequestReturned( null, request.execute() );
			}
		} );
	}

	/**
	 * Sends the given token with the requests that follow.
	 * 
	 * @param token
	 */
	public synchronized void addTokenHeader( SecurityToken token )
	{
		headers.put( TOKEN_HEADER, "Bearer " + token.getToken() );
	}

	private synchronized Map<String, String> tokenHeaders()
	{
		return new HashMap<String, String>( headers );
	}

	private String buildUrl( String resource, HashMap<String, String> params )
	{
		Uri.Builder builder = Uri.parse( baseUrl + resource ).buildUpon();
		if( params != null )
		{
			for( Map.Entry<String, String> param : params.entrySet() )
			{
				builder.appendQueryParameter( param.getKey(), param.getValue() );
			}
		}
		return builder.build().toString();
	}

	public ResponseHandler getHandler()
	{
		return handler;
	}

	public boolean isLoggingEnabled()
	{
		return loggingEnabled;
	}

	public String getAPIKey()
	{
		return apiKey;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * Sets the user that the following calls authenticate as; null for the
	 * application alone. The token of a former user is dropped.
	 * 
	 * @param username
	 * @param password
	 */
	public void setUser( String username, String password )
	{
		this.username = username;
		this.password = password;
		this.userToken = null;
	}

	public SecurityToken getUserToken()
	{
		return userToken;
	}

	public void setUserToken( SecurityToken userToken )
	{
		this.userToken = userToken;
	}

	public SecurityToken getAppToken()
	{
		return appToken;
	}

	public void setAppToken( SecurityToken appToken )
	{
		this.appToken = appToken;
	}

	/**
	 * The application's preferences in which the library keeps its state.
	 * 
	 * @return
	 */
	public SharedPreferences getPreferences()
	{
		return context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
	}

	/**
	 * The UserServices of this library.
	 * 
	 * @return
	 */
	public UserServices user()
	{
		return user;
	}

	/**
	 * Hands results to their callbacks on the main thread.
	 * 
	 */
	public static final class ResponseHandler extends Handler
	{
		private ResponseHandler()
		{
			super( Looper.getMainLooper() );
		}

		/**
		 * Calls the callback with the result on the main thread.
		 * 
		 * @param object
		 * @param response
		 * @param callback
		 * @throws IllegalStateException
		 *             if the main thread no longer takes messages.
		 */
		public void sendCompleteMessage( final Object object, final HttpResponse response, final ServiceCallbacks callback )
		{
			boolean sent = post( new Runnable()
			{
				@Override
				public void run()
				{
					callback.onRequestReturned( object, response );
				}
			} );

			if( !sent )
			{
				throw new IllegalStateException( "The main thread no longer takes messages" );
			}
		}
	}
}
