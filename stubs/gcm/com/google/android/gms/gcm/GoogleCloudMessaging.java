/*
 * Stand-in for Google Cloud Messaging, which is not served on Maven Central:
 * it only hands out a new registration id for each register call, and
 * delivers no messages.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging
{
	public static GoogleCloudMessaging getInstance( Context context )
	{
		return new GoogleCloudMessaging();
	}

	public String register( String... senderIds )
	{
		return senderIds[0] + ":" + UUID.randomUUID();
	}
}
