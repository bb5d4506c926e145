/*
 * Tests Net against a local HttpServer on a free loopback port, started before each test and
 * stopped after it. The catch-all context echoes the method, URI and body, so the reply shows
 * where Net put the parameters: GET puts them in the query, POST in the body. /long checks how
 * replies split across reads are decoded. /slow checks the read timeout. An unknown method and a
 * closed port check that failures give null. The async test polls the main looper until the
 * listener receives the reply.
 */
package com.telvalia.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
	private HttpServer server;
	private int port;

	// A reply whose two-byte characters straddle the 4096-byte reads.
	private static final byte[] LONG = ("a" + "\u00e9".repeat(3000)).getBytes(StandardCharsets.UTF_8);

	// Answers each request with its method, path, query and body; /long with LONG, /slow after 3 s.
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which the code reads back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/long", exchange -> {
			exchange.sendResponseHeaders(200, LONG.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(LONG); }
		});
		server.createContext("/slow", exchange -> {
			// Delays the reply by 3 s, longer than the read timeout the test sets.
			try { Thread.sleep(3000); } catch (InterruptedException e) { return; }
			// A length of -1 sends headers with an empty body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// The root context catches every path not matched by /long or /slow, including /api.
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
		});
		server.start();
		port = server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getAndPostReturnTheServersReplyAndFailuresGiveNull() throws Exception {
		Net net = new Net();
		// The body is empty for GET, so the echo ends with the separating space.
		assertEquals("GET /api?a=1&b=2 ", net.syncConnect("127.0.0.1", "/api", Net.METHOD_HTTP_GET, "a=1&b=2", port));
		assertEquals("POST /api score=42", net.syncConnect("127.0.0.1", "/api", Net.METHOD_HTTP_POST, "score=42", port));
		// 999 matches neither method constant, and Net answers null.
		assertNull(net.syncConnect("127.0.0.1", "/api", 999, "a=1", port));
		int closed;
		// Opening and closing a server socket gives a port on which nothing is listening.
		try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
		assertNull(net.syncConnect("127.0.0.1", "/api", Net.METHOD_HTTP_GET, "", closed));

		// LONG is 1 + 2 × 3000 = 6001 bytes. Byte 4095 is the first byte of the 2048th "é" and
		// byte 4096 is its second byte, so the character is split across the first 4096-byte read.
		assertEquals(new String(LONG, Charset.defaultCharset()), net.syncConnect("127.0.0.1", "/long", Net.METHOD_HTTP_POST, "", port));
		net.setReadTimeout(1);
		// The slow reply outlasts the timeout, so the call returns null instead of the reply.
		assertNull(net.syncConnect("127.0.0.1", "/slow", Net.METHOD_HTTP_POST, "x=1", port));
	}

	@Test
	public void asyncReplyReachesTheListener() throws Exception {
		String[] reply = new String[1];
		Net net = new Net();
		// A lambda cannot assign a local variable, so the reply goes into a one-element array.
		net.setOnNetListener(r -> reply[0] = r);
		net.asyncConnect("127.0.0.1", "/api", Net.METHOD_HTTP_POST, "x=1", port);
		// Polls for up to 5 s, idling the main looper every 20 ms so that a reply posted there
		// from the network thread is delivered.
		for (long end = System.currentTimeMillis() + 5000; reply[0] == null && System.currentTimeMillis() < end; Thread.sleep(20))
			ShadowLooper.idleMainLooper();
		assertEquals("POST /api x=1", reply[0]);
	}
}
