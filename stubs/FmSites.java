/*
 * Stand-in for www.ximalaya.com and www.qingting.fm, which these machines cannot reach: a small
 * HTTP server that the program uses as its HTTP proxy (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=PORT), answering from a catalog JSON file (stubs/sites.json).
 * java -cp target/fm-download-1.0-jar-with-dependencies.jar stubs/FmSites.java stubs/sites.json 8080
 */
package com.test.fm;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpServer;

public class FmSites {

	private static final Pattern TRACK = Pattern.compile("www\\.ximalaya\\.com/tracks/(\\d+)\\.json");
	private static final Pattern ALBUM = Pattern.compile("www\\.ximalaya\\.com/(\\d+)/album/(\\d+)");
	private static final Pattern PROGRAM = Pattern.compile("www\\.qingting\\.fm/s/channels/(\\d+)/programs/(\\d+)/ajax");

	public static void main(String[] args) throws IOException {
		start(args[0], Integer.parseInt(args[1]));
	}

	/** Starts the server on localhost at the port (0: any free one) with the catalog's sites. */
	public static HttpServer start(String catalogPath, int port) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Map<String, Object>> catalog = mapper.readValue(new File(catalogPath), Map.class);
		Map<String, Object> tracks = catalog.get("tracks");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			// As a proxy it gets absolute addresses: http://www.ximalaya.com/tracks/1.json
			URI uri = exchange.getRequestURI();
			String site = uri.getHost() + uri.getPath();
			Matcher track = TRACK.matcher(site), album = ALBUM.matcher(site), program = PROGRAM.matcher(site);
			Object json = track.matches() ? tracks.get(track.group(1))
					: program.matches() ? catalog.get("programs").get(program.group(1) + "/" + program.group(2)) : null;
			Map<String, Object> albumMap = album.matches()
					? (Map<String, Object>) catalog.get("albums").get(album.group(1) + "/" + album.group(2)) : null;
			byte[] body = json == null ? null : mapper.writeValueAsBytes(json);
			String type = "application/json; charset=UTF-8";
			if (albumMap != null) {
				StringBuilder html = new StringBuilder("<html><body>\n<h1 class=\"title\">")
						.append(albumMap.get("title")).append("</h1>\n");
				for (String id : (List<String>) albumMap.get("tracks")) {
					html.append("<a class=\"title\" href=\"/").append(album.group(1)).append("/sound/").append(id)
							.append("\">").append(((Map<String, Object>) tracks.get(id)).get("title")).append("</a>\n");
				}
				body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
