package com.drarivio.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drarivio.entities.User;
import com.drarivio.http.Error;
import com.drarivio.http.HttpResponse;

import java.util.UUID;

/**
 * The push services are used by any application that wishes to support
 * Google Cloud Messaging.
 * 
 */
public class PushServices extends BaseServices
{
	static final String LOG_TAG = PushServices.class.getName();

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	private static final String PROPERTY_PASSWORD = "password";

	private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	/*
	 * Internal callback class.
	 */
	final static class RegisterWithDrarivioCallback implements ServiceCallbacks
	{
		private final ServiceCallbacks callback;

		public RegisterWithDrarivioCallback( ServiceCallbacks callback )
		{
			this.callback = callback;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.drarivio.services.ServiceCallbacks#onRequestReturned(java.lang.
		 * Object, com.drarivio.http.HttpResponse)
		 */
		@Override
		public void onRequestReturned( Object object, HttpResponse response )
		{
			if( response.getError() != null )
			{
				// Otherwise return error
				callback.onRequestReturned( object, response );
			}
			else
			{
				// Make sure no error prior to proceeding
				String regid = (String) object;
				PushServices.registerWithDrarivio( regid, callback );
			}
		}
	}

	/**
	 * @hide
	 */
	private static final class CreateUserCallback implements ServiceCallbacks
	{
		private final ServiceCallbacks callback;
		private final Context context;

		public CreateUserCallback( Context context, ServiceCallbacks callback )
		{
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void onRequestReturned( Object object, HttpResponse response )
		{
			if( response.getError() != null )
			{
				// Otherwise return error
				callback.onRequestReturned( object, response );
			}
			else
			{
				// Make sure no error prior to proceeding
				String regid = (String) object;
				PushServices.createAndAuthenticateUser( context, regid, new RegisterWithDrarivioCallback( callback ) );
			}
		}
	}

	/**
	 * Registers a Google Cloud Message ID with the Drarivio system, and adds
	 * the device for the current user.
	 * 
	 * @param context
	 *            Context of the application.
	 * @param senderId
	 *            The Google Cloud Messaging Sender ID.
	 * @param callback
	 *            Callback for when the request has returned.
	 */
	public void register( Context context, String senderId, final ServiceCallbacks callback )
	{
		if( this.getUserToken() == null )
		{
			if( ServiceManager.services().isLoggingEnabled() )
			{
				Log.e( LOG_TAG, "Attempting to register without first authenticating a user." );
			}

			HttpResponse res = new HttpResponse( null, null, null, null, new Error( "User not logged in", "User must be logged in to register device" ), null );
			callback.onRequestReturned( null, res );
			return;
		}

		String regid = getRegistrationId( context );
		if( regid.length() == 0 )
		{
			// Register an ID
			registerBackground( context, senderId, new RegisterWithDrarivioCallback( callback ) );
		}
		else
		{
			// Already have an ID, register with Drarivio.
			registerWithDrarivio( regid, callback );
		}
	}

	/**
	 * Registers a Google Cloud Message ID with the Drarivio system for a user
	 * that is not authenticated, this method will automatically create a user
	 * on behalf of the device using an anonymous registration. This will allow
	 * push notifications to be received without building out any user
	 * functionality within your application.
	 * 
	 * @param context
	 *            Context of the calling application.
	 * @param senderId
	 *            The Google Cloud Messaging project number.
	 * @param callback
	 *            Callback for when the request has returned.
	 */
	public void registerAnonymous( Context context, String senderId, final ServiceCallbacks callback )
	{
		String regid = getRegistrationId( context );
		if( regid.length() == 0 )
		{
			// Register an ID, and create an anonymous user
			registerBackground( context, senderId, new CreateUserCallback( context, callback ) );
		}
		else
		{
			// Already have an ID, ensure an anonymous user is created
			createAndAuthenticateUser( context, regid, new RegisterWithDrarivioCallback( callback ) );
		}
	}

	/*
	 * This method returns the stored registration ID from the application's
	 * SharedPreferences, or an empty string if the registration ID is not yet
	 * stored.
	 */
	private static String getRegistrationId( Context context )
	{
		final SharedPreferences prefs = ServiceManager.services().getPreferences();
		String registrationId = prefs.getString( PROPERTY_REG_ID, "" );
		if( registrationId.length() == 0 )
		{
			if( ServiceManager.services().isLoggingEnabled() )
			{
				Log.d( LOG_TAG, "Not currently registered with GCM" );
			}

			return "";
		}

		// If the app version changed or the registration expired, the stored
		// registration ID is not used.
		int registeredVersion = prefs.getInt( PROPERTY_APP_VERSION, Integer.MIN_VALUE );
		int currentVersion = getAppVersion( context );
		if( registeredVersion != currentVersion || isRegistrationExpired() )
		{
			if( ServiceManager.services().isLoggingEnabled() )
			{
				Log.d( LOG_TAG, "Was registered with GCM, but needs updating." );
			}

			return "";
		}

		if( ServiceManager.services().isLoggingEnabled() )
		{
			Log.d( LOG_TAG, "Already registered with GCM" );
		}
		return registrationId;
	}

	/*
	 * Get the app version of the current application.
	 */
	private static int getAppVersion( Context context )
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			return packageInfo.versionCode;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			// Should never happen
			throw new RuntimeException( "Could not get package name: " + e );
		}
	}

	private static boolean isRegistrationExpired()
	{
		final SharedPreferences prefs = ServiceManager.services().getPreferences();

		// checks if the information is not stale
		long expirationTime = prefs.getLong( PROPERTY_ON_SERVER_EXPIRATION_TIME, -1 );
		if( System.currentTimeMillis() > expirationTime )
		{
			return true;
		}

		return false;
	}

	private void registerBackground( final Context context, final String senderId, final ServiceCallbacks callback )
	{
		new AsyncTask<Void, String, Exception>()
		{
			@Override
			protected Exception doInBackground( Void... params )
			{
				try
				{
					if( ServiceManager.services().isLoggingEnabled() )
					{
						Log.d( LOG_TAG, "Registering with GCM..." );
					}

					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( context );

					String regid = gcm.register( senderId );

					if( ServiceManager.services().isLoggingEnabled() )
					{
						Log.d( LOG_TAG, "Registration successful" );
					}

					PushServices.setRegistrationId( context, regid );

					publishProgress( regid );
				}
				catch( Exception ex )
				{
					return ex;
				}

				return null;
			}

			@Override
			protected void onProgressUpdate( String... regid )
			{
				callback.onRequestReturned( regid[0], new HttpResponse( null, null, null, null, null, null ) );
			}

			@Override
			protected void onPostExecute( Exception ex )
			{
				if( ex != null )
				{
					if( ServiceManager.services().isLoggingEnabled() )
					{
						Log.e( LOG_TAG, "Error registering with GCM", ex );
					}

					HttpResponse res = new HttpResponse( null, null, null, null, new Error( ex.toString(), Log.getStackTraceString( ex ) ), null );
					callback.onRequestReturned( null, res );
				}
			}
		}.execute( null, null, null );
	}

	/*
	 * Stores the registration ID and app versionCode in the application's
	 * {@code SharedPreferences}.
	 */
	private static void setRegistrationId( Context context, String regId )
	{
		final SharedPreferences prefs = ServiceManager.services().getPreferences();
		int appVersion = getAppVersion( context );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( PROPERTY_REG_ID, regId );
		editor.putInt( PROPERTY_APP_VERSION, appVersion );

		long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
		editor.putLong( PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime );

		editor.commit();
	}

	/*
	 * Internal method to register the device for the current user with Drarivio.
	 */
	private static void registerWithDrarivio( final String deviceId, final ServiceCallbacks callback )
	{
		if( ServiceManager.services().isLoggingEnabled() )
		{
			Log.d( LOG_TAG, "Registering device with Drarivio.  A null response is expected." );
		}

		// Attempt to add our device
		String username = ServiceManager.services().getUsername();
		ServiceManager.services().user().addDevice( username, deviceId, callback );
	}

	/*
	 * Helper method to create a user on the behalf of the device
	 */
	private static void createAndAuthenticateUser( Context context, final String regid, final RegisterWithDrarivioCallback callback )
	{
		// Obtain a username for this user, and a random password kept in the preferences
		final String username = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
		final SharedPreferences prefs = ServiceManager.services().getPreferences();
		if( !prefs.contains( PROPERTY_PASSWORD ) )
		{
			prefs.edit().putString( PROPERTY_PASSWORD, UUID.randomUUID().toString() ).commit();
		}
		final String password = prefs.getString( PROPERTY_PASSWORD, null );

		// Set the user in the services lib
		ServiceManager.services().setUser( username, password );

		if( ServiceManager.services().isLoggingEnabled() )
		{
			Log.d( LOG_TAG, "Checking user registration with Drarivio..." );
		}

		// Try get the user to see if we've registered already
		ServiceManager.services().user().getUser( username, new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				if( object instanceof User )
				{
					// If we were able to deserialize a user, we're registered
					if( ServiceManager.services().isLoggingEnabled() )
					{
						Log.d( LOG_TAG, "User already registered with Drarivio" );
					}

					callback.onRequestReturned( regid, response );
				}
				else
				{
					if( ServiceManager.services().isLoggingEnabled() )
					{
						Log.d( LOG_TAG, "User not yet registered, creating user..." );
					}

					// Otherwise we still need to create the user
					User user = new User();
					user.setUsername( username );
					user.setPassword( password );

					// Ensure we unset the services first
					ServiceManager.services().setUser( null, null );

					ServiceManager.services().user().registerUser( user, new ServiceCallbacks()
					{
						@Override
						public void onRequestReturned( Object object, HttpResponse response )
						{
							if( response.getError() != null )
							{
								// Return error
								if( ServiceManager.services().isLoggingEnabled() )
								{
									Log.e( PushServices.LOG_TAG, "Error registering user: " + response.getError().getMessage() );
								}

								callback.onRequestReturned( object, response );
							}
							else
							{
								if( ServiceManager.services().isLoggingEnabled() )
								{
									Log.d( PushServices.LOG_TAG, "User registered with Drarivio" );
								}

								// Reset user
								ServiceManager.services().setUser( username, password );

								// No error, we're all good
								callback.onRequestReturned( regid, response );
							}
						}
					} );
				}
			}
		} );
	}
}
