/*
 * GET request carrying the given URL and headers; it offers no payload setter.
 */
package com.drarivio.http;

import java.util.Map;

/**
 * A GET request.
 * 
 */
public class HttpGet extends HttpRequest
{
	public HttpGet( String url, Map<String, String> headers )
	{
		super( "GET", url, headers );
	}
}
