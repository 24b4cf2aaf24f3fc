package com.drarivio.services;

import com.drarivio.http.HttpResponse;

import java.util.HashMap;

/**
 * The MetricsServices class contains methods relating to adding metric
 * events into Drarivio.
 * 
 */
public class MetricsServices extends BaseServices
{
	/**
	 * Send a metric with a text string payload.
	 * 
	 * @param type
	 * @param text
	 * @param username
	 * @param lat
	 * @param lon
	 * @param callback
	 */
	public void sendMetric( final Type type, final String text, final String username, final String lat, final String lon, final ServiceCallbacks callback )
	{
		authenticate( new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				if( response == null || response.getError() == null )
				{
					// Make sure no error prior to proceeding
					HashMap<String, String> params = new HashMap<String, String>();
					params.put( "type", getStringForType( type ) );
					params.put( "timestamp", String.valueOf( System.currentTimeMillis() ) );

					// Optional parameters
					if( text != null )
					{
						params.put( "text", text );
					}
					if( username != null )
					{
						params.put( "username", username );
					}
					if( lat != null )
					{
						params.put( "latitude", lat );
					}
					if( lon != null )
					{
						params.put( "longitude", lon );
					}

					post( "metrics", params, null, callback );
				}
				else
				{
					// Otherwise return error
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * Send a metric with a text string payload and no username.
	 * 
	 * @param type
	 * @param payload
	 * @param lat
	 * @param lon
	 * @param callback
	 */
	public void sendMetric( Type type, String payload, String lat, String lon, ServiceCallbacks callback )
	{
		sendMetric( type, payload, null, lat, lon, callback );
	}

	/**
	 * Helper method to obtain the type string for a given Type enum.
	 * 
	 * @param type
	 * @return
	 */
	private String getStringForType( Type type )
	{
		switch( type )
		{
			case APPLICATION_START:
				return "Application_Start";
			case APPLICATION_STOP:
				return "Application_Stop";
			case IN_BACKGROUND:
				return "In_Background";
			case OUT_BACKGROUND:
				return "Out_Background";
			case ENTER_PAGE:
				return "Enter_Page";
			case EXIT_PAGE:
				return "Exit_Page";
			case DEAL_CLICK:
				return "Deal_Click";
			case AD_CLICK:
				return "Ad_Click";
			case TRACKING:
				return "Tracking";
			case AFFINITY:
				return "Affinity";
			default:
				return null;
		}
	}

	/**
	 * Type enumerator.
	 * 
	 */
	public enum Type
	{
		APPLICATION_START, APPLICATION_STOP, IN_BACKGROUND, OUT_BACKGROUND, ENTER_PAGE, EXIT_PAGE, DEAL_CLICK, AD_CLICK, TRACKING, AFFINITY;
	}
}
