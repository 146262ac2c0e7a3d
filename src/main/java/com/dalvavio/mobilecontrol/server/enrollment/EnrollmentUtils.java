package com.dalvavio.mobilecontrol.server.enrollment;

import com.dalvavio.mobilecontrol.server.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.tools.configuration.iosmobileconfig.Mdm;
import com.dalvavio.mobilecontrol.server.tools.configuration.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.tools.configuration.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.tools.configuration.iosmobileconfig.Scep;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class EnrollmentUtils {

    private static final String HTTPS = "https://";

    public static final String ENROLLMENT_TOKEN_PLACEHOLDER = "%_ENROLLMENT_TOKEN_%";

    public static final String EMAIL_PARAM_PLACEHOLDER = "%_EMAIL_PARAM_%";

    public static final String URL_PARAM_PLACEHOLDER = "%_URL_PARAM_%";

    public static final String CERTIFICATE_HASH_PARAM_PLACEHOLDER = "%_CERTHASH_PARAM_%";

    public static final String CLIENT_API_CONTEXT_PART = "/client-api/";

    public static final String ENROLLMENT_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "enroll/";

    public static final String MOBILECONFIG_CONTEXT_PART = ENROLLMENT_CONTEXT_PART + "mobileconfig/";

    public static final String IOSMDM_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "ios-mdm/";

    public static final String IOSMDMCHECKIN_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "ios-mdm-checkin/";

    public static final String SCEP_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "scep/";

    /**
     * generateEnrollmentUrl fills the placeholders, giving the path
     * /client-api/enroll/<token>?email=<email>&url=<fqdn>.
     */
    public final static String ENROLLMENT_CONTEXT_PATH = ENROLLMENT_CONTEXT_PART + ENROLLMENT_TOKEN_PLACEHOLDER
            + "?email=" + EMAIL_PARAM_PLACEHOLDER + "&url=" + URL_PARAM_PLACEHOLDER;

    public static final String TOKEN_PARAMETER = "token";

    public static final String TRANSITION_PARAMETER = "tid";

    /**
     * Two %s slots in this order, token then transition id, which String.format fills in
     * generateConfigurationUrl.
     */
    public static final String ENROLLMENT_CONFIG_REDIRECT_PATH = "/enrollmentConfigRedirect.xhtml?" 
                + TOKEN_PARAMETER + "=%s&" 
                + TRANSITION_PARAMETER + "=%s";
    
    /**
     * Unlike the other paths, this one sits directly under the host rather than under
     * /client-api/.
     */
    public static final String ENROLLMENT_CONTEXT_PART_FOR_IOS_BY_TOKEN = "/setup";

    /**
     * Generate the enrollment URL for a given {@code customerFqdn}, {@code enrollmentToken}, {@code email} and
     * {@code certHash}.
     *
     * @param customerFqdn
     *            The customers FQDN
     * @param enrollmentToken
     *            An enrollment token
     * @param email
     *            An email address
     * @param certHash
     *            The SMC App app certificate hash
     *
     * @return The enrollment URL using the given parameters
     *
     * @throws UnsupportedEncodingException
     *             When the {@code UTF-8} encoding is not supported
     */
    public static String generateEnrollmentUrl(String customerFqdn, String enrollmentToken, String email,
            String certHash) throws UnsupportedEncodingException {
        String enrollmentUrl = HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PATH;

        // The ch parameter is added only for a non-null, non-empty hash. It always comes after
        // url, so it is the last query parameter.
        if ((certHash != null) && !certHash.isEmpty()) {
            enrollmentUrl += "&ch=" + CERTIFICATE_HASH_PARAM_PLACEHOLDER;
            // replaceAll reads the placeholder as a regular expression and treats '$' or '\' in
            // the replacement as special. The placeholders hold no regex metacharacters, and URL
            // encoding turns '$' and '\' into %24 and %5C.
            enrollmentUrl = enrollmentUrl.replaceAll(CERTIFICATE_HASH_PARAM_PLACEHOLDER,
                    URLEncoder.encode(certHash, "UTF-8"));
        }

        // The token is inserted without URL encoding, so it must already be URL-safe. Tokens from
        // EnrollmentWizard.generateEnrollmentToken are lower-case letters and digits.
        enrollmentUrl = enrollmentUrl.replaceAll(ENROLLMENT_TOKEN_PLACEHOLDER, enrollmentToken);

        // email and customerFqdn must not be null, because URLEncoder.encode throws
        // NullPointerException on null.
        enrollmentUrl = enrollmentUrl.replaceAll(EMAIL_PARAM_PLACEHOLDER, URLEncoder.encode(email, "UTF-8"));

        enrollmentUrl = enrollmentUrl.replaceAll(URL_PARAM_PLACEHOLDER, URLEncoder.encode(customerFqdn, "UTF-8"));

        return enrollmentUrl;
    }
    
    /**
     * The token is appended without encoding, so the same URL-safe rule as in
     * generateEnrollmentUrl applies.
     */
    public  static String generateEnrollmentUrlForIosByToken(String customerFqdn, String enrollmentToken) {
        String enrollmentUrl = HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PART_FOR_IOS_BY_TOKEN;
        enrollmentUrl += "?token=" + enrollmentToken;
        return enrollmentUrl;
    }
    
    public  static String generateEnrollmentUrlForIosByToken(String customerFqdn) {
        return HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PART_FOR_IOS_BY_TOKEN;
    }

    /**
     * Generate the configuration URL for a given {@code customerFqdn}, {@code enrollmentToken} and
     * {@code transitionId}.
     * 
     * @param customerFqdn
     * @param enrollmentToken
     * @param transitionId
     * @return The configuration URL using the given parameters
     * @throws UnsupportedEncodingException
     */
    public static String generateConfigurationUrl(String customerFqdn, String enrollmentToken, Long transitionId) throws UnsupportedEncodingException {
        String url = HTTPS + customerFqdn + ENROLLMENT_CONFIG_REDIRECT_PATH;
        // Only the token is URL-encoded. A null transitionId appears as the text "null".
        return String.format(url, 
                URLEncoder.encode(enrollmentToken, "UTF-8"), 
                String.valueOf(transitionId));
    }

    /**
     * Generate the mobileconfig URL for a given {@code customerFqdn} and {@code transitionId}.
     *
     * @param customerFqdn
     *            The customers FQDN
     * @param transitionId
     *            A transition id
     *
     * @return The mobileconfig URL using the given parameters
     */
    public static String generateMobileConfigUrl(final String customerFqdn, final Long transitionId) {
        // A null transitionId here, or a null id in the builders below, becomes the path segment
        // "null".
        return HTTPS + customerFqdn + MOBILECONFIG_CONTEXT_PART + transitionId;
    }

    /**
     * Generate the client API URL for a given {@code customerFqdn} and {@code id}.
     *
     * @param customerFqdn
     *            The customers FQDN
     * @param id
     *            A device id
     *
     * @return The client API URL using the given parameters
     */
    public static String generateClientApiUrl(final String customerFqdn, final Long id) {
        return HTTPS + customerFqdn + CLIENT_API_CONTEXT_PART + id;
    }

    /**
     * Generate the iOS MDM API URL for a given {@code customerFqdn} and {@code id}.
     *
     * @param customerFqdn
     *            The customers FQDN
     * @param id
     *            A device id
     *
     * @return The iOS MDM API URL using the given parameters
     */
    public static String generateIosMdmApiUrl(final String customerFqdn, final Long id) {
        return HTTPS + customerFqdn + IOSMDM_CONTEXT_PART + id;
    }

    /**
     * Generate the iOS MDM Checkin API URL for a given {@code customerFqdn} and {@code id}.
     *
     * @param customerFqdn
     *            The customers FQDN
     * @param id
     *            A device id
     *
     * @return The iOS MDM Checkin API URL using the given parameters
     */
    public static String generateIosMdmCheckinApiUrl(final String customerFqdn, final Long id) {
        return HTTPS + customerFqdn + IOSMDMCHECKIN_CONTEXT_PART + id;
    }

    /**
     * Generate the SCEP API URL for a given {@code customerFqdn} and {@code id}.
     *
     * @param customerFqdn
     *            The customers FQDN
     * @param id
     *            A device id
     *
     * @return The SCEP API URL using the given parameters
     */
    public static String generateScepUrl(final String customerFqdn, final Long id) {
        return HTTPS + customerFqdn + SCEP_CONTEXT_PART + id;
    }

    /**
     * Generate a Dalvavio Mobile Control bootstrap profile (iOS only) for MDM enrollment.
     *
     * @param customerFqdn
     *            The customers FQDN
     * @param id
     *            A device id
     * @param apnsTopic
     *            The APNS topic
     * @param scepChallenge
     *            The SCEP challenge
     * @param serverCertificate
     *            The customer root certificate, Base64 encoded
     * @param webserverCertificate
     *            The website CA certificate, Base64 encoded (optional, can be null or empty string)
     *
     * @return Returns the mdm bootstrap profile as plain string
     *
     * @throws IOException
     *             When writing the MobileConfig XML fails
     */
    public static String generateIosMdmBootstrapProfile(final String customerFqdn, final Long id,
            final String apnsTopic,
            final String scepChallenge, final String serverCertificate, final String webserverCertificate)
            throws IOException {
        final MobileConfig mobileConfig = new MobileConfig();
        mobileConfig.setPayloadIdentifier("com.mdm");
        mobileConfig.setPayloadDisplayName("Dalvavio Mobile Control");
        mobileConfig.setPayloadDescription(
                "This profile enables your company to manage your mobile device with Dalvavio Mobile Control.");
        mobileConfig.setPayloadOrganization(customerFqdn);
        mobileConfig.setPayloadVersion(1);

        final Scep scepPayload = new Scep();
        scepPayload.setKeyType("RSA");
        scepPayload.setKeySize(2048);
        scepPayload.setKeyUsage(5);
        scepPayload.setChallenge(scepChallenge);
        scepPayload.setUrl(generateScepUrl(customerFqdn, id));
        // The device id in the CN ties the certificate issued through SCEP to this device.
        scepPayload.setSubject("CN=com.apple.mdm.agent." + id + ",OU=Dalvavio Mobile Control,O=Dalvavio Ltd.");

        mobileConfig.setScep(scepPayload);

        final Mdm mdmPayload = new Mdm();
        
        // Grant all access rights (8191)
        mdmPayload.setAccessRights(8191);

        mdmPayload.setCheckInUrl(generateIosMdmCheckinApiUrl(customerFqdn, id));
        mdmPayload.setServerUrl(generateIosMdmApiUrl(customerFqdn, id));
        mdmPayload.setTopic(apnsTopic);
        // The MDM payload names the SCEP payload as its identity, so the device authenticates to
        // the MDM server with the certificate obtained through SCEP. The SCEP payload must
        // therefore be built first.
        mdmPayload.setIdentityCertificateUuid(scepPayload.getPayloadUUID());
        mdmPayload.setCheckOutWhenRemoved(true);
        mdmPayload.setSignMessage(true);

        mobileConfig.setMdm(mdmPayload);

        // Labels always come from the US locale, whatever the user's locale is.
        final MessageUtils mu = new MessageUtils(Locale.US);

        final RootCertificate rootCertificate = new RootCertificate();
        // The customer root certificate is always added, even when serverCertificate is null or
        // empty; only the web server certificate is optional.
        rootCertificate.setPayloadContent(serverCertificate);
        rootCertificate.setConfigName(mu.getLocalizedMessage("general_rootCertificate"));
        rootCertificate.setDescription("");
        rootCertificate.setDetails("");
        rootCertificate.setPayloadCertificateFileName("customerca");

        mobileConfig.addRootCertificate(rootCertificate);

        // Skipped when null or empty, which leaves the customer root certificate as the only root
        // certificate payload.
        if ((webserverCertificate != null) && !webserverCertificate.isEmpty()) {
            final RootCertificate wsRootCertificate = new RootCertificate();
            wsRootCertificate.setPayloadContent(webserverCertificate);
            wsRootCertificate.setConfigName(mu.getLocalizedMessage("general_rootCertificate"));
            wsRootCertificate.setDescription("");
            wsRootCertificate.setDetails("");
            wsRootCertificate.setPayloadCertificateFileName("websitessl");

            mobileConfig.addRootCertificate(wsRootCertificate);
        }

        return mobileConfig.toPlist();
    }

}
