/*
 * Stand-in for the Drarivio API server, which can't be had here. It serves only the routes that the
 * library calls: tokens for the API key it was started with or for a registered user, media read from
 * a JSON file at start, and users, their devices and metrics kept in memory.
 * Start: ApiServer PORT APIKEY MEDIA_FILE (port 0 takes a free one).
 */
package com.drarivio.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer implements HttpHandler
{
	private final Gson gson = new Gson();
	private final String apiKey;
	private final List<Map<String, String>> media;
	private final HttpServer server;

	/** Issued tokens, each with the user it was issued for ("" for the application). */
	public final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Registered users, by name, with their passwords. */
	public final Map<String, String> users = new ConcurrentHashMap<>();
	/** The devices added to each user. */
	public final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
	/** The metrics received, each with its params. */
	public final List<Map<String, String>> metrics = new CopyOnWriteArrayList<>();

	public ApiServer( int port, String apiKey, String mediaFile ) throws IOException
	{
		this.apiKey = apiKey;
		try( Reader reader = Files.newBufferedReader( Paths.get( mediaFile ) ) )
		{
			media = gson.fromJson( reader, new TypeToken<List<Map<String, String>>>()
			{
			}.getType() );
		}
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		server.createContext( "/", this );
		server.start();
	}

	public static void main( String[] args ) throws IOException
	{
		ApiServer server = new ApiServer( Integer.parseInt( args[0] ), args[1], args[2] );
		System.out.println( "API server at http://127.0.0.1:" + server.getPort() + "/" );
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop( 0 );
	}

	@Override
	public void handle( HttpExchange exchange ) throws IOException
	{
		String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		String[] path = exchange.getRequestURI().getPath().substring( 1 ).split( "/" );
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for( String pair : query == null ? new String[0] : query.split( "&" ) )
		{
			String[] keyValue = pair.split( "=", 2 );
			params.put( decode( keyValue[0] ), keyValue.length > 1 ? decode( keyValue[1] ) : "" );
		}

		if( route.equals( "POST /authenticate" ) )
		{
			String username = params.get( "username" );
			Map<String, String> credentials = readJson( exchange );
			if( !apiKey.equals( params.get( "apikey" ) ) || ( username != null && ( credentials == null || !String.valueOf( credentials.get( "password" ) ).equals( users.get( username ) ) ) ) )
			{
				send( exchange, 401, error( "Wrong API key or user credentials" ) );
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put( token, username == null ? "" : username );
			send( exchange, 200, Map.of( "token", token ) );
			return;
		}

		String authorization = exchange.getRequestHeaders().getFirst( "Authorization" );
		if( authorization == null || !tokens.containsKey( authorization.replaceFirst( "^Bearer ", "" ) ) )
		{
			send( exchange, 401, error( "Not authenticated" ) );
		}
		else if( route.equals( "GET /media" ) )
		{
			send( exchange, 200, media );
		}
		else if( route.matches( "GET /media/[^/]+" ) )
		{
			List<Map<String, String>> found = select( "id", path[1] );
			send( exchange, found.isEmpty() ? 404 : 200, found.isEmpty() ? error( "No media " + path[1] ) : found.get( 0 ) );
		}
		else if( route.matches( "GET /(locations|events)/[^/]+/media" ) )
		{
			send( exchange, 200, select( path[0].equals( "locations" ) ? "locationId" : "eventId", path[1] ) );
		}
		else if( route.equals( "POST /metrics" ) )
		{
			if( params.get( "type" ) == null )
			{
				send( exchange, 400, error( "A metric needs a type" ) );
				return;
			}
			metrics.add( params );
			System.out.println( "metric: " + params );
			send( exchange, 200, params );
		}
		else if( route.matches( "GET /users/[^/]+" ) )
		{
			boolean known = users.containsKey( path[1] );
			send( exchange, known ? 200 : 404, known ? Map.of( "username", path[1] ) : error( "No user " + path[1] ) );
		}
		else if( route.equals( "POST /users" ) )
		{
			Map<String, String> user = readJson( exchange );
			String username = user.get( "username" );
			if( users.putIfAbsent( username, String.valueOf( user.get( "password" ) ) ) != null )
			{
				send( exchange, 409, error( "User " + username + " exists" ) );
				return;
			}
			System.out.println( "user: " + username );
			send( exchange, 201, Map.of( "username", username ) );
		}
		else if( route.matches( "POST /users/[^/]+/devices" ) && users.containsKey( path[1] ) && params.containsKey( "deviceId" ) )
		{
			devices.computeIfAbsent( path[1], name -> ConcurrentHashMap.newKeySet() ).add( params.get( "deviceId" ) );
			System.out.println( "device of " + path[1] + ": " + params.get( "deviceId" ) );
			send( exchange, 200, Map.of( "deviceId", params.get( "deviceId" ) ) );
		}
		else
		{
			send( exchange, 404, error( "Not found: " + route ) );
		}
	}

	private List<Map<String, String>> select( String field, String value )
	{
		List<Map<String, String>> found = new ArrayList<>();
		for( Map<String, String> item : media )
		{
			if( value.equals( item.get( field ) ) )
			{
				found.add( item );
			}
		}
		return found;
	}

	private Map<String, String> readJson( HttpExchange exchange )
	{
		return gson.fromJson( new InputStreamReader( exchange.getRequestBody(), StandardCharsets.UTF_8 ), new TypeToken<Map<String, String>>()
		{
		}.getType() );
	}

	private static Map<String, String> error( String message )
	{
		return Map.of( "message", message );
	}

	private static String decode( String text )
	{
		return URLDecoder.decode( text, StandardCharsets.UTF_8 );
	}

	private void send( HttpExchange exchange, int status, Object body ) throws IOException
	{
		byte[] bytes = gson.toJson( body ).getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "application/json" );
		exchange.sendResponseHeaders( status, bytes.length );
		try( OutputStream out = exchange.getResponseBody() )
		{
			out.write( bytes );
		}
	}
}
