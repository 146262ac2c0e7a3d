package com.dalvavio.mobilecontrol.easproxy.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.simpleframework.xml.core.Persister;

import com.dalvavio.mobilecontrol.easproxy.server.accesslog.AccessLogData;
import com.dalvavio.mobilecontrol.easproxy.server.accesslog.AccessNode;
import com.dalvavio.mobilecontrol.easproxy.server.config.MisconfigurationException;
import com.dalvavio.mobilecontrol.easproxy.server.config.instance.InstanceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.ServiceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.util.ConfigEncrypter;
import com.dalvavio.stubs.ExchangeStandIn;
import com.dalvavio.stubs.ReapStandIn;
import com.dalvavio.testsupport.TestDatabase;
import com.dalvavio.testsupport.TestDatabase.Run;

/**
 * The EAS proxy service started as a user starts it, in a child JVM, between the REAP and Exchange
 * stand-ins of stubs/ (data: stubs/reap-data.txt).
 */
public class EASProxyServiceTest {

	/**
	 * Goes into every instance's creationTimestamp attribute and into the generated keystore
	 * password below.
	 */
	private static final long CREATION_TIMESTAMP = 1700000000000L;

	/**
	 * The store password keytool is given; the TLS test encrypts it with the same timestamp for
	 * its configuration.
	 */
	private static final String PASSWORD = new String(ConfigEncrypter.generateKeystorePassword(null, CREATION_TIMESTAMP));

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static File keystore;
	private static File data;
	private static ReapStandIn reap;
	private static ExchangeStandIn exchange;
	private static Service service;

	@BeforeClass
	public static void startStandInsAndService() throws Exception {
		keystore = new File(folder.getRoot(), "reap.p12");
		// The data's signer entry names CN=EASPX, matching this key's subject; each keytool run
		// must exit with 0.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "reap",
				"-keyalg", "RSA", "-dname", "CN=EASPX instance 1", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
				"-storepass", PASSWORD).inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// a second key, not issued by EASPX and listed after it: the start must sign with the first
		keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "other",
				"-keyalg", "RSA", "-dname", "CN=other", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
				"-storepass", PASSWORD).inheritIO().start();
		assertEquals(0, keytool.waitFor());
		data = new File(folder.getRoot(), "reap-data.txt");
		// Copied so that a test can rewrite the signer without touching the file under stubs.
		Files.copy(Paths.get("stubs/reap-data.txt"), data.toPath());
		reap = new ReapStandIn(0, data.toPath());
		exchange = new ExchangeStandIn(0);
		int port = freePort();
		// Blocks until the child prints "listening on", so every test starts with a running
		// service.
		service = new Service(config(port, reap.getPort(), "bindHost='localhost'", ""), port);
	}

	@AfterClass
	public static void stopAll() throws Exception {
		service.stop();
		reap.stop();
		exchange.stop();
	}

	@Test
	public void theStartFetchesTheSignedListsAndListens() throws Exception {
		assertTrue(service.output(), service.output().contains("cache list successfully refreshed"));
		assertTrue(service.output().contains("listening on localhost/127.0.0.1:" + service.port));

		// Both ports are free, so nothing answers at the REAP URL and the service must exit with 2
		// and the request message.
		File unreachable = config(freePort(), freePort(), "bindHost='localhost'", "");
		Run run = TestDatabase.run(folder.getRoot(), EASProxyService.class, Collections.<String, String>emptyMap(), unreachable.getPath());
		assertEquals(run.output, 2, run.exitCode);
		assertTrue(run.output.contains("could not request initial active sync id list"));
	}

	@Test
	public void allowedDevicesReachExchangeAndItsAnswerComesBack() throws Exception {
		assertEquals("200 Exchange stand-in: POST /Microsoft-Server-ActiveSync Cmd=Sync DeviceId=DEVICE-ALLOWED, 5 bytes\n",
				post("Cmd=Sync&User=bob&DeviceId=DEVICE-ALLOWED&DeviceType=iPhone", null, null));
		// the Base64-encoded query: version, command, locale, device id, policy key, device type, User
		String query = URLEncoder.encode(Base64.encodeBase64String(bytes(141, 0, 9, 4, 14, "DEVICE-ALLOWED", 4, 1, 2, 3, 4,
				2, "WP", 8, 3, "bob")), "UTF-8");
		// The encoded query must arrive at Exchange unchanged.
		assertEquals("200 Exchange stand-in: POST /Microsoft-Server-ActiveSync query=" + query + ", 5 bytes\n", post(query, null, null));
		// Health-Check/1.0 is the whitelisted user agent in config, so even a denied device
		// without a user is forwarded.
		assertTrue(post("Cmd=Sync&DeviceId=DEVICE-DENIED", "Health-Check/1.0", null).startsWith("200 Exchange stand-in"));
	}

	@Test
	public void deniedUnknownAndFailedDevicesGetTheConfiguredCodes() throws Exception {
		// 403 is responseCodeAccessDenied. The body is empty, so post returns only the code and a
		// space. Denied, unknown and userless requests all get it.
		assertEquals("403 ", post("Cmd=Sync&User=bob&DeviceId=DEVICE-DENIED", null, null));
		assertEquals("403 ", post("Cmd=Sync&User=eve&DeviceId=UNKNOWN-1", null, null));
		assertEquals("403 ", post("Cmd=Sync&User=mallory&DeviceId=UNKNOWN-2", null, null));
		assertEquals("403 ", post("Cmd=Sync&User=bob", null, null));
		// resolved with the user of the Basic authorization
		assertTrue(post("Cmd=Sync&DeviceId=UNKNOWN-3", null, "alice").startsWith("200 Exchange stand-in"));

		byte[] trusted = Files.readAllBytes(data.toPath());
		// Makes the data name the second key's subject as signer. The lookup of an unknown device
		// must then answer 503, the configured responseCodeInternalError. The finally block
		// restores the data for the other tests.
		Files.write(data.toPath(), new String(trusted, StandardCharsets.UTF_8).replace("signer CN=EASPX", "signer CN=other").getBytes(StandardCharsets.UTF_8));
		try {
			assertEquals("503 ", post("Cmd=Sync&User=alice&DeviceId=UNKNOWN-4", null, null));
		} finally {
			Files.write(data.toPath(), trusted);
		}
	}

	@Test
	public void theAccessLogHoldsEachDevicesLatestAccessAfterTheCommitInterval() throws Exception {
		post("Cmd=Sync&User=bob&DeviceId=DEVICE-DENIED", null, null);
		post("Cmd=Sync&User=carol&DeviceId=DEVICE-DENIED", null, null);
		post("Cmd=Sync&User=carol&DeviceId=DEVICE-ALLOWED", null, null);
		String latest = null;
		// Polls once a second for up to 150 seconds, because records appear only after the commit
		// interval of 1. Carol's later request must replace bob's record for DEVICE-DENIED.
		for (int i = 0; i < 150 && !"carol TrafficDenied carol TrafficAllowed".equals(latest); i++) {
			Thread.sleep(1000);
			latest = latest("DEVICE-DENIED") + " " + latest("DEVICE-ALLOWED");
		}
		assertEquals("carol TrafficDenied carol TrafficAllowed", latest);
	}

	@Test
	public void aConfigurationWithoutBindHostIsRefusedWithItsMessage() throws Exception {
		Run run = TestDatabase.run(folder.getRoot(), EASProxyService.class, Collections.<String, String>emptyMap(),
				config(freePort(), reap.getPort(), "", "").getPath());
		assertEquals(run.output, 1, run.exitCode);
		assertTrue(run.output, run.output.contains("required configuration 'bindHost' is missing"));
	}

	@Test
	public void aCommitIntervalOfZeroMinutesIsRefused() throws Exception {
		File file = config(freePort(), reap.getPort(), "bindHost='localhost'", "");
		// Only the interval changes to 0; the configuration is then built directly, without
		// starting a service.
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replace("accessLogCommitInterval='1'", "accessLogCommitInterval='0'").getBytes(StandardCharsets.UTF_8));
		ServiceConfiguration configuration = new Persister().read(ServiceConfiguration.class, file);
		try {
			new InstanceConfiguration(configuration.getInstanceDefinitions().get(0), configuration);
			fail("accepted");
		} catch (MisconfigurationException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("'accessLogCommitInterval'"));
		}
	}

	@Test
	public void withoutConfiguredCipherSuitesTheEnginesDefaultsAreEnabled() throws Exception {
		// a JVM whose security settings, like those of older JDKs, leave the anonymous and NULL suites supported
		File security = new File(folder.getRoot(), "java.security");
		Files.write(security.toPath(), "jdk.tls.disabledAlgorithms=SSLv3\n".getBytes(StandardCharsets.US_ASCII));
		// The java launcher reads JDK_JAVA_OPTIONS, so the child runs this class's main with the
		// overridden security properties and prints the suites for the given config.
		Run run = TestDatabase.run(folder.getRoot(), EASProxyServiceTest.class, Collections.singletonMap("JDK_JAVA_OPTIONS",
				"-Djava.security.properties=" + security), config(freePort(), reap.getPort(), "bindHost='localhost'", "").getPath());
		assertEquals(run.output, 0, run.exitCode);
		// TLS_AES_128_GCM_SHA256 must be among the enabled suites.
		assertTrue(run.output, run.output.contains("TLS_AES_128_GCM_SHA256"));
		assertFalse(run.output, run.output.contains("_anon_") || run.output.contains("_NULL_"));
	}

	/** Prints the cipher suites that the instance of the service configuration file named by args[0] enables. */
	public static void main(String[] args) throws Exception {
		ServiceConfiguration configuration = new Persister().read(ServiceConfiguration.class, new File(args[0]));
		System.out.println(Arrays.toString(new InstanceConfiguration(configuration.getInstanceDefinitions().get(0), configuration)
				.getEnabledCipherSuites()));
	}

	/**
	 * The timeout ends the test if a read or the shutdown never returns.
	 */
	@Test(timeout = 60000)
	public void theStopClosesAllChannelsOfATlsListener() throws Exception {
		// the instance is started as EASProxyService starts it, here, to see its channels close before the JVM ends
		String encrypted = ConfigEncrypter.encryptKeystorePwd(PASSWORD, CREATION_TIMESTAMP);
		int port = freePort();
		ServiceConfiguration configuration = new Persister().read(ServiceConfiguration.class, config(port, reap.getPort(),
				"bindHost='localhost' sslCertificateFile='" + keystore + "' sslCertificatePassword='" + encrypted + "'", "bindSSLEnabled='yes'"));
		EASProxyInstance instance = new EASProxyInstance(new InstanceConfiguration(configuration.getInstanceDefinitions().get(0),
				configuration), configuration);
		instance.startupInstance();
		SSLContext context = SSLContext.getInstance("TLS");
		// TrustAll lets the client accept the self-signed keytool certificate.
		context.init(null, new TrustManager[] { new TrustAll() }, null);
		// One socket carries a request while the other only completes its handshake, so the
		// shutdown must close both a busy and an idle channel.
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", port);
				SSLSocket idle = (SSLSocket) context.getSocketFactory().createSocket("localhost", port)) {
			// Read timeouts of 10 seconds make a channel left open fail the test instead of
			// blocking it.
			socket.setSoTimeout(10000);
			idle.setSoTimeout(10000);
			idle.startHandshake();
			socket.getOutputStream().write(("POST /Microsoft-Server-ActiveSync?Cmd=Ping&User=bob&DeviceId=DEVICE-ALLOWED HTTP/1.1\r\n"
					+ "Host: localhost\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// Reads byte by byte until the echoed body length, 0 bytes for this empty request,
			// shows that the whole response arrived.
			while (!response.toString("US-ASCII").endsWith("0 bytes\n")) {
				response.write(in.read());
			}
			assertTrue(response.toString("US-ASCII"), response.toString("US-ASCII").startsWith("HTTP/1.1 200 OK"));

			assertTrue(instance.shutdownInstance().await(10000));
			// -1 on both sockets means the server closed each channel after the shutdown
			// completed.
			assertEquals(-1, in.read());
			assertEquals(-1, idle.getInputStream().read());
		}
		// A refused connection shows that the listening socket is closed too.
		try (Socket socket = new Socket("localhost", port)) {
			fail("still listening");
		} catch (ConnectException expected) {
		}
	}

	/** A service configuration with one instance between the stand-ins. */
	private static File config(int port, int reapPort, String instanceAttributes, String serviceAttributes) throws IOException {
		// Each instance's access log lies in a folder named by its port, so instances never share
		// a log. instanceAttributes are added last on the instance element and serviceAttributes
		// on the root.
		File file = File.createTempFile("easproxy", ".xml", folder.getRoot());
		String xml = "<easproxy " + serviceAttributes + "><instance instanceId='1' instanceName='test' creationTimestamp='"
				+ CREATION_TIMESTAMP + "' bindPort='" + port + "' destinationHost='localhost' destinationPort='"
				+ exchange.getPort() + "' responseCodeAccessDenied='403' responseCodeInternalError='503' accessLogFile='"
				+ new File(folder.getRoot(), port + "/access.xml") + "' accessLogCommitInterval='1' remoteEasServletUrl='http://localhost:" + reapPort
				+ "/reap' remoteEasServletCertPath='" + keystore + "' " + instanceAttributes
				+ "><whitelistedUserAgent>Health-Check/1.0</whitelistedUserAgent></instance></easproxy>";
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static int freePort() throws IOException {
		// Asks the system for a free port and closes it again; the caller binds it later.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** POSTs "hello" to the service; gives the status code and the body. */
	private static String post(String query, String userAgent, String basicUser) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + service.port
				+ "/Microsoft-Server-ActiveSync?" + query).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		if (basicUser != null) {
			// Basic credentials are the given user with the password "secret".
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeBase64String((basicUser + ":secret").getBytes()));
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write("hello".getBytes(StandardCharsets.US_ASCII));
		}
		int code = connection.getResponseCode();
		// HttpURLConnection gives the body of a status of 400 or more only through getErrorStream,
		// which may be null; the body then counts as empty.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		return code + " " + (in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8));
	}

	/** Numbers are bytes, strings their UTF-8 bytes. */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			// Each Integer keeps only its low eight bits, so 141 is written as the byte 0x8D; any
			// other type fails the cast.
			byte[] value = part instanceof String ? ((String) part).getBytes(StandardCharsets.UTF_8) : new byte[] { ((Integer) part).byteValue() };
			out.write(value, 0, value.length);
		}
		return out.toByteArray();
	}

	/** User and permission of a device's record in the access log file, if it can be read. */
	private static String latest(String deviceId) {
		try {
			// Reads the log file anew on every call. Any exception gives null, whether from a
			// missing or half-written file or from a device without a record.
			AccessNode node = new Persister().read(AccessLogData.class, new File(folder.getRoot(), service.port + "/access.xml")).get(deviceId);
			return node.getUser() + " " + node.getAccessPermission();
		} catch (Exception e) {
			return null;
		}
	}

	/** The service in a child JVM, started once it listens. */
	private static final class Service {
		final Process process;
		final int port;
		final File log;

		Service(File config, int port) throws Exception {
			this.port = port;
			log = new File(config.getPath() + ".log");
			// Uses the test's own JVM and classpath; stdout and stderr go to the log next to the
			// config, which output reads.
			process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					EASProxyService.class.getName(), config.getPath()).redirectErrorStream(true).redirectOutput(log).start();
			// Waits at most 300 times 100 ms and stops early if the child exits.
			for (int i = 0; i < 300 && process.isAlive() && !output().contains("listening on"); i++) {
				Thread.sleep(100);
			}
			assertTrue(output(), output().contains("listening on"));
		}

		String output() throws IOException {
			return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		}

		void stop() throws Exception {
			process.destroy();
			// Waits for the child to end after destroy has asked it to.
			process.waitFor();
		}
	}

	private static final class TrustAll implements X509TrustManager {
		/**
		 * Accepts every chain; only the test's own client sockets use it.
		 */
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
