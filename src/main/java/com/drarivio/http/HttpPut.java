package com.drarivio.http;

import java.util.Map;

/**
 * A PUT request, with an optional payload.
 * 
 */
public class HttpPut extends HttpRequest
{
	public HttpPut( String url, Map<String, String> headers )
	{
		super( "PUT", url, headers );
	}

	/**
	 * Sets the body of the request; null sends none.
	 * 
	 * @param payload
	 */
	public void setPayload( byte[] payload )
	{
		this.payload = payload;
	}
}
