/*
 * Creates TLS client sockets whose key and trust material come from stores installed beforehand
 * with the static setSslKeyStores. The constructor reads those static stores and a system property
 * of protocol names, builds an SSLContext and keeps its socket factory. Every createSocket call
 * then delegates to that factory. Because the stores are static, setSslKeyStores must run before
 * an instance is built, and getDefault builds a fresh instance on each call.
 */
package com.dalvavio.mobilecontrol.server.ldap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.jboss.logging.Logger;

/**
 * Connect to Ldap using SSL.
 */

public class LdapSSLSocketFactory extends SocketFactory {
   /**
    * Logger to write error messages.
    */
   private static final Logger logger = Logger.getLogger(LdapSSLSocketFactory.class);
    
    /**
     * Socket factory of this instance's SSLContext. It stays null if construction failed, and
     * every createSocket method dereferences it.
     */
    private SocketFactory factory = null;
    
    /**
     * Shared by all instances and read only in the constructor, so a later setSslKeyStores call
     * affects only instances built after it.
     */
    private static KeyStore sslKeyStore;
    /**
     * Must not be null when an instance is built, because the constructor calls toCharArray on it.
     */
    private static String sslKeyStorePwd;
    private static KeyStore sslTrustStore;
    
    /**
     * Applied only by createSocket(String, int). It is filled before the SSL setup, so it is set
     * even when that setup fails.
     */
    private String[] tlsProtocols;
    
    public LdapSSLSocketFactory() {
    	try {
            String versions = System.getProperty("com.dalvavio.mobilecontrol.server.ldap.tls.protocols");
            List<String> protocols = new ArrayList<String>();
            
            // set default versions if property is not set for specifying versions.
            if(versions == null || versions.isEmpty()){
               // Used when the property is absent or empty.
               protocols.add("TLSv1");
               protocols.add("TLSv1.1");               
               protocols.add("TLSv1.2");
            } else {
               // String contains versions of format TLSv1,SSLv3,... 
               StringTokenizer st = new StringTokenizer(versions, ",");
               // StringTokenizer drops empty tokens but keeps spaces: "TLSv1.2,,TLSv1.3" yields
               // two names, and "TLSv1.2, TLSv1.3" keeps the leading space on the second name.
               while(st.hasMoreTokens()){
                  protocols.add(st.nextToken());
               }
            }
            
            tlsProtocols = protocols.toArray(new String[protocols.size()]);
            
    	    // init key manager factory using key store
    	    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
    	    // A null password throws NullPointerException here, which is caught below.
    	    keyManagerFactory.init(sslKeyStore, sslKeyStorePwd.toCharArray());

    	    // init trust manager factory using trust store
    	    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
    	    // A null trust store makes the factory use the provider's default trust material.
    	    trustManagerFactory.init(sslTrustStore);

    	    // init ssl context using defined key manager and trust manager
    	    SSLContext context = SSLContext.getInstance("TLS");

    	    context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
    	    factory = context.getSocketFactory();

    	} catch(Exception e) {
    		// A failure is only logged. The constructor still returns normally, with factory left
    		// null.
    		logger.error("could not construct LdapSSLSocketFactory",e);
    	} 
    	
       
    }
    
    public static SocketFactory getDefault() {
        // Each call rereads the static stores and the protocol property.
        return new LdapSSLSocketFactory();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
    	
    	// The cast holds because an SSLContext socket factory creates SSLSocket instances. Naming
    	// a protocol the runtime does not support makes setEnabledProtocols throw
    	// IllegalArgumentException.
    	SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
        socket.setEnabledProtocols(tlsProtocols);
        
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
       return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) 
          throws IOException {
       return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
          throws IOException {
       return factory.createSocket(host, port, localHost, localPort);
    }

	/**
	 * Replaces all three static values together. Instances built earlier keep the SSLContext they
	 * already created.
	 */
	public static void setSslKeyStores(KeyStore sslKeyStore, String sslKeyStorePwd, KeyStore sslTrustStore) {
		LdapSSLSocketFactory.sslKeyStore = sslKeyStore;
		LdapSSLSocketFactory.sslKeyStorePwd = sslKeyStorePwd;
		LdapSSLSocketFactory.sslTrustStore = sslTrustStore;
	}
	
}
