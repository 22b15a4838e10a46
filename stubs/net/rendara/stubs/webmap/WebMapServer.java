/*
 * Stand-in for the web server of the map page: the client's -webMapUrl, or http://<appHost>/webmap/ by
 * default (SysResourceManager.getMapURL). FXBrowser/FXMapPane load that page only over HTTP (they ask for its
 * response code first), so this serves the plain local page stubs/webmap/index.html (with the JavaScript
 * functions FXMapPane calls) at /webmap/ on this machine.
 *
 * Run: java net.rendara.stubs.webmap.WebMapServer [directory, default stubs/webmap] [port, default 8383]
 * and start the client with -webMap true -webMapUrl http://localhost:8383/webmap/
 */
package net.rendara.stubs.webmap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.sun.net.httpserver.HttpServer;

public class WebMapServer {
	private static Log logger = LogFactory.getLog(WebMapServer.class);
	private static final String CONTEXT = "/webmap/";

	/** Serves the files of dir (index.html for the directory itself); port 0 takes a free one. */
	public static HttpServer start(final File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CONTEXT, exchange -> {
			String name = exchange.getRequestURI().getPath().substring(CONTEXT.length());
			File file = new File(dir, name.isEmpty() ? "index.html" : name);
			logger.debug(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			if (name.contains("/") || name.contains("..") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		logger.info("Web map stand-in serving " + dir + " at http://localhost:" + server.getAddress().getPort() + CONTEXT);
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/webmap"), args.length > 1 ? Integer.parseInt(args[1]) : 8383);
	}
}
