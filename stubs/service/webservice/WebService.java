// Stand-in for the app's web service, which can't be had: a small HTTP server on loopback that answers
// Handler.ashx for every srv the app sends, the two fixed-host pages (/app/storelocations.php and
// /app/dynamicproduct.php, reached through the JVM's http.proxyHost/http.proxyPort) and the pictures its
// data names (/images/<name>.png, one solid colour each). Its data comes from seed.json beside it and is
// kept in memory, fresh on each start (see Shop).
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class WebService {
	private static HttpServer server;
	private static Shop shop;

	/** Starts the service on a loopback port (0 = a free one) with the seed data; returns url(). */
	public static synchronized String start(int port) throws IOException {
		stop();
		shop = new Shop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return url();
	}

	public static String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public static int port() {
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The registration id that srv=updateRegistrationId stored for a user, or "" (what a push would be sent to). */
	public static synchronized String registrationId(String username) throws Exception {
		return shop.registrationId(username);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Web service stand-in listening on " + url() + "Handler.ashx");
		Thread.currentThread().join();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		// A proxied request carries an absolute URI (GET http://stores.example/app/...); only its path counts.
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(read(exchange.getRequestBody()), "UTF-8"), params);
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/images/") && path.endsWith(".png")
					&& shop.hasImage(path.substring(8, path.length() - 4))) {
				type = "image/png";
				body = png(path.substring(8, path.length() - 4));
			} else if (path.equals("/")) {
				type = "text/plain; charset=utf-8";
				body = "Web service stand-in\n".getBytes("UTF-8");
			} else {
				String srv = path.equals("/Handler.ashx") ? params.get("srv") : path;
				String answer = srv == null ? null : shop.answer(srv, params, url());
				if (answer == null) {
					status = 404;
					answer = "{\"error\":\"not found\"}";
				}
				body = answer.getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			body = ("{\"error\":\"" + e.toString().replace('"', '\'') + "\"}").getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Adds the pairs of a query string or form body; a value that is not valid %-encoding is kept as sent. */
	private static void parse(String text, Map<String, String> params) {
		if (text == null)
			return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
			}
			params.put(name, value);
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** A 96x96 PNG of one colour, taken from the name so that different pictures look different. */
	static byte[] png(String name) throws IOException {
		int size = 96, hash = name.hashCode();
		byte[] rgb = { (byte) (60 + (hash & 0xff) % 160), (byte) (60 + (hash >> 8 & 0xff) % 160), (byte) (60 + (hash >> 16 & 0xff) % 160) };
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < size; y++) {
			deflater.write(0);
			for (int x = 0; x < size; x++)
				deflater.write(rgb);
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return file.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
