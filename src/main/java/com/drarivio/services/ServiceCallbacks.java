package com.drarivio.services;

import com.drarivio.http.HttpResponse;

/**
 * Callback interface for all service requests; results are handed on the
 * main thread.
 * 
 */
public interface ServiceCallbacks
{
	/**
	 * Called when a request has returned.
	 * 
	 * @param object
	 *            The result of the request, or null.
	 * @param response
	 *            The response, carrying an Error if the request failed.
	 */
	void onRequestReturned( Object object, HttpResponse response );
}
