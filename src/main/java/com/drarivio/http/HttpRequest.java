/*
 * Sends one request over HttpURLConnection and turns every outcome into an HttpResponse instead of
 * throwing IOException. Subclasses fix the method in the constructor and may set payload. execute
 * opens the connection, copies the headers, writes any payload as JSON, reads status, message,
 * body and headers, and attaches an Error to any status outside 200 to 299.
 */
package com.drarivio.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Base class of the requests sent to the Drarivio API.
 * 
 */
public abstract class HttpRequest
{
	private final String method;
	private final String url;
	private final Map<String, String> headers;
	/**
	 * Stays null unless a subclass sets it; execute writes a body only when it is non-null.
	 */
	protected byte[] payload;

	protected HttpRequest( String method, String url, Map<String, String> headers )
	{
		this.method = method;
		this.url = url;
		this.headers = headers;
	}

	/**
	 * Sends the request and waits for its response; a status that is not a
	 * success, or a server that can't be reached, gives an Error.
	 * 
	 * @return
	 */
	public HttpResponse execute()
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL( url ).openConnection();
			connection.setRequestMethod( method );
			// headers must not be null: a null map throws NullPointerException here, which the
			// IOException catch does not handle.
			for( Map.Entry<String, String> header : headers.entrySet() )
			{
				connection.setRequestProperty( header.getKey(), header.getValue() );
			}

			if( payload != null )
			{
				connection.setDoOutput( true );
				// This is set after the caller's headers, so it replaces any Content-Type they
				// gave.
				connection.setRequestProperty( "Content-Type", "application/json" );
				OutputStream out = connection.getOutputStream();
				out.write( payload );
				out.close();
			}

			int statusCode = connection.getResponseCode();
			String statusMessage = connection.getResponseMessage();
			// For a status of 400 or more getInputStream throws, so the body comes from the error
			// stream instead; read returns null when that stream is null.
			String body = read( statusCode < 400 ? connection.getInputStream() : connection.getErrorStream() );
			Map<String, List<String>> responseHeaders = connection.getHeaderFields();

			Error error = null;
			// A 1xx or 3xx status also gets an Error, even though its body was read from the input
			// stream.
			if( statusCode < 200 || statusCode >= 300 )
			{
				error = new Error( statusCode + " " + statusMessage, body );
			}
			return new HttpResponse( body, statusCode, url, responseHeaders, error, statusMessage );
		}
		catch( IOException e )
		{
			// A failure to build the URL, connect, send or read leaves body, status, headers and
			// message null.
			return new HttpResponse( null, null, url, null, new Error( e.toString(), "Could not reach " + url ), null );
		}
		finally
		{
			if( connection != null )
			{
				connection.disconnect();
			}
		}
	}

	private static String read( InputStream in ) throws IOException
	{
		if( in == null )
		{
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the stream in 4096-byte chunks until read returns -1.
		for( int count; ( count = in.read( buffer ) ) != -1; )
		{
			out.write( buffer, 0, count );
		}
		in.close();
		// Decodes the body as UTF-8, whatever charset the response declares.
		return out.toString( "UTF-8" );
	}

	@Override
	public String toString()
	{
		return method + " " + url;
	}
}
