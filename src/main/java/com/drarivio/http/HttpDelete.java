/*
 * DELETE request carrying the given URL and headers; unlike HttpPost and HttpPut it offers no
 * payload setter.
 */
package com.drarivio.http;

import java.util.Map;

/**
 * A DELETE request.
 * 
 */
public class HttpDelete extends HttpRequest
{
	public HttpDelete( String url, Map<String, String> headers )
	{
		super( "DELETE", url, headers );
	}
}
