/*
 * handle is synchronized, so reading the data file and appending to it never interleave between
 * requests. Every request starts at status 400, and only a verified signature together with
 * version "2" changes it to 200 or 403. Any exception gives 400 with no body: a missing header,
 * bad Base64 or JSON, an unknown cmd, or a data key with no line. For "resolve", at most one line
 * is appended, for the first user entry that matches, and only when the id is on neither list.
 * Because the lists are read afterwards, the answer already includes the new id.
 */
package com.dalvavio.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the REAP endpoint of the MDM server, the EAS proxy's source of allowed and denied
 * ActiveSync ids (not the real server). It decodes each POST as the proxy's REAPAdapter sends it:
 * header mdm-proto-version 2, a Base64 JSON body, and header mdm-signature holding a CMS signature
 * of that body. A request whose signature does not verify is answered 400, one signed by a
 * certificate whose subject no "signer" line names is answered 403. "list" and "resolve" are
 * answered from the data file, read anew for each request; its lines are "key value":
 * <ul>
 * <li>signer SUBJECT-DN: a trusted signer, e.g. "signer CN=EASPX instance 1";</li>
 * <li>resolverEnabled, maxCacheListTime, refreshListInterval, resolveCacheTime,
 * maxResolveCacheTime (seconds): the values sent with the lists;</li>
 * <li>allowed ID and denied ID: the ActiveSync ids of the lists;</li>
 * <li>user NAME allowed|denied: a user whose unknown ActiveSync ids "resolve" puts on that list,
 * appending the line to the file.</li>
 * </ul>
 * Start: {@code ReapStandIn PORT DATAFILE}.
 */
public final class ReapStandIn {

	private static final String[] TIMES = { "maxCacheListTime", "refreshListInterval", "resolveCacheTime", "maxResolveCacheTime" };

	private final HttpServer server;

	private final Path dataFile;

	public ReapStandIn(int port, Path dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ReapStandIn reap = new ReapStandIn(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("REAP stand-in listening on localhost:" + reap.getPort() + " with " + args[1]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] answer = new byte[0];
		int status = 400;
		try {
			byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
			X500Principal signer = verifiedSigner(exchange.getRequestHeaders().getFirst("mdm-signature"), body);
			if (signer != null && "2".equals(exchange.getRequestHeaders().getFirst("mdm-proto-version"))) {
				status = values("signer").stream().map(X500Principal::new).anyMatch(signer::equals) ? 200 : 403;
			}
			if (status == 200) {
				Map<?, ?> request = new ObjectMapper().readValue(Base64.decodeBase64(body), Map.class);
				answer = answer((String) request.get("cmd"), (String) request.get("activeSyncId"), (String) request.get("username"));
			}
		} catch (Exception e) {
			System.err.println("REAP stand-in: bad request: " + e);
			status = 400;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/**
	 * The subject of the certificate whose signature covers exactly the body, or null.
	 */
	private static X500Principal verifiedSigner(String signature, byte[] body) throws Exception {
		CMSSignedData signed = new CMSSignedData(Base64.decodeBase64(signature));
		if (signed.getSignedContent() == null || !Arrays.equals((byte[]) signed.getSignedContent().getContent(), body)) {
			return null;
		}
		for (SignerInformation signerInfo : signed.getSignerInfos().getSigners()) {
			for (Object match : signed.getCertificates().getMatches(signerInfo.getSID())) {
				X509CertificateHolder certificate = (X509CertificateHolder) match;
				if (signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(certificate))) {
					return new X500Principal(certificate.getSubject().getEncoded());
				}
			}
		}
		return null;
	}

	private byte[] answer(String cmd, String activeSyncId, String username) throws IOException {
		if ("resolve".equals(cmd)) {
			boolean known = values("allowed").contains(activeSyncId) || values("denied").contains(activeSyncId);
			for (String user : values("user")) {
				String[] nameAndList = user.split("\\s+");
				if (!known && activeSyncId != null && nameAndList[0].equals(username)) {
					Files.write(dataFile, ("\n" + nameAndList[1] + " " + activeSyncId + "\n").getBytes(StandardCharsets.UTF_8),
							StandardOpenOption.APPEND);
					break;
				}
			}
		} else if (!"list".equals(cmd)) {
			throw new IllegalArgumentException("unknown cmd " + cmd);
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("resolverEnabled", Boolean.parseBoolean(values("resolverEnabled").get(0)));
		for (String time : TIMES) {
			answer.put(time, Long.parseLong(values(time).get(0)));
		}
		answer.put("allowed", values("allowed"));
		answer.put("denied", values("denied"));
		return Base64.encodeBase64(new ObjectMapper().writeValueAsBytes(answer));
	}

	/**
	 * The values of the data file's lines with that key, in file order.
	 */
	private List<String> values(String key) throws IOException {
		List<String> values = new ArrayList<>();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] keyAndValue = line.trim().split("\\s+", 2);
			if (keyAndValue.length == 2 && keyAndValue[0].equals(key)) {
				values.add(keyAndValue[1]);
			}
		}
		return values;
	}
}
