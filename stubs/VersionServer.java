// Stand-in for the program's version server, started by hand: java stubs/VersionServer.java [port] [file]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves the bytes of a properties file at /version, read anew on every
 * request
 */
public class VersionServer {

	/**
	 * starts the server
	 * 
	 * @param args
	 *          [port] [file], by default 8765 and stubs/version.properties
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/version.properties");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> reply(exchange, file));
		server.start();
		System.out.println("Version server listening on http://localhost:" + port + "/version, serving " + file);
	}

	/*
	 * sends the file for /version and 404 for any other path
	 */
	private static void reply(HttpExchange exchange, Path file) throws IOException {
		byte[] body;
		int code;
		if ("/version".equals(exchange.getRequestURI().getPath())) {
			try {
				body = Files.readAllBytes(file);
				code = 200;
			} catch (IOException ex) {
				body = ("cannot read " + file + "\n").getBytes("UTF-8");
				code = 500;
			}
		} else {
			body = "not found\n".getBytes("UTF-8");
			code = 404;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
