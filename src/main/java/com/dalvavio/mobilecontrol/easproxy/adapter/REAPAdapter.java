package com.dalvavio.mobilecontrol.easproxy.adapter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * this class is used to query the EAPproxy for blocked activesync clients.
 *
 */
public class REAPAdapter {

    // STATIC MEMBERS

    private static final String INSTANCE_LOG_TAG_FORMAT = "%s";

    /**
     * One logger per instance; the "%s" format turns the simple class name into the tag
     * "REAPAdapter".
     */
    private final Log logger = LogFactory.getLog(String.format(INSTANCE_LOG_TAG_FORMAT, REAPAdapter.class.getSimpleName()));

    /**
     * Prefix checked against each certificate's issuer DN to choose the alias used for signing.
     */
    private static final String REAP_CERTIFICATE_ISSUER = "CN=EASPX";

    /**
     * This header carries the Base64url CMS signature; the body it covers is sent separately.
     */
    private static final String HEADER_MDM_SIGNATURE = "mdm-signature";

    private static final String HEADER_PROTO_VERSION = "mdm-proto-version";

    /**
     * Sent as HEADER_PROTO_VERSION on every request.
     */
    private static final String REAPA_PROTO_VERSION = "2";

    static {
        // set bouncy castle as security provider

        Security.addProvider(new BouncyCastleProvider());
    }

    // INSTANCE MEMBERS

    private URL reapAdapterURL;

    private KeyStore keyStoreFile;

    private String matchingAlias;

    private SSLContext sslContext;

    /**
     * Creates an instance of the adapter class. It initializes this instance with the location (url)
     * of the remote resolving servlet, the keystore and the password of the keystore.
     */
    public REAPAdapter(String reapAdapterURL, InputStream keyStoreIn, char[] keystorePwd, SSLContext sslContext)
            throws REAPAdapterException {

        try {
            // The keystore must be PKCS12; any load or parse failure surfaces as
            // REAPAdapterException.
            this.keyStoreFile = KeyStore.getInstance("PKCS12");
            this.keyStoreFile.load(keyStoreIn, keystorePwd);

            // evaluate the certificate number of the right private key

            Enumeration<String> aliases = this.keyStoreFile.aliases();
            String alias = null;

            // The first alias whose issuer DN starts with REAP_CERTIFICATE_ISSUER is taken and the
            // loop stops. Otherwise the last alias enumerated stays selected. With an empty
            // keystore matchingAlias stays null.
            while (aliases.hasMoreElements()) {

                alias = aliases.nextElement();
                // Each entry is cast to X509Certificate; any exception here is reported as an
                // initialisation failure.
                X509Certificate cert = (X509Certificate) this.keyStoreFile.getCertificate(alias);

                if (cert.getIssuerDN().getName().startsWith(REAP_CERTIFICATE_ISSUER)) {

                    this.matchingAlias = alias;
                    break;

                } else {
                    this.matchingAlias = alias;
                }
            }

            // The URL is parsed after the keystore, so a malformed URL also fails construction. A
            // null sslContext is accepted; openConnection then uses the JVM default.
            this.reapAdapterURL = new URL(reapAdapterURL);
            this.sslContext = sslContext;

        } catch (Exception e) {
            throw new REAPAdapterException("could not initialize REAPAdapter", e);
        }
    }

    /**
     *
     * This methods allows the lookup of an ActiveSyncID against the list on our remote
     * EAPProxy. <br>
     * It signs the query with its certificate and sends the request to the remote resolving servlet.
     *
     * @param activeSyncId
     *        The ID to be resolved. Shall not be null or empty
     * @param username
     * @param privateKeyPwd
     *        the password of the private key for signing the request.
     * @param supportTraveler
     * @return
     *        returns a REAPAdapterResult object that wraps the allowed and denied activeSyncIds and config data.
     * @throws
     *        Throws a REAPAdapterException indicating a failure.
     */
    public REAPAdapterResult resolveActiveSyncId(String activeSyncId, String username,
            char[] privateKeyPwd, boolean supportTraveler) throws REAPAdapterException, REAPUnauthorizedException {

        // Sends a signed "resolve" command for one ActiveSync ID and user. It returns the parsed
        // result only on HTTP 200.
        logger.debug("resolveActiveSyncId()");

        HttpURLConnection connection = null;

        OutputStream out = null;
        InputStream in = null;

        ReapRequestJson requestJson = new ReapRequestJson();
        int responeCode;

        REAPAdapterResult result;

        try {
            // create the content string

            requestJson.setActiveSyncId(activeSyncId);
            requestJson.setCmd("resolve");
            requestJson.setSupportTraveler(supportTraveler);
            requestJson.setUsername(username);
            // ISO_INSTANT always renders in UTC with a trailing "Z", whatever the local zone.
            requestJson.setTimestamp(ZonedDateTime.now().format(DateTimeFormatter.ISO_INSTANT));

            // These exact Base64 bytes are both signed and written as the body. Changing one
            // without the other makes the signature cover different bytes than were sent.
            byte[] data = toJsonByteB64(requestJson);

            //Sign with key in PKCS#12 format

            String signedData = signAndEncodeData(data, privateKeyPwd);

            // Headers must be added before connect(); HttpURLConnection refuses request properties
            // once connected.
            connection = openConnection();
            // headers with protocol version and signed data
            connection.addRequestProperty(HEADER_PROTO_VERSION, REAPA_PROTO_VERSION);
            connection.addRequestProperty(HEADER_MDM_SIGNATURE, signedData);

            connection.connect();
            out = connection.getOutputStream();

            out.write(data);
            out.flush();
            out.close();

            // getResponseCode completes the exchange, so the body has to be fully written and
            // closed first.
            responeCode = connection.getResponseCode();

            // Only 200 yields a result. 400 and 403 become REAPUnauthorizedException. Every other
            // code becomes REAPAdapterException.
            switch (responeCode) {
                case 200:
                    in = connection.getInputStream();
                    result = readResponse(in);

                    break;

                case 400:
                case 403: // Forbidden

                    throw new REAPUnauthorizedException(
                            "connection to remote eas servlet failed with status code " + responeCode);
                default:
                    throw new REAPAdapterException(
                            "could not resolve active sync id; servlet failed with status code " + responeCode);
            }

        } catch (REAPUnauthorizedException e) {
            // Rethrown unchanged so the generic catch below does not wrap it.
            throw e;
        } catch (Exception e) {

            // This also catches the REAPAdapterException from the default branch and wraps it a
            // second time.
            throw new REAPAdapterException("could not resolve active sync id", e);

        } finally {
            // Runs on success and failure alike; closeStreams skips null entries.
            closeStreams(out, in);

            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * lists all activeSyncIds.
     *
     * @param privateKeyPwd
     *        the password of the private key for signing the request.
     * @return
     *        returns a REAPAdapterResult object that wraps the allowed and denied activeSyncIds and config data.
     * @throws
     *        REAPAdapterException when an error occurs
     */
    public REAPAdapterResult listActiveSyncIds(char[] privateKeyPwd) throws REAPAdapterException, REAPUnauthorizedException {

        // Same exchange as resolveActiveSyncId, but only the "list" command and timestamp are set
        // in the request.
        logger.debug("listActiveSyncIds()");

        HttpURLConnection connection = null;

        OutputStream out = null;
        InputStream in = null;

        ReapRequestJson requestJson = new ReapRequestJson();
        int responeCode;

        REAPAdapterResult result;

        try {
            // create the content string

            requestJson.setCmd("list");
            requestJson.setTimestamp(ZonedDateTime.now().format(DateTimeFormatter.ISO_INSTANT));

            byte[] data = toJsonByteB64(requestJson);

            //Sign with key in PKCS#12 format

            String signedData = signAndEncodeData(data, privateKeyPwd);

            connection = openConnection();
            // headers with protocol version and signed data
            connection.addRequestProperty(HEADER_PROTO_VERSION, REAPA_PROTO_VERSION);
            connection.addRequestProperty(HEADER_MDM_SIGNATURE, signedData);

            connection.connect();
            out = connection.getOutputStream();

            out.write(data);
            out.flush();
            out.close();

            responeCode = connection.getResponseCode();

            switch (responeCode) {
                case 200:
                    in = connection.getInputStream();
                    result = readResponse(in);

                    break;

                case 400:
                case 403: // Forbidden

                    throw new REAPUnauthorizedException(
                            "connection to remote eas servlet failed with status code " + responeCode);
                default:
                    throw new REAPAdapterException(
                            "could not list active sync ids; servlet failed with status code " + responeCode);
            }

        } catch (REAPUnauthorizedException e) {

            throw e;

        } catch (Exception e) {

            throw new REAPAdapterException("could not list active sync id", e);

        } finally {
            closeStreams(out, in);

            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * transforms an InputStream to REAPAdapterResult. To do that it deserializes the JSON object
     * contained in the InputStream and wraps it to an REAPAdapterResult object.
     *
     * @param in
     *        the inputStream that contains the serialized JSON object.
     * @return
     *        a REAPAdapterResult object that wraps the response config and contained ActiveSyncIds.
     * @throws
     *        Exception is thrown when an error occurs
     */
    private REAPAdapterResult readResponse(InputStream in)
            throws Exception { // NOSONAR

        logger.debug("readResponse()");

        REAPAdapterResult result = new REAPAdapterResult();

        // The whole response body is read into memory before decoding.
        byte[] data = IOUtils.toByteArray(in);
        // The response is Base64 JSON, like the request. An empty body yields null, and the next
        // line throws; an unparsable one throws with the parse error. The caller reports either
        // as REAPAdapterException.
        ReapResponseJson response = fromJsonB64(data, ReapResponseJson.class);

        // Config values are stored as strings under fixed keys, e.g. a long 300 becomes "300".
        result.addConfig("resolverEnabled", String.valueOf(response.isResolverEnabled()));
        result.addConfig("maxCacheListTime", String.valueOf(response.getMaxCacheListTime()));
        result.addConfig("refreshListInterval", String.valueOf(response.getRefreshListInterval()));
        result.addConfig("resolveCacheTime", String.valueOf(response.getResolveCacheTime()));
        result.addConfig("maxResolveCacheTime", String.valueOf(response.getMaxResolveCacheTime()));

        // Server order and duplicates are kept. If the JSON lacks "allowed" or "denied", the field
        // is null and this throws.
        response.getAllowed().forEach(id -> {
            result.addAllowed(id);
        });

        response.getDenied().forEach(id -> {
            result.addDenied(id);
        });

        return result;
    }

    /**
     * This method prepares a http connection for usage.
     *
     * @return
     *        The HTTP connection ready to use.
     */
    private HttpURLConnection openConnection()
            throws REAPAdapterException {

        logger.debug("openConnection()");

        HttpURLConnection reapConnection = null;

        try {
            // The scheme is matched case-insensitively on the URL string; only https URLs get a
            // TLS socket factory.
            if (this.reapAdapterURL.toString().toLowerCase().startsWith("https")) {

                // generate SSL connection

                reapConnection = (HttpsURLConnection) this.reapAdapterURL.openConnection();

                // With no SSLContext given, the JVM default context is used.
                if (this.sslContext != null) {

                    ((HttpsURLConnection) reapConnection).setSSLSocketFactory(this.sslContext.getSocketFactory());

                } else {
                    logger.debug("using ssl connection, but no ssl context is given. Try to use the default ssl context.");

                    ((HttpsURLConnection) reapConnection).setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
                }

            } else {

                reapConnection = (HttpURLConnection) this.reapAdapterURL.openConnection();
            }

            // The body is Base64 text, hence POST with text/plain.
            reapConnection.setRequestMethod("POST");
            reapConnection.setRequestProperty("Content-Type", "text/plain");
            // Without doOutput, getOutputStream would throw.
            reapConnection.setDoOutput(true);
            reapConnection.setDoInput(true);
            reapConnection.setUseCaches(false);
            reapConnection.setRequestProperty("accept", "*/*");

        } catch (Exception e) {
            throw new REAPAdapterException("could not open http connection", e);
        }
        return reapConnection;
    }

    /**
     * this method closes all streams in a given list. Nullpointer checks and error logging are
     * done.
     *
     * @param closeable
     *        a list of closeable objects
     */
    private void closeStreams(Closeable... closeable) {

        logger.debug("closeStreams()");

        // Each close failure is logged on its own, so one failing stream does not stop the rest
        // from closing.
        for (Closeable c : closeable) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    logger.error("could not close stream \"" + c + "\"", e);
                }
            }
        }
    }

    /**
     * This method signs data given in the context and hands back the signed and encoded data. It signs
     * the data with the REAPAdapter certificate from the keystore.
     *
     * @param content
     *        The content to sign.
     * @param privateKeyPwd
     *        password of the private.
     * @return
     *        returns the signed and base64 encoded data.
     * @throws
     *        Throws a REAPAdapterException when errors occur.
     */
    private String signAndEncodeData(byte[] content, char[] privateKeyPwd)
            throws REAPAdapterException {

        logger.debug("signAndEncodeData()");

        try {
            // read certificate key from keyfile

            PrivateKey key = (PrivateKey) this.keyStoreFile.getKey(this.matchingAlias, privateKeyPwd);
            // The key and chain both come from matchingAlias. A wrong password or a missing alias
            // ends in "could not sign data".
            Certificate[] chain = this.keyStoreFile.getCertificateChain(this.matchingAlias);

            // The whole chain is embedded in the CMS structure alongside the signer info.
            Store<?> certsAndCRLs = new JcaCertStore(Arrays.asList(chain));

            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

            // generate content signer

            ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA1withRSA").setProvider("BC").build(key);

            // The first chain entry is the certificate paired with the private key; the signer
            // info references it.
            X509Certificate cert = (X509Certificate) chain[0];
            gen.addSignerInfoGenerator(
                    new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                            .build(sha1Signer, cert));

            gen.addCertificates(certsAndCRLs);

            CMSTypedData data = new CMSProcessableByteArray(content);

            // With encapsulate set to true, the content is carried inside the signature as well as
            // in the body.
            CMSSignedData signed = gen.generate(data, true);

            // URL-safe Base64 without padding, so the value has no '+', '/' or '=' and fits a
            // header.
            return Base64.encodeBase64URLSafeString(signed.getEncoded());
        } catch (Exception e) {
            throw new REAPAdapterException("could not sign data", e);
        }
    }

    /**
     * Convert an object to a Base64 encoded JSON byte array.
     *
     * @param object Object
     * @return byte[]
     */
    private byte[] toJsonByteB64(Object object) {
        // Any serialisation failure yields null rather than an exception.
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Plain Base64 alphabet without line breaks; only the signature header uses the
            // URL-safe form.
            return Base64.encodeBase64(mapper.writeValueAsBytes(object));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Create a JSON object from a Base64 encoded byte array
     *
     * @param <T>    generic
     * @param data   byte[]
     * @param aClass class
     * @return An instance of the type T from the JSON byte Array
     */
    private <T> T fromJsonB64(byte[] data, Class<T> aClass) {
        T retVal = null;
        // Null or empty input returns null without decoding; a parse failure is thrown on with its
        // cause.
        if (data != null && data.length != 0) {
            try {
                byte[] json = Base64.decodeBase64(data);
                retVal = fromJson(json, aClass);
            } catch (Exception e) {
                throw e;
            }
        }
        return retVal;
    }

    /**
     * Create a JSON object instance from a byte array.
     *
     * @param <T>    generic
     * @param data   byte[]
     * @param aClass class
     * @return An instance of the type T from the byte array
     */
    private <T> T fromJson(byte[] data, Class<T> aClass) {
        T retVal = null;
        if (data != null && data.length != 0) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // A fresh default ObjectMapper rejects unknown JSON properties, so an extra field
                // in the response makes this throw.
                retVal = mapper.readValue(data, aClass);
            } catch (Exception e) {
                throw new IllegalArgumentException("could not parse json as " + aClass.getSimpleName(), e);
            }
        }
        return retVal;
    }
}
