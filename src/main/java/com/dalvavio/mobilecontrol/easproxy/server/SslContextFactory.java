/*
 * Builds its contexts once in the constructor from the instance configuration, then hands out a
 * new SSLEngine per connection. The server context needs the decrypted keystore password and
 * exists only with SSL on the listener. The client context exists only with SSL toward the
 * destination. Each engine method therefore needs the matching side to be enabled, and both engine
 * kinds get the same protocol and cipher suite lists.
 */
package com.dalvavio.mobilecontrol.easproxy.server;

import com.dalvavio.mobilecontrol.easproxy.server.config.instance.InstanceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.InstanceDefinition;
import com.dalvavio.mobilecontrol.easproxy.server.util.ConfigEncrypter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * <p>
 * Creates the SSL contexts and engines of an EAS proxy instance: the listener side (server mode,
 * with the instance's keystore), the destination side (client mode) and the calls to the remote
 * EAS servlet. The enabled protocols and cipher suites of the configuration apply to both sides.
 * </p>
 * 
 */
public class SslContextFactory {

	private final InstanceConfiguration configuration;

	/**
	 * Context of the listener side; null unless SSL is enabled there.
	 */
	private SSLContext serverContext;

	/**
	 * Context of the destination side; null unless SSL is enabled there.
	 */
	private SSLContext clientContext;

	/**
	 * Loads the keystore of the listener and prepares the destination side as far as the
	 * configuration enables SSL on them.
	 * 
	 * @param context
	 *            the instance this factory belongs to
	 * @throws IllegalStateException
	 *             if the keystore cannot be read with the decrypted password
	 */
	public SslContextFactory(final EASProxyInstanceContext context) {
		configuration = context.getConfiguration();
		final InstanceDefinition definition = configuration.getInstanceDefinition();
		try {
			if (configuration.isBindSSLEnabled()) {
				// The stored password is decrypted with the seed held by the instance
				// configuration.
				final char[] pwd = ConfigEncrypter.decryptKeystorePwd(definition.getSslCertificatePassword(),
						configuration.getInitialKeystorePwdSeed());
				final KeyStore keyStore = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(definition.getSslCertificateFile())) {
					keyStore.load(in, pwd);
				}
				final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The same password unlocks both the store and its keys, so the private key must
				// use the store's password.
				keyManagerFactory.init(keyStore, pwd);
				// The password array is overwritten once both the store and the key manager are
				// done with it.
				Arrays.fill(pwd, 'X');
				serverContext = SSLContext.getInstance("TLS");
				// Null trust managers mean that client certificates, when requested, are checked
				// against the JVM's default trust store.
				serverContext.init(keyManagerFactory.getKeyManagers(), null, null);
			}
			if (configuration.isDestinationSSLEnabled()) {
				clientContext = SSLContext.getInstance("TLS");
				// Without verification every certificate of the destination is accepted.
				clientContext.init(null, configuration.isVerificationEnabled() ? null : new TrustManager[] { new TrustAllManager() }, null);
			}
		} catch (Exception e) {
			// Wraps failures from both branches, so a destination-side failure is also reported
			// with the certificate file name.
			throw new IllegalStateException("could not load ssl certificate " + definition.getSslCertificateFile(), e);
		}
	}

	/**
	 * Create the context for the calls to the remote EAS servlet.
	 * 
	 * @return a context that trusts the certificates the JVM trusts
	 * @throws GeneralSecurityException
	 *             if no TLS context is available
	 */
	public SSLContext createClientContextREAPAdapter() throws GeneralSecurityException {
		final SSLContext context = SSLContext.getInstance("TLS");
		// All nulls select the default key managers, trust managers and randomness; each call
		// makes a new context.
		context.init(null, null, null);
		return context;
	}

	/**
	 * Create an engine for one inbound connection. A client certificate is requested if inbound
	 * authentication is available, and demanded if it is required.
	 * 
	 * @return the server mode engine
	 */
	public SSLEngine createServerEngine() {
		// Requires SSL on the listener side, because otherwise serverContext is null.
		final SSLEngine engine = serverContext.createSSLEngine();
		engine.setUseClientMode(false);
		enableProtocolsAndCipherSuites(engine);
		// Need takes precedence over want: with authentication required the handshake fails
		// without a client certificate, while available alone lets it go on either way.
		if (configuration.isInboundAuthRequired()) {
			engine.setNeedClientAuth(true);
		} else if (configuration.isInboundAuthAvailable()) {
			engine.setWantClientAuth(true);
		}
		return engine;
	}

	/**
	 * Create an engine for one connection to the destination. With verification enabled the
	 * destination's certificate must be trusted and name the destination host.
	 * 
	 * @return the client mode engine
	 */
	public SSLEngine createClientEngine() {
		// Host and port are passed so the engine can check the host name and resume sessions for
		// this destination.
		final SSLEngine engine = clientContext.createSSLEngine(configuration.getDestinationHost(), configuration.getDestinationPort());
		engine.setUseClientMode(true);
		enableProtocolsAndCipherSuites(engine);
		if (configuration.isVerificationEnabled()) {
			final SSLParameters parameters = engine.getSSLParameters();
			// HTTPS identification compares the names in the certificate with the host given to
			// createSSLEngine.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			engine.setSSLParameters(parameters);
		}
		return engine;
	}

	private void enableProtocolsAndCipherSuites(final SSLEngine engine) {
		// The configured lists replace the engine defaults; a name the engine does not support
		// makes the setter throw IllegalArgumentException.
		engine.setEnabledProtocols(configuration.getEnabledSSLProtocols());
		engine.setEnabledCipherSuites(configuration.getEnabledCipherSuites());
	}

	/**
	 * Accepts every certificate; used when the verification of the destination is disabled.
	 */
	private static final class TrustAllManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
