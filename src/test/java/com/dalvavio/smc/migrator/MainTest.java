/*
 * Runs the migrator Main as a separate process against a freshly reset test database and checks
 * the rows it changes. Each test resets the database, makes a temporary installation directory and
 * seeds rows. run then writes a work directory for the given JDBC driver and URL, appends
 * MDM_INSTDIR to its mdm.properties and starts Main, returning its exit code and output. The tests
 * cover the per-customer APK fingerprint whitelist, the nac.type property, the merging of Wi-Fi
 * MAC properties, and a failing run that must leave the seeded rows unchanged.
 */
package com.dalvavio.smc.migrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Before;
import org.junit.Test;

import com.dalvavio.testsupport.TestDatabase;
import com.dalvavio.testsupport.TestDatabase.Run;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class MainTest {

	/**
	 * The same test database reached through the MariaDB URL scheme on TestDatabase's port.
	 */
	private static final String MARIADB_URL = "jdbc:mariadb://127.0.0.1:" + TestDatabase.PORT + "/mdm";
	/**
	 * The whitelist property of one customer; whitelist expects exactly one such row.
	 */
	private static final String WHITELIST = "SELECT value FROM customerproperty"
			+ " WHERE customerid=? AND propertykey='smsec.android.appReputation.systemWhitelist'";

	/**
	 * New for every test; APKs are written below RCS/RCSFiles in it, and the run receives it as
	 * MDM_INSTDIR.
	 */
	private File instDir;

	@Before
	public void setUp() throws Exception {
		// Reset before every test so rows seeded by one test never reach the next.
		TestDatabase.reset();
		instDir = Files.createTempDirectory("mdm-inst").toFile();
	}

	private Run run(String driver, String url) throws Exception {
		File dir = TestDatabase.workDir(driver, url, TestDatabase.PASSWORD);
		// Appended, so the properties workDir already wrote stay and MDM_INSTDIR is added as a new
		// line.
		Files.write(new File(dir, "mdm.properties").toPath(), ("MDM_INSTDIR=" + instDir + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		return TestDatabase.run(dir, Main.class, Collections.<String, String>emptyMap());
	}

	/** Writes a signed APK with the given code and returns its expected fingerprint entry. */
	private String writeApk(String name, String path, String code) throws Exception {
		// A new RSA key pair per APK, so each APK has its own certificate and fingerprint.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name subject = new X500Name("CN=" + name);
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
		// Self-signed: the subject is also the issuer, the serial is 1, and it is valid for one
		// day from now.
		X509CertificateHolder certificate = new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, new Date(),
				new Date(System.currentTimeMillis() + 86400000L), subject, keys.getPublic()).build(signer);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// The signer info uses the same SHA256withRSA signer and certificate, and the certificate
		// is embedded as well.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(signer, certificate));
		generator.addCertificate(certificate);
		byte[] dex = code.getBytes(StandardCharsets.UTF_8);
		byte[] signatureFile = "Signature-Version: 1.0\r\n".getBytes(StandardCharsets.UTF_8);
		// The path below RCS/RCSFiles is customer id, internal name, internal version and file
		// name, matching the rows the whitelist test seeds, for example 0/shared/1/shared.apk.
		File apk = new File(instDir, "RCS/RCSFiles/" + path);
		apk.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(dex);
			zip.putNextEntry(new ZipEntry("META-INF/CERT.SF"));
			zip.write(signatureFile);
			zip.putNextEntry(new ZipEntry("META-INF/CERT.RSA"));
			// Writes a detached CMS signature over the CERT.SF bytes (false leaves that content
			// out) that carries the certificate.
			zip.write(generator.generate(new CMSProcessableByteArray(signatureFile), false).getEncoded());
		}
		// The expected entry is the name, "=", and a compact JSON array of the SHA-256 hex of the
		// encoded certificate and of classes.dex. This is the same form whitelist builds from the
		// stored value.
		return name + "=" + new ObjectMapper().writeValueAsString(
				Arrays.asList(DigestUtils.sha256Hex(certificate.getEncoded()), DigestUtils.sha256Hex(dex)));
	}

	/** The whitelist entries of a customer as "name=[fingerprints]", or "null". */
	private static Set<String> whitelist(int customerId) throws Exception {
		List<List<Object>> rows = TestDatabase.query(WHITELIST, customerId);
		assertEquals(1, rows.size());
		Set<String> entries = new HashSet<>();
		// The stored value is JSON with a fingerprints array; each element is an object with
		// fileName and fingerPrints, or a JSON null, which is recorded as "null".
		for (JsonNode entry : new ObjectMapper().readTree((String) rows.get(0).get(0)).get("fingerprints")) {
			entries.add(entry.isNull() ? "null" : entry.get("fileName").asText() + "=" + entry.get("fingerPrints"));
		}
		return entries;
	}

	@Test
	public void writesTheApkFingerprintWhitelistOfEachCustomer() throws Exception {
		// Customer 1 exists only to be renumbered to 0 below; customer 5 has no apps of its own.
		TestDatabase.update("INSERT INTO customer (customerid) VALUES (1), (4), (5)");
		// customerid is AUTO_INCREMENT: an INSERT of 0 would take the next id
		TestDatabase.update("UPDATE customer SET customerid = 0 WHERE customerid = 1");
		// Object 22 has a file row but no APK is written for it, so the run reports it and leaves
		// it out.
		TestDatabase.update("INSERT INTO rcsmanagedobject (rcsobjectid, customerid, name, internalname, internalversion)"
				+ " VALUES (20, 0, 'Shared App', 'shared', 1), (21, 4, 'Own App', 'own', 2), (22, 4, 'Lost App', 'lost', 1)");
		TestDatabase.update("INSERT INTO `file` (rcsobjectid, `file`, mimetype) VALUES (20, 'shared.apk', ?),"
				+ " (21, 'own.apk', ?), (22, 'lost.apk', ?)", "application/vnd.android.package-archive",
				"application/vnd.android.package-archive", "application/vnd.android.package-archive");
		// An existing whitelist value for customer 5 that the run is expected to replace.
		TestDatabase.update("INSERT INTO customerproperty (customerid, propertykey, value)"
				+ " VALUES (5, 'smsec.android.appReputation.systemWhitelist', 'old')");
		String shared = writeApk("Shared App", "0/shared/1/shared.apk", "shared code");
		String own = writeApk("Own App", "4/own/2/own.apk", "own code");

		// Driver "auto" with the MariaDB URL; the other tests name the MySQL and MariaDB drivers
		// explicitly.
		Run run = run("auto", MARIADB_URL);
		// The run's output is the assertion message, so a failure shows the log.
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output.contains("Could not get fingerprint from file: lost.apk"));
		// Customer 0's app appears in every customer's whitelist: 0 and 5 get only the shared
		// entry, 4 also gets its own app, and the lost app appears in none.
		assertEquals(Collections.singleton(shared), whitelist(0));
		assertEquals(new HashSet<>(Arrays.asList(shared, own)), whitelist(4));
		assertEquals(Collections.singleton(shared), whitelist(5));
	}

	@Test
	public void setsTheNacTypeOfCustomersWithANacFingerprint() throws Exception {
		TestDatabase.update("INSERT INTO customer (customerid) VALUES (3), (4), (5)");
		TestDatabase.update("INSERT INTO customerproperty (customerid, propertykey, value) VALUES"
				+ " (4, 'nac.cert.fingerprint.0', 'AB:CD'), (5, 'nac.cert.fingerprint.0', 'EF:01'), (5, 'nac.type', 'eap')");
		Run run = run("com.mysql.jdbc.Driver", TestDatabase.URL);
		assertEquals(run.output, 0, run.exitCode);
		// Customers with a NAC fingerprint end up with nac.type custom, including 5, whose eap
		// value is replaced; customer 3 has no fingerprint and gets no row.
		assertEquals(Arrays.asList(Arrays.<Object>asList(4, "custom"), Arrays.<Object>asList(5, "custom")),
				TestDatabase.query("SELECT customerid, value FROM customerproperty WHERE propertykey='nac.type' ORDER BY customerid"));
	}

	@Test
	public void mergesAndNormalisesTheWiFiMacAddresses() throws Exception {
		// Three spellings of the MAC key with colon, dash and space separators; the IMEI row must
		// stay as it is.
		TestDatabase.update("INSERT INTO deviceproperty (deviceid, propertykey, value) VALUES (1, 'WiFi MAC', 'aa:bb:cc:dd:ee:01'),"
				+ " (2, 'WiFiMAC', 'aa-bb-cc-dd-ee-02'), (3, 'MAC address', 'AA BB CC DD EE 03'), (3, 'IMEI', '12-34')");
		Run run = run("org.mariadb.jdbc.Driver", MARIADB_URL);
		assertEquals(run.output, 0, run.exitCode);
		// Key Wi-Fi MAC address with the value upper-cased and separators removed:
		// aa-bb-cc-dd-ee-02 becomes AABBCCDDEE02.
		assertEquals(Arrays.asList(Arrays.<Object>asList(1, "Wi-Fi MAC address", "AABBCCDDEE01"),
				Arrays.<Object>asList(2, "Wi-Fi MAC address", "AABBCCDDEE02"), Arrays.<Object>asList(3, "IMEI", "12-34"),
				Arrays.<Object>asList(3, "Wi-Fi MAC address", "AABBCCDDEE03")),
				TestDatabase.query("SELECT deviceid, propertykey, value FROM deviceproperty ORDER BY deviceid, propertykey"));
	}

	@Test
	public void aFailingStepKeepsNothingOfTheRun() throws Exception {
		TestDatabase.update("INSERT INTO customer (customerid) VALUES (4)");
		TestDatabase.update("INSERT INTO customerproperty (customerid, propertykey, value) VALUES (4, 'nac.cert.fingerprint.0', 'AB')");
		// Device 1 has the same value under two different MAC keys, alongside a NAC fingerprint
		// for customer 4.
		TestDatabase.update("INSERT INTO deviceproperty (deviceid, propertykey, value) VALUES (1, 'WiFi MAC', 'aa'), (1, 'WiFiMAC', 'aa')");
		Run run = run("auto", MARIADB_URL);
		// The run must end with exit code 253, with its output shown if it doesn't.
		assertEquals(run.output, 253, run.exitCode);
		// One property row and two device rows remain, exactly as seeded, so none of the run's
		// changes are kept.
		assertEquals(1, TestDatabase.query("SELECT * FROM customerproperty").size());
		assertEquals(2, TestDatabase.query("SELECT * FROM deviceproperty").size());
	}
}
