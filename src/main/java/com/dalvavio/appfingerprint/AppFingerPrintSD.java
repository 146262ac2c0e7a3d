/*
 * Computes a fingerprint of an APK by opening it as a zip archive and hashing two groups of
 * entries into one ordered list of SHA-256 hex digests. The signature block entries are parsed
 * with an X.509 CertificateFactory, and each certificate's encoded form is hashed. The dex entries
 * are hashed as raw bytes. A failure to open, read or parse the archive is rethrown as
 * NameNotFoundException, with the original exception set as its root cause.
 */
package com.dalvavio.appfingerprint;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.naming.NameNotFoundException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Computes the core fingerprint of an Android package (APK): the values that identify the app
 * whatever else its copies hold.
 */
public class AppFingerPrintSD {

    /**
     * Matches only a whole name, because matches() needs the full string to fit:
     * "META-INF/CERT.RSA" matches, but "META-INF/sub/CERT.RSA" does not, since [^/]+ allows no
     * slash.
     */
    private static final String SIGNATURE_BLOCK = "META-INF/[^/]+\\.(RSA|DSA|EC)";
    /**
     * Matches classes.dex, classes2.dex and so on at the archive root only.
     */
    private static final String CODE = "classes[0-9]*\\.dex";

    public AppFingerPrintSD() {
        super();
    }

    /**
     * Returns the SHA-256 hex digests of the APK's signing certificates (from its signature
     * blocks), followed by those of its code (the classes*.dex entries), each group in the order
     * of the entry names.
     *
     * @throws NameNotFoundException if the file is missing or is no readable APK
     */
    public String[] createCoreFingerPrint(String apkPath) throws NameNotFoundException {
        List<String> signatureBlocks = new ArrayList<String>();
        List<String> codeEntries = new ArrayList<String>();
        List<String> fingerPrints = new ArrayList<String>();
        try (ZipFile apk = new ZipFile(apkPath)) {
            for (Enumeration<? extends ZipEntry> entries = apk.entries(); entries.hasMoreElements();) {
                String name = entries.nextElement().getName();
                if (name.matches(SIGNATURE_BLOCK)) {
                    signatureBlocks.add(name);
                } else if (name.matches(CODE)) {
                    codeEntries.add(name);
                }
            }
            // Sorting makes the result independent of the entry order inside the archive. The
            // order is lexical, so classes10.dex comes before classes2.dex.
            Collections.sort(signatureBlocks);
            Collections.sort(codeEntries);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (String name : signatureBlocks) {
                try (InputStream in = apk.getInputStream(apk.getEntry(name))) {
                    // One signature block may hold a whole certificate chain, so a single entry
                    // can add several digests.
                    for (Certificate certificate : certificateFactory.generateCertificates(in)) {
                        fingerPrints.add(DigestUtils.sha256Hex(certificate.getEncoded()));
                    }
                }
            }
            for (String name : codeEntries) {
                try (InputStream in = apk.getInputStream(apk.getEntry(name))) {
                    fingerPrints.add(DigestUtils.sha256Hex(in));
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            NameNotFoundException notFound = new NameNotFoundException("could not read APK " + apkPath);
            notFound.setRootCause(e);
            throw notFound;
        }
        return fingerPrints.toArray(new String[fingerPrints.size()]);
    }
}
