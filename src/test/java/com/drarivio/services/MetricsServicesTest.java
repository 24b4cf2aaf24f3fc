/*
 * Sends two metrics, one with a username and coordinates and one without them. It then checks the
 * query params the server recorded for each, in order.
 */
package com.drarivio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

public class MetricsServicesTest extends ServerTestCase
{
	@Test
	public void sendsMetricsWithAndWithoutAUsername() throws Exception
	{
		assertNull( response( await( cb -> new MetricsServices().sendMetric( MetricsServices.Type.ENTER_PAGE, "home page", "ann", "52.5", "13.4", cb ) ) ).getError() );
		// This shorter call passes null for its two remaining values.
		assertNull( response( await( cb -> new MetricsServices().sendMetric( MetricsServices.Type.AD_CLICK, "banner", null, null, cb ) ) ).getError() );

		Map<String, String> metric = server.metrics.get( 0 );
		// The type arrives as Enter_Page, not as the constant name ENTER_PAGE.
		assertEquals( "Enter_Page", metric.get( "type" ) );
		assertEquals( "home page", metric.get( "text" ) );
		assertEquals( "ann", metric.get( "username" ) );
		assertEquals( "52.5", metric.get( "latitude" ) );
		assertEquals( "13.4", metric.get( "longitude" ) );
		// The timestamp is taken from the recorded metric because its value varies. Map equality
		// then shows that only type, text and timestamp were sent, with no keys for the null
		// values.
		assertEquals( Map.of( "type", "Ad_Click", "text", "banner", "timestamp", server.metrics.get( 1 ).get( "timestamp" ) ), server.metrics.get( 1 ) );
	}
}
