/*
 * Checks media listing and lookup through MediaServices against the items the server read from
 * stubs/media.json. List results are compared by id, in the server's order.
 */
package com.drarivio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.drarivio.entities.Media;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MediaServicesTest extends ServerTestCase
{
	private static List<String> ids( Object[] result )
	{
		List<String> ids = new ArrayList<String>();
		// The result object of a list call is expected to be an ArrayList of Media; the cast is
		// unchecked, so another type fails only once it is iterated.
		for( Media media : (ArrayList<Media>) result[0] )
		{
			ids.add( media.getId() );
		}
		return ids;
	}

	@Test
	public void listsAllMediaAndMediaForALocationOrAnEvent() throws Exception
	{
		assertEquals( List.of( "1", "2", "3" ), ids( await( cb -> new MediaServices().media( cb ) ) ) );
		// The location and event filters pick overlapping subsets of the three items, so each
		// filter is told apart from the full list and from the other.
		assertEquals( List.of( "1", "2" ), ids( await( cb -> new MediaServices().mediaForLocation( "hall", cb ) ) ) );
		assertEquals( List.of( "2", "3" ), ids( await( cb -> new MediaServices().mediaForEvent( "concert", cb ) ) ) );
	}

	@Test
	public void fetchesOneMediaItemAndFailsForAnUnknownId() throws Exception
	{
		Media media = (Media) await( cb -> new MediaServices().media( "3", cb ) )[0];
		assertEquals( "3", media.getId() );
		assertEquals( "Garden walk", media.getName() );
		assertEquals( "http://127.0.0.1/media/3.mp4", media.getUrl() );

		// Id 9 matches no item, so the server answers 404 and the response carries an Error.
		Object[] result = await( cb -> new MediaServices().media( "9", cb ) );
		assertEquals( Integer.valueOf( 404 ), response( result ).getStatusCode() );
		assertNotNull( response( result ).getError() );
	}
}
