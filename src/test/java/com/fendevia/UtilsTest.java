/*
 * Each test gets a fresh HTTP server on a free loopback port with two endpoints: Handler.ashx
 * answers with a JSON echo of the request's method, raw query, body and Content-Type, and /page
 * answers with a page that is not JSON. The tests then call Utils and JSONfunctions against that
 * server to check whether a call goes out as a GET or as a form POST, that failures give null, and
 * how reachability is reported. They also check the language preference default and the
 * active-user rule. The server is stopped after every test.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * The first assertions of the language test rely on no "language" preference being stored yet
	 * in this application's default preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	/** Answers Handler.ashx with the request it got, as JSON, and /page with a non-JSON page. */
	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build base, so
		// parallel or repeated runs do not clash.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Handler.ashx", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The whole body is drained before replying, so the echo holds exactly what the
				// client posted.
				for (int b; (b = in.read()) >= 0;)
					body.write(b);
				JSONObject answer = new JSONObject();
				try {
					answer.put("method", exchange.getRequestMethod());
					// String.valueOf turns a missing query or header into the text "null" instead
					// of leaving the key out, so every field can be read with getString.
					answer.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
					answer.put("body", body.toString("UTF-8"));
					answer.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
				} catch (Exception e) {
					// JSONObject.put declares a checked JSONException, and handle may only throw
					// IOException, so it is wrapped.
					throw new IOException(e);
				}
				reply(exchange, answer.toString());
			}
		});
		server.createContext("/page", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, "<html>maintenance</html>");
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		// The length given is the UTF-8 byte count, not the character count, and the headers must
		// be sent before the body is written.
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void languageCodeComesFromThePreferenceAndDefaultsToEnglish() {
		assertEquals(1, Utils.CurrentLanguageCode(context));
		assertEquals("1", Utils.CurrentLanguage(context));

		// commit writes synchronously, so the next read already sees "0".
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", "0").commit();

		assertEquals(0, Utils.CurrentLanguageCode(context));
		assertEquals("0", Utils.CurrentLanguage(context));
	}

	@Test
	public void emptyParamsIsAGetOfTheUrlAndOtherParamsArePostedAsAForm() throws Exception {
		// Empty params: the call is a GET and the query stays on the URL, as the echoed method and
		// query show.
		JSONObject get = Utils.getJSONfromURL(base + "Handler.ashx?srv=items&lang=0", "", context);
		assertEquals("GET", get.getString("method"));
		assertEquals("srv=items&lang=0", get.getString("query"));

		// Non-empty params are sent as the request body with a form Content-Type, so the echo
		// shows them under body with no query.
		JSONObject post = Utils.getJSONfromURL(base + "Handler.ashx", "srv=mcat&os=1&lang=1", context);
		assertEquals("POST", post.getString("method"));
		assertEquals("srv=mcat&os=1&lang=1", post.getString("body"));
		assertTrue(post.getString("type").startsWith("application/x-www-form-urlencoded"));

		JSONObject full = JSONfunctions.getJSONfromURL(base + "Handler.ashx?srv=stores&lang=1");
		assertEquals("GET", full.getString("method"));
		assertEquals("srv=stores&lang=1", full.getString("query"));
	}

	@Test
	public void aFailedCallGivesNull() throws Exception {
		// Binding port 0 and closing the socket at once yields a port that nothing listens on, so
		// connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();

		assertNull(Utils.getJSONfromURL("http://127.0.0.1:" + closedPort + "/Handler.ashx", "srv=dotd", context));
		// /page answers 200 but its text is not JSON, which must also give null.
		assertNull(JSONfunctions.getJSONfromURL(base + "page"));
		assertNull(JSONfunctions.getJSONfromURL(""));
		assertFalse(Utils.isServerReachable("http://127.0.0.1:" + closedPort + "/", 2000));
		assertTrue(Utils.isServerReachable(base, 2000));
	}

	@Test
	public void onlyAPositiveServerIdIsAnActiveUser() {
		// Per the test name, only a positive id counts as active: "12" passes while "0" and "-1"
		// do not.
		assertTrue(Utils.IsActiveUser("12"));
		assertFalse(Utils.IsActiveUser("0"));
		assertFalse(Utils.IsActiveUser("-1"));
	}
}
