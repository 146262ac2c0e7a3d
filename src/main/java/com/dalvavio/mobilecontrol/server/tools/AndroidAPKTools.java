/*
 * Extracts an Android app's package name from an APK supplied as a stream. getAppIdentifier drives
 * the flow: readAPK clears the manifest field, readJarStream walks the archive as a JAR until it
 * meets AndroidManifest.xml, and readAndroidManifestStream copies that entry's bytes into the
 * field. getAppIdentifier then asks AndroidManifestDecoder for the package attribute of the
 * manifest element and returns its first value. The manifest field carries the bytes between these
 * calls, so an instance holds the bytes of the last APK it read.
 */
package com.dalvavio.mobilecontrol.server.tools;

import com.dalvavio.mobilecontrol.server.exception.APKParseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * Class to retrieve informations for an apk file.
 */
public class AndroidAPKTools {

	private static final org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(AndroidAPKTools.class);
	/**
	 * Raw bytes of the most recently read manifest entry; null until a read finds one, and reset
	 * to null at the start of each read.
	 */
	private byte[] manifest = null;
	
	public AndroidAPKTools() {}
	
	/**
	 * Fills the manifest field from the stream; the field is null when no manifest entry is found.
	 */
	private void readAPK(InputStream inputStream) throws APKParseException {
		logger.debug("readAPK()");
		// Clearing first means an APK without a manifest entry leaves null here rather than the
		// previous APK's bytes, which getAppIdentifier reports as a missing manifest.
		manifest = null;
		readJarStream(inputStream);
	}
	
	
	private void readJarStream(InputStream inputStream) throws APKParseException {
		logger.debug("readJarStream()");
		
		JarInputStream jarinputstream = null;
		JarEntry jarentry = null;
		
        try {
        	jarinputstream = new JarInputStream(inputStream);
        } catch (Exception ex) {
        	// The JarInputStream constructor already reads ahead to look for a JAR manifest, so a
        	// stream that is not a readable archive can fail here.
        	throw new APKParseException("Cannot open APK file via JarInputStream ", ex);
        }
		
		try {
			
	        jarentry = jarinputstream.getNextJarEntry();
	        
            while(jarentry != null) {
            	String entryName = jarentry.getName();
            	
            	// The name is compared, ignoring case, with the bare root entry name only, so a
            	// manifest stored in a subdirectory does not match.
            	if (entryName.equalsIgnoreCase("AndroidManifest.xml")) {
            		// Reading from the JarInputStream yields only the current entry's data, so the
            		// copy stops at the end of this entry.
            		readAndroidManifestStream(jarinputstream);
            		// Only the first matching entry is read; later entries are never visited.
            		break;
            	} else {
            		jarinputstream.closeEntry();
            	}
            	
            	jarentry = jarinputstream.getNextJarEntry();
            }
            
	    } catch (SecurityException se){
	    	throw new APKParseException("Cannot read Android Manifest from APK file ", se);
	    } catch (IOException ioe){
	    	throw new APKParseException("Cannot read Android Manifest from APK file ", ioe);
	    } finally {
			// Closing the JarInputStream also closes the caller's stream; closeQuietly ignores
			// errors on close and accepts null.
			IOUtils.closeQuietly(jarinputstream);
	    }
	}
	
	
	private void readAndroidManifestStream(InputStream inputstream) throws APKParseException {
		logger.debug("readAndroidManifestStream()");
		
		BufferedInputStream is = null;
		
		try {
			is = new BufferedInputStream(inputstream);
			manifest = IOUtils.toByteArray(is);
		}
		catch (IOException e) {
			throw new APKParseException("Cannot read manifest from APK file", e);
		}
	}
	
	
	public String getAppIdentifier(InputStream inputStream) throws APKParseException {
		logger.debug("getAppIdentifier()");
		
		String appIdentifier = null;
		
		try {
			this.readAPK(inputStream);
		} catch (APKParseException e) {
			throw new APKParseException("APK could not be read", e);
		}
		
		if (manifest != null) {
			// Only the first returned value is used; a null or empty list is reported as a missing
			// package name.
			List<String> packageName = AndroidManifestDecoder.getXMLData(manifest, "manifest", "package", false);
			if (packageName != null && !packageName.isEmpty()) {			
				appIdentifier = packageName.get(0);
			} else {
				throw new APKParseException("Packagename not found in manifest file");
			}
		} else {
			throw new APKParseException("Manifest not found in apk file");
		}
		
		return appIdentifier;
	}
}
