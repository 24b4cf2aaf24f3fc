/*
 * Checks push registration through PushServices. register refuses without a logged-in user, adds
 * the device id to the server once, and reuses the id stored in the library's preferences until
 * its expiry passes. registerAnonymous registers the device under a user named by ANDROID_ID, and
 * does so only once.
 */
package com.drarivio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;

import com.drarivio.http.HttpResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

public class PushServicesTest extends ServerTestCase
{
	private final Context context = RuntimeEnvironment.getApplication();

	private String storedId()
	{
		// registration_id is the preference key under which the test expects the device id to be
		// stored.
		return ServiceManager.services().getPreferences().getString( "registration_id", null );
	}

	@Test
	public void registerNeedsALoggedInUserAndReusesItsStoredIdUntilItExpires() throws Exception
	{
		HttpResponse refused = response( await( cb -> new PushServices().register( context, "sender", cb ) ) );
		assertEquals( "User not logged in", refused.getError().getMessage() );
		// The server issued no token, so the refusal came before any authentication.
		assertEquals( 0, server.tokens.size() );

		server.users.put( "ann", "secret" );
		ServiceManager.services().setUser( "ann", "secret" );
		// The media call authenticates ann, which gives her a user token before register runs.
		await( cb -> new MediaServices().media( cb ) );
		assertNull( response( await( cb -> new PushServices().register( context, "sender", cb ) ) ).getError() );
		assertNull( response( await( cb -> new PushServices().register( context, "sender", cb ) ) ).getError() );
		// After two register calls the server holds one device, so the second call reused the
		// stored id.
		assertEquals( Set.of( storedId() ), server.devices.get( "ann" ) );

		// An expired id is replaced by a new one
		String expired = storedId();
		// An expiry time of 0 lies in the past, so the next register must fetch and send a new id.
		ServiceManager.services().getPreferences().edit().putLong( "onServerExpirationTimeMs", 0 ).commit();
		assertNull( response( await( cb -> new PushServices().register( context, "sender", cb ) ) ).getError() );
		// The expired id stays on the server beside the new one.
		assertEquals( Set.of( expired, storedId() ), server.devices.get( "ann" ) );
	}

	@Test
	public void registerAnonymousCreatesTheDeviceUserOnce() throws Exception
	{
		// Robolectric lets the test fix ANDROID_ID, which becomes the anonymous username.
		Settings.Secure.putString( context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4" );

		assertNull( response( await( cb -> new PushServices().registerAnonymous( context, "sender", cb ) ) ).getError() );
		assertNotEquals( "1b2c3d4", server.users.get( "a1b2c3d4" ) );
		assertEquals( Set.of( storedId() ), server.devices.get( "a1b2c3d4" ) );

		assertNull( response( await( cb -> new PushServices().registerAnonymous( context, "sender", cb ) ) ).getError() );
		// A repeated anonymous call leaves the same single device.
		assertEquals( Set.of( storedId() ), server.devices.get( "a1b2c3d4" ) );
	}
}
