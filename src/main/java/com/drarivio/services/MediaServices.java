package com.drarivio.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarivio.entities.Media;
import com.drarivio.http.HttpResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The MediaServices class contains methods relating to media content from
 * various places.
 * 
 */
public class MediaServices extends BaseServices
{
	/**
	 * An array of all media.
	 * 
	 * @param callback
	 */
	public void media( final ServiceCallbacks callback )
	{
		authenticate( new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				if( response == null || response.getError() == null )
				{
					// Make sure no error prior to proceeding
					get( "media", null, new ServiceCallbacks()
					{
						@Override
						public void onRequestReturned( Object object, HttpResponse response )
						{
							if( response == null || response.getError() == null )
							{
								// Otherwise return success
								callback.onRequestReturned( deserializeArray( response.getResponse() ), response );
							}
							else
							{
								// Unless we have an error
								callback.onRequestReturned( object, response );
							}
						}
					} );
				}
				else
				{
					// Return error
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * An array of all media for a specific location.
	 * 
	 * @param id
	 * @param callback
	 */
	public void mediaForLocation( final String id, final ServiceCallbacks callback )
	{
		authenticate( new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				if( response == null || response.getError() == null )
				{
					// Make sure no error prior to proceeding
					get( String.format( "locations/%s/media", id ), null, new ServiceCallbacks()
					{
						@Override
						public void onRequestReturned( Object object, HttpResponse response )
						{
							if( response.getError() == null )
							{
								// Otherwise return success
								callback.onRequestReturned( deserializeArray( response.getResponse() ), response );
							}
							else
							{
								// Unless we have an error
								callback.onRequestReturned( object, response );
							}
						}
					} );
				}
				else
				{
					// Return error
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * An array of all media for a specific event.
	 * 
	 * @param id
	 * @param callback
	 */
	public void mediaForEvent( final String id, final ServiceCallbacks callback )
	{
		authenticate( new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				if( response == null || response.getError() == null )
				{
					// Make sure no error prior to proceeding
					get( String.format( "events/%s/media", id ), null, new ServiceCallbacks()
					{
						@Override
						public void onRequestReturned( Object object, HttpResponse response )
						{
							if( response.getError() == null )
							{
								// Otherwise return success
								callback.onRequestReturned( deserializeArray( response.getResponse() ), response );
							}
							else
							{
								// Unless we have an error
								callback.onRequestReturned( object, response );
							}
						}
					} );
				}
				else
				{
					// Return error
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * A specific media object.
	 * 
	 * @param id
	 * @param callback
	 */
	public void media( final String id, final ServiceCallbacks callback )
	{
		authenticate( new ServiceCallbacks()
		{
			@Override
			public void onRequestReturned( Object object, HttpResponse response )
			{
				if( response == null || response.getError() == null )
				{
					// Make sure no error prior to proceeding
					get( String.format( "media/%s", id ), null, new ServiceCallbacks()
					{
						@Override
						public void onRequestReturned( Object object, HttpResponse response )
						{
							if( response == null || response.getError() == null )
							{
								// Otherwise return success
								callback.onRequestReturned( deserialize( response.getResponse() ), response );
							}
							else
							{
								// Unless we have an error
								callback.onRequestReturned( object, response );
							}
						}
					} );
				}
				else
				{
					// Return error
					callback.onRequestReturned( object, response );
				}
			}
		} );
	}

	/**
	 * Deserialization method for arrays of Media entities.
	 * 
	 * @param json
	 * @return
	 */
	public ArrayList<Media> deserializeArray( String json )
	{
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<Media>>()
		{
		}.getType();
		return gson.fromJson( json, listType );
	}

	/**
	 * Deserialization method for singular Media entities.
	 * 
	 * @param json
	 * @return
	 */
	public Media deserialize( String json )
	{
		Gson gson = new Gson();
		return gson.fromJson( json, Media.class );
	}
}
