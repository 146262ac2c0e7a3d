/*
 * Unlike a real Exchange server, it carries out no ActiveSync command. A single static handler on
 * localhost reads the whole body and keeps only query pairs that contain "=", URL-decoding their
 * values. A Cmd without a DeviceId prints DeviceId=null.
 */
package com.dalvavio.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the Exchange server behind the EAS proxy (not a real Exchange server). It answers
 * every request with 200 and a text made of what the request holds: method, path, the ActiveSync
 * command and device id of a plain query (or the raw query otherwise) and the size of the body,
 * so a request the proxy relayed can be told from one it answered itself. Start:
 * {@code ExchangeStandIn PORT}.
 */
public final class ExchangeStandIn {

	private final HttpServer server;

	public ExchangeStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ExchangeStandIn::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ExchangeStandIn exchange = new ExchangeStandIn(Integer.parseInt(args[0]));
		System.out.println("Exchange stand-in listening on localhost:" + exchange.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> parameters = new HashMap<>();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			String[] nameAndValue = parameter.split("=", 2);
			if (nameAndValue.length == 2) {
				parameters.put(nameAndValue[0], URLDecoder.decode(nameAndValue[1], "UTF-8"));
			}
		}
		String request = parameters.containsKey("Cmd")
				? "Cmd=" + parameters.get("Cmd") + " DeviceId=" + parameters.get("DeviceId")
				: "query=" + query;
		byte[] answer = ("Exchange stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
				+ request + ", " + body.length + " bytes\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
