package com.drarivio.http;

import java.util.List;
import java.util.Map;

/**
 * The response to a request; any value may be null.
 * 
 */
public class HttpResponse
{
	private final String response;
	private final Integer statusCode;
	private final String url;
	private final Map<String, List<String>> headers;
	private final Error error;
	private final String statusMessage;

	public HttpResponse( String response, Integer statusCode, String url, Map<String, List<String>> headers, Error error, String statusMessage )
	{
		this.response = response;
		this.statusCode = statusCode;
		this.url = url;
		this.headers = headers;
		this.error = error;
		this.statusMessage = statusMessage;
	}

	public String getResponse()
	{
		return response;
	}

	public Integer getStatusCode()
	{
		return statusCode;
	}

	public String getUrl()
	{
		return url;
	}

	public Map<String, List<String>> getHeaders()
	{
		return headers;
	}

	/**
	 * The error of a failed request, or null on success.
	 * 
	 * @return
	 */
	public Error getError()
	{
		return error;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}
}
