/*
 * Starts one in-memory directory for the whole class and runs LdapLookupService against it. The
 * directory has a plain listener and a TLS listener on free loopback ports, and a small tree of
 * people and one group. The TLS listener uses a self-signed certificate written to a temporary key
 * store, and the client later uses that same key store as both key store and trust store. Each
 * test builds a config for one listener and then checks lookups, filtered searches,
 * authentication, failover to a backup url or certificate trust. The service is closed after every
 * test.
 */
package com.dalvavio.mobilecontrol.server.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Collections;

import javax.naming.AuthenticationException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.cert.ManageCertificates;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

/**
 * LdapLookupService against UnboundID's in-memory directory server, over ldap and over ldaps.
 */
public class LdapLookupServiceTest {

	private static final String BASE = "dc=example,dc=com";
	private static final String JOHN = "uid=jdoe,ou=people," + BASE;
	private static final String STAFF = "cn=staff,ou=groups," + BASE;
	/**
	 * The comma inside the common name is escaped in the DN, so this entry checks that such a DN
	 * still matches as a group member.
	 */
	private static final String POE = "cn=Poe\\, Edgar,ou=people," + BASE;

	/**
	 * These three fields are set once in startServer and are read by the helpers and tests for the
	 * whole class.
	 */
	private static InMemoryDirectoryServer server;
	private static KeyStore keyStore;
	private static String keyStorePassword;

	private final LdapLookupService service = new LdapLookupService();

	@BeforeClass
	public static void startServer() throws Exception {
		// createTempFile only reserves a unique name; deleting the empty file frees the path so
		// the certificate tool writes a new key store there, and deleteOnExit removes it when the
		// JVM ends.
		File keyStoreFile = File.createTempFile("ldap-server", ".jks");
		keyStoreFile.delete();
		keyStoreFile.deleteOnExit();
		keyStorePassword = "changeit";
		// Generates a self-signed certificate for localhost with a matching DNS subject
		// alternative name. The tool reports its outcome as a ResultCode instead of throwing.
		assertEquals(ResultCode.SUCCESS, ManageCertificates.main(null, null, System.err, "generate-self-signed-certificate",
				"--keystore", keyStoreFile.getPath(), "--keystore-password", keyStorePassword, "--keystore-type", "JKS",
				"--alias", "server", "--subject-dn", "CN=localhost", "--subject-alternative-name-dns", "localhost"));
		// Loaded here so the tests can hand the same certificate to the client as trusted.
		keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, keyStorePassword.toCharArray());
		}
		SSLUtil serverSsl = new SSLUtil(new KeyStoreKeyManager(keyStoreFile, keyStorePassword.toCharArray()), null);

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// The lookup user in config binds with these credentials; among the test entries, only one
		// carries a password of its own.
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 gives each listener a free port, which config reads back by listener name.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", loopback, 0, null),
				InMemoryListenerConfig.createLDAPSConfig("ldaps", loopback, 0, serverSsl.createSSLServerSocketFactory(), null));
		server = new InMemoryDirectoryServer(config);
		// The entries are given as LDIF lines, with an empty line ending each entry and parents
		// placed before children. One person has no mail attribute, one has no password, and the
		// group lists two members.
		server.addEntries("dn: " + BASE, "objectClass: domain", "dc: example", "",
				"dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people", "",
				"dn: ou=groups," + BASE, "objectClass: organizationalUnit", "ou: groups", "",
				"dn: " + JOHN, "objectClass: inetOrgPerson", "uid: jdoe", "cn: John Doe", "givenName: John", "sn: Doe",
				"mail: john.doe@example.com", "userPassword: johns-secret", "",
				"dn: uid=jane,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: jane", "cn: Jane Doe", "givenName: Jane",
				"sn: Doe", "mail: jane.doe@example.com", "",
				"dn: uid=max,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: max", "cn: Max Roe", "givenName: Max",
				"sn: Roe", "",
				"dn: " + POE, "objectClass: inetOrgPerson", "cn: Poe, Edgar", "sn: Poe", "",
				"dn: " + STAFF, "objectClass: groupOfNames", "cn: staff", "member: " + JOHN, "member: " + POE);
		server.startListening();
	}

	@AfterClass
	public static void stopServer() {
		// Passing true also closes connections that are still open.
		server.shutDown(true);
	}

	@After
	public void close() throws Exception {
		// Runs after every test, so each test starts with an unconnected service.
		service.close();
	}

	private static LdapServerConfig config(String scheme, String listener) {
		LdapServerConfig config = new LdapServerConfig();
		// The port is read back from the named listener because both listeners were started on
		// free ports.
		config.setPrimaryUrl(scheme + "://localhost:" + server.getListenPort(listener) + "/" + BASE);
		config.setLookupSearchBase("");
		config.setLookupUser("cn=Directory Manager");
		config.setLookupPassword("secret");
		config.setFieldUsername("uid");
		config.setFieldEmailAddress("mail");
		config.setFieldFirstName("givenName");
		config.setFieldLastName("sn");
		return config;
	}

	private static void assertJohn(LdapLookupResult john) throws Exception {
		assertEquals(JOHN, john.getDistinguishedName());
		// entryUUID is an operational attribute that the in-memory server generates, so the
		// expected guid is read from the server rather than written in the test.
		assertEquals(server.getEntry(JOHN, "entryUUID").getAttributeValue("entryUUID"), john.getGuid());
		assertEquals("John Doe", john.getCommonName());
		assertEquals("jdoe", john.getUsername());
		assertEquals("John", john.getFirstname());
		assertEquals("Doe", john.getLastName());
		assertEquals("john.doe@example.com", john.getEmail());
		assertEquals(Collections.singletonList(STAFF), john.getMemberOfGroups());
	}

	@Test
	public void looksUpAnEntryByDnAndByGuid() throws Exception {
		LdapServerConfig config = config("ldap", "ldap");
		service.connect(config, null, null, null);

		LdapLookupResult john = service.getDetailedByDN(JOHN);
		assertJohn(john);
		// Without an attribute name the lookup matches the guid itself; with "uid" it matches that
		// attribute, here given the username.
		assertJohn(service.getDetailedByGuid(john.getGuid(), null));
		assertJohn(service.getDetailedByGuid("jdoe", "uid"));
		// An unknown DN yields null instead of an exception.
		assertEquals(null, service.getDetailedByDN("uid=nobody,ou=people," + BASE));
		// a DN with an escaped comma goes into the group search filter as a value
		assertEquals(Collections.singletonList(STAFF), service.getDetailedByDN(POE).getMemberOfGroups());
	}

	@Test
	public void searchesPersonsWithAFilter() throws Exception {
		service.connect(config("ldap", "ldap"), null, null, null);

		LdapLookupSearchFilter filter = new LdapLookupSearchFilter();
		filter.setLastName("Doe");
		// Two people have the surname Doe; the first-name wildcard added next narrows the result
		// to one.
		LdapLookupResult[] does = service.getList(filter);
		assertEquals(2, does.length);
		filter.setFirstName("Ja*");
		does = service.getList(filter);
		assertEquals(1, does.length);
		assertEquals("uid=jane,ou=people," + BASE, does[0].getDistinguishedName());
		// The parentheses are special characters in a filter, and the empty result, with no
		// exception, shows the value is matched literally.
		filter.setCommonName("Jane (Doe)");
		assertEquals(0, service.getList(filter).length);
		// The raw filter matches only the one entry with the surname Roe, and the first result is
		// taken.
		assertEquals("max", service.getFreeSearchFirst("(sn=Roe)").getUsername());
	}

	@Test
	public void authenticatesAUserByBind() throws Exception {
		LdapServerConfig config = config("ldap", "ldap");
		assertTrue(service.authenticateUser(config, JOHN, "johns-secret".toCharArray(), null, null, null));
		assertFalse(service.authenticateUser(config, JOHN, "wrong".toCharArray(), null, null, null));
		// An empty password must be rejected just like a wrong one.
		assertFalse(service.authenticateUser(config, JOHN, new char[0], null, null, null));

		config.setLookupPassword("wrong");
		try {
			service.connect(config, null, null, null);
			throw new AssertionError("connected with a wrong lookup password");
		} catch (AuthenticationException expected) {
			// the backup url is not tried after a failed bind
		}
	}

	@Test
	public void connectsToTheBackupUrlWhenThePrimaryIsDown() throws Exception {
		LdapServerConfig config = config("ldap", "ldap");
		config.setBackupUrl(config.getPrimaryUrl());
		// Binding port 0 and then closing the socket leaves a loopback port where nothing listens,
		// so the primary url refuses the connection and the service must fall back to the working
		// backup url.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		config.setPrimaryUrl("ldap://localhost:" + closed.getLocalPort() + "/" + BASE);
		service.connect(config, null, null, null);
		assertJohn(service.getDetailedByDN(JOHN));
	}

	@Test
	public void connectsOverLdapsWithTheGivenTrustStore() throws Exception {
		LdapServerConfig config = config("ldaps", "ldaps");
		// The same key store is both the client key store and the trust store, so the self-signed
		// server certificate is trusted.
		service.connect(config, keyStore, keyStorePassword, keyStore);
		assertJohn(service.getDetailedByDN(JOHN));
		assertTrue(service.authenticateUser(config, JOHN, "johns-secret".toCharArray(), keyStore, keyStorePassword, keyStore));

		KeyStore emptyTrustStore = KeyStore.getInstance("JKS");
		// Loading with null creates an empty key store, which trusts no certificate.
		emptyTrustStore.load(null, null);
		try {
			service.authenticateUser(config, JOHN, "johns-secret".toCharArray(), keyStore, keyStorePassword, emptyTrustStore);
			throw new AssertionError("trusted a certificate that is not in the trust store");
		} catch (LdapLookupException expected) {
			// the handshake fails
		}
	}
}
