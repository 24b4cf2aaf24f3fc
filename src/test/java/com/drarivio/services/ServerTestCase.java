package com.drarivio.services;

import static org.junit.Assert.assertTrue;

import com.drarivio.http.HttpResponse;
import com.drarivio.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

/**
 * Starts the API server's replacement on a free port and sets the library
 * going against it, as an app does.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class ServerTestCase
{
	static final String API_KEY = "test-key";

	ApiServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new ApiServer( 0, API_KEY, "stubs/media.json" );
		start( API_KEY );
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	void start( String apiKey )
	{
		ServiceManager.init( RuntimeEnvironment.getApplication(), apiKey, "http://127.0.0.1:" + server.getPort() + "/", true );
	}

	/**
	 * Makes a call and runs the main looper until its callback is called;
	 * returns the object and the response it was given.
	 */
	static Object[] await( Consumer<ServiceCallbacks> call ) throws InterruptedException
	{
		final Object[] result = new Object[3];
		call.accept( new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				result[0] = object;
				result[1] = response;
				result[2] = true;
			}
		} );
		for( long end = System.currentTimeMillis() + 10000; result[2] == null && System.currentTimeMillis() < end; )
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep( 5 );
		}
		assertTrue( "the callback was not called", result[2] != null );
		return result;
	}

	static HttpResponse response( Object[] result )
	{
		return (HttpResponse) result[1];
	}
}
