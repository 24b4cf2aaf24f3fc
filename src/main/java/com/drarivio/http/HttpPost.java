package com.drarivio.http;

import java.util.Map;

/**
 * A POST request, with an optional payload.
 * 
 */
public class HttpPost extends HttpRequest
{
	public HttpPost( String url, Map<String, String> headers )
	{
		super( "POST", url, headers );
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
