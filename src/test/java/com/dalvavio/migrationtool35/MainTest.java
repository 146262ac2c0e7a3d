/*
 * Runs the migration tool's Main against a reset test database and checks two jobs. It must create
 * the missing config.core system properties while keeping present ones. It must also AES-encrypt
 * each customer's stored root certificate private key exactly once. A failing property insert must
 * roll back both jobs, and a second run must leave everything as the first did.
 */
package com.dalvavio.migrationtool35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.dalvavio.testsupport.TestDatabase;
import com.dalvavio.testsupport.TestDatabase.Run;

public class MainTest {

	/**
	 * Sorted by key, so the init timestamp row comes before the license id row.
	 */
	private static final String SYSTEM = "SELECT paramkey, value FROM mdm_system WHERE paramkey LIKE 'config.%' ORDER BY paramkey";
	private static final String KEYS = "SELECT customerid, value FROM customerproperty"
			+ " WHERE propertykey='X509_ROOT_CERT_PRIVATE_KEY' ORDER BY customerid";
	/**
	 * A stored value the tool must report as already encrypted and leave untouched.
	 */
	private static final String MARKED = "X1NNQ19FTkNfuc5SQGKaUhdtQK51JNJwinn2VTq+E25+m8r3l71v4x0hftmO8s5RGQupoGwdup77";

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
	}

	private static Run run(Class<?> main) throws Exception {
		Run run = TestDatabase.run(TestDatabase.workDir("auto", TestDatabase.URL, TestDatabase.PASSWORD), main,
				Collections.<String, String>emptyMap());
		assertEquals(run.output, 0, run.exitCode);
		return run;
	}

	@Test
	public void createsTheMissingSystemPropertiesAndKeepsThePresentOnes() throws Exception {
		TestDatabase.update("INSERT INTO mdm_system (paramkey, value) VALUES ('config.core.InitTimestamp', '1360942296675')");
		assertTrue(run(Main.class).output.contains("create mdm_system property: config.core.LicenseId:"));
		List<List<Object>> system = TestDatabase.query(SYSTEM);
		assertEquals(2, system.size());
		assertEquals("1360942296675", system.get(0).get(1));
		// 36 hex digits and hyphens, the text form of a UUID.
		assertTrue(((String) system.get(1).get(1)).matches("[0-9a-f-]{36}"));

		assertTrue(run(Main.class).output.contains("find mdm_system property:config.core.LicenseId"));
		assertEquals(system, TestDatabase.query(SYSTEM));
	}

	@Test
	public void encryptsEachCustomersKeyOnceAndSkipsTheOthers() throws Exception {
		String plain = Base64.getEncoder().encodeToString("-----PRIVATE KEY-----".getBytes(StandardCharsets.US_ASCII));
		// Three customers: a plain key in Base64, a value already encrypted and a value that is
		// not Base64. Only the first may change.
		TestDatabase.update("INSERT INTO customerproperty (customerid, propertykey, value) VALUES"
				+ " (0, 'X509_ROOT_CERT_PRIVATE_KEY', ?), (3, 'X509_ROOT_CERT_PRIVATE_KEY', ?),"
				+ " (5, 'X509_ROOT_CERT_PRIVATE_KEY', 'not base64!')", plain, MARKED);
		Run run = run(Main.class);
		assertTrue(run.output.contains("update X509_ROOT_CERT_PRIVATE_KEY for customerID=0 was successful"));
		assertTrue(run.output.contains("X509_ROOT_CERT_PRIVATE_KEY for customerID=3 is already aes encrypted"));
		assertTrue(run.output.contains("could not decode base64 contont for X509_ROOT_CERT_PRIVATE_KEY in customer 5"));
		List<List<Object>> keys = TestDatabase.query(KEYS);
		String encrypted = (String) keys.get(0).get(1);
		assertNotEquals(plain, encrypted);
		byte[] decoded = Base64.getDecoder().decode(encrypted);
		assertTrue(new String(decoded, StandardCharsets.ISO_8859_1).startsWith("_SMC_ENC_"));
		// Nine marker bytes plus the cipher text. Any input of at least 16 and under 32 bytes
		// fills two 16-byte AES blocks with PKCS5 padding, giving 32 cipher bytes.
		assertEquals(9 + 32, decoded.length);
		assertEquals(MARKED, keys.get(1).get(1));
		assertEquals("not base64!", keys.get(2).get(1));

		assertTrue(run(Main.class).output.contains("X509_ROOT_CERT_PRIVATE_KEY for customerID=0 is already aes encrypted"));
		assertEquals(keys, TestDatabase.query(KEYS));
	}

	@Test
	public void encryptsNothingWhenASystemPropertyCannotBeStored() throws Exception {
		// the UUID of the license id does not fit: its insert fails after the timestamp's
		TestDatabase.update("ALTER TABLE mdm_system MODIFY value VARCHAR(20)");
		String plain = Base64.getEncoder().encodeToString("-----PRIVATE KEY-----".getBytes(StandardCharsets.US_ASCII));
		TestDatabase.update("INSERT INTO customerproperty (customerid, propertykey, value) VALUES"
				+ " (0, 'X509_ROOT_CERT_PRIVATE_KEY', ?)", plain);
		// Called directly rather than through run, because run fails on any exit code but 0.
		Run run = TestDatabase.run(TestDatabase.workDir("auto", TestDatabase.URL, TestDatabase.PASSWORD), Main.class,
				Collections.<String, String>emptyMap());
		assertEquals(run.output, 253, run.exitCode);
		assertEquals(plain, TestDatabase.query(KEYS).get(0).get(1));
		// No system row remains, so the timestamp inserted before the failing license id is rolled
		// back as well.
		assertEquals(0, TestDatabase.query(SYSTEM).size());
	}

	@Test
	public void testPrintsTheDecodedSample() throws Exception {
		// The separate Test main must print a value beginning with the encryption marker.
		assertTrue(run(com.dalvavio.migrationtool35.Test.class).output.startsWith("_SMC_ENC_"));
	}
}
