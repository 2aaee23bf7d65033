/*
 * Stand-in for the app's content server (topic audio zips, topic and word images, other-app icons,
 * English dictionary audio) and for the country lookup service, neither of which can be reached
 * here. It listens on 127.0.0.1 at the port of the system property server.url, serves the files of
 * stubs/contentserver/files by path (404 for a path it lacks) and answers the path of geo.url with
 * {"code": "..."} for the caller's address from a small table of address ranges.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {

	/** Address range (address, prefix length) and the country that the lookup answers for it. */
	private static final String[][] COUNTRIES = {
			{"127.0.0.0", "8", "VN"},
			{"10.0.0.0", "8", "JP"},
			{"192.168.0.0", "16", "DE"},
	};
	/** The answer for an address in no range: a code that names no country. */
	private static final String NO_COUNTRY = "ZZ";

	private static final Path FILES = Paths.get("stubs", "contentserver", "files").toAbsolutePath();

	private static HttpServer server;

	/**
	 * Starts the server unless it runs already in this JVM. Robolectric loads a copy of this class
	 * in each of its sandboxes, so the work goes to the one copy that the system class loader holds.
	 */
	public static void start() {
		call("up");
	}

	/** Stops the server if it runs, so that later tests find nothing listening. */
	public static void stop() {
		call("down");
	}

	private static void call(String name) {
		try {
			Method method = ClassLoader.getSystemClassLoader().loadClass(ContentServer.class.getName())
					.getDeclaredMethod(name);
			method.setAccessible(true);
			method.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized void up() throws IOException {
		if (server != null) {
			return;
		}
		URI address = URI.create(System.getProperty("server.url", "http://127.0.0.1:8089"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
		server.createContext("/", exchange -> {
			Path file = FILES.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(FILES) && Files.isRegularFile(file)) {
				send(exchange, 200, Files.readAllBytes(file));
			} else {
				send(exchange, 404, new byte[0]);
			}
		});
		server.createContext(URI.create(System.getProperty("geo.url", "http://127.0.0.1:8089/v1/iptocountry")).getPath(),
				exchange -> send(exchange, 200, ("{\"code\": \"" + country(exchange.getRemoteAddress().getAddress().getAddress())
						+ "\"}").getBytes(StandardCharsets.UTF_8)));
		server.start();
	}

	private static synchronized void down() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The country of the first range that holds the (IPv4) address. */
	private static String country(byte[] address) {
		for (String[] range : COUNTRIES) {
			byte[] start = new InetSocketAddress(range[0], 0).getAddress().getAddress();
			int bits = Integer.parseInt(range[1]);
			if (address.length == 4 && (toInt(address) ^ toInt(start)) >>> (32 - bits) == 0) {
				return range[2];
			}
		}
		return NO_COUNTRY;
	}

	private static int toInt(byte[] b) {
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
