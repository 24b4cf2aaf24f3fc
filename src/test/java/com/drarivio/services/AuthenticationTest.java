/*
 * Checks how calls authenticate against the test server. A single application token is fetched and
 * reused, and a rejected key or an unreachable server reaches the callback as an error response. A
 * user token is issued only for the right password and belongs to the user set last.
 */
package com.drarivio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AuthenticationTest extends ServerTestCase
{
	@Test
	public void appTokenIsFetchedOnceAndReused() throws Exception
	{
		assertNull( response( await( cb -> new MediaServices().media( cb ) ) ).getError() );
		assertNull( response( await( cb -> new MediaServices().media( cb ) ) ).getError() );
		assertEquals( 1, server.tokens.size() );
		// The one token was issued without a username, so the server recorded it for the
		// application.
		assertEquals( "", server.tokens.values().iterator().next() );
	}

	@Test
	public void wrongApiKeyOrUnreachableServerReachesTheCallbackAsAnError() throws Exception
	{
		// After restarting with a key the server rejects, the call returns a 401 response and no
		// result object.
		start( "wrong-key" );
		Object[] result = await( cb -> new MediaServices().media( cb ) );
		assertNull( result[0] );
		assertEquals( Integer.valueOf( 401 ), response( result ).getStatusCode() );
		assertNotNull( response( result ).getError() );

		// The server is stopped, so the new ServiceManager can't connect, and that comes back as
		// an Error rather than an exception.
		server.stop();
		start( API_KEY );
		assertNotNull( response( await( cb -> new MediaServices().media( cb ) ) ).getError() );
	}

	@Test
	public void userAuthenticatesWithTheRightPasswordOnlyAndGetsATokenOfItsOwn() throws Exception
	{
		server.users.put( "ann", "secret" );

		ServiceManager.services().setUser( "ann", "wrong" );
		assertNotNull( response( await( cb -> new MediaServices().media( cb ) ) ).getError() );
		// A failed login leaves no user token stored.
		assertNull( ServiceManager.services().getUserToken() );

		ServiceManager.services().setUser( "ann", "secret" );
		assertNull( response( await( cb -> new MediaServices().media( cb ) ) ).getError() );
		assertEquals( "ann", server.tokens.get( ServiceManager.services().getUserToken().getToken() ) );

		server.users.put( "bob", "other" );
		ServiceManager.services().setUser( "bob", "other" );
		assertNull( response( await( cb -> new MediaServices().media( cb ) ) ).getError() );
		// setUser dropped ann's token, so a new token was fetched and recorded for bob.
		assertEquals( "bob", server.tokens.get( ServiceManager.services().getUserToken().getToken() ) );

		// The password is sent in no URL, so the request log holds none
		for( ShadowLog.LogItem item : ShadowLog.getLogs() )
		{
			assertFalse( item.msg, item.msg.contains( "secret" ) );
		}
	}
}
