/*
 * Startup singleton bean that, once constructed, finds the path of the resources_adminui file
 * handler in the server's standalone-ha.xml and indexes every file under that directory. init
 * locates the configuration file in the directory named by jboss.server.config.dir, reads the
 * handler's path attribute with XPath, turns it into a local file path and calls crawl, which
 * fills folders recursively. Lookups then go through getResourcePath by folder name and file name,
 * and getResourceAsBytes reads the file it names. If init fails at any step, the error is logged
 * and folders may stay null, so later lookups fail.
 */
package com.dalvavio.mobilecontrol.server.tools;

import com.dalvavio.mobilecontrol.server.exception.ResourceNotFoundException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.w3c.dom.Document;

/**
 * Crawls the MCS Common Resource directory to maintain list of certain file 
 * resources in a Map so that they can be accessed efficiently.
 *
 */
@Singleton
@Startup
@Interceptors({DebugMethodCallInterceptor.class})
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class CommonResourceProvider implements Serializable {
    
	private static final long serialVersionUID = -5212031630324387165L;
    
    private static final String JBOSS_SERVER_CONFIG_DIR = "jboss.server.config.dir";
    private static final String JBOSS_HOME_DIR = "jboss.home.dir";
    private static final String JBOSS_HOME_DIR_PLACEHOLDER = "${jboss.home.dir}";
    private static final String RESOURCE_ATTRIBUTE_XPATH = "//handlers/file[@name='resources_adminui']/@path";
    private static final String WILDFLY_CONFIGURATION_FILE = "standalone-ha.xml";
    private static final String CONFIG_PATH_SEPARATOR = "/";
    
    @Inject
    private Logger logger;
    
    // Maps a directory's simple name to a map of file name to absolute path. Keys are simple
    // names, not paths, so two directories with the same name anywhere in the tree share one inner
    // map, and a later file with the same name replaces the earlier path.
    private Map<String, Map<String, String>> folders;
    
    @PostConstruct
    public void init() {
        try {
            // search for the WildFly configuration file in the configuration directory
            File folder = new File (System.getProperty(JBOSS_SERVER_CONFIG_DIR));
            // Only a regular file named standalone-ha.xml, in any letter case, passes the filter;
            // subdirectories are not searched.
            File[] fileList = folder.listFiles (new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        return false;
                    } else if (file.getName().equalsIgnoreCase(WILDFLY_CONFIGURATION_FILE)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            
            // listFiles returns null when the directory does not exist or cannot be read; in both
            // cases init returns before folders is assigned.
            if (null == fileList || fileList.length < 1) {
                logger.error("common resources folder is missing");
                return;
            }

            // parse the xml file
            XPathFactory f = XPathFactory.newInstance();
            XPathExpression expr = f.newXPath().compile(RESOURCE_ATTRIBUTE_XPATH);

            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            domFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            
            // If more than one file matched, for example names differing only in case, the first
            // in listFiles order is used, and that order is not defined by the platform.
            Document doc = builder.parse (fileList[0]);
            doc.getDocumentElement().normalize();
            
            // evaluate xpath expression: path of the resources_adminui file handler
            String result = (String) expr.evaluate (doc, XPathConstants.STRING);
            
            // set resource directory according to given file system format
            result = result.replace(CONFIG_PATH_SEPARATOR, File.separator);
            // Example: a path of ${jboss.home.dir}/standalone/data with jboss.home.dir set to
            // /opt/server becomes /opt/server/standalone/data; on Windows the slashes become
            // backslashes first, and the placeholder still matches because it contains no slash.
            result = result.replace(JBOSS_HOME_DIR_PLACEHOLDER, System.getProperty (JBOSS_HOME_DIR));
            
            // recursively crawl the folder
            folder = new File (result);
            // A fresh concurrent map is assigned only after the configuration was found and
            // parsed, so each successful init starts from an empty index.
            folders = new ConcurrentHashMap<>();
            crawl (folder);
            
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.debug(e);
        }        
    }
    
    // Depth-first walk: each subdirectory recurses, and each regular file is filed under the
    // simple name of the directory that directly holds it. Example: root/icons/a.png and
    // root/x/icons/b.png both land under key icons. A directory that cannot be listed is logged
    // and skipped while its siblings are still walked.
    private void crawl (File resourceFolder) {
        File[] files = resourceFolder.listFiles();
        
        if (files == null) {
            logger.error ("failed to crawl " + resourceFolder);
            return;
        }
        
        for (File child : files) {
            if (child.isDirectory()) {
                crawl (child);
            } else if (child.isFile()) {
                // The inner map is created lazily, so a directory holding only subdirectories gets
                // no entry of its own.
                Map<String, String> folderResources = folders.get (resourceFolder.getName());
                        
                // create a map to put into the folder map
                if (folderResources == null) {
                    folderResources = new ConcurrentHashMap<>();
                    folders.put (resourceFolder.getName(), folderResources);
                }
                
                // put into the folder map
                folderResources.put (child.getName (), child.getAbsolutePath());
            }
        }
    }
    
    public String getResourcePath (String folder, String name) throws ResourceNotFoundException {
    	try {
            // A missing folder, or a null folders map, makes this throw NullPointerException,
            // turned into ResourceNotFoundException; a known folder with an unknown name returns
            // null instead of throwing.
            return folders.get(folder).get(name);
    	} catch (NullPointerException e) {
            throw new ResourceNotFoundException("resource " + folder + "-" + name + " not found", e);
    	}
    }
    
    // Never throws: on any failure it logs and returns a one-element array holding zero, the same
    // value as the content of a one-byte file holding zero.
    public byte[] getResourceAsBytes (String folder, String name) {
        InputStream is = null;
        
        try {
            // An unknown folder throws ResourceNotFoundException, caught by the general handler;
            // an unknown name in a known folder gives a null path, and new File(null) throws the
            // NullPointerException handled below.
            File file = new File(getResourcePath(folder, name));
            is = new FileInputStream(file);
            return IOUtils.toByteArray(is);
        } catch (NullPointerException e) {
            logger.error("failed to create byte array of resource, returning byte[]{0x00}: "
                    + "resource " + folder + "-" + name + " not found");
            logger.debug(e);
            
            // return a single zero byte
            return new byte[1];
        } catch (Exception e) {
            logger.error("failed to create byte array of resource, returning byte[]{0x00}:" +
                                                      e.getMessage());
            logger.debug(e);
            
            // return a single zero byte
            return new byte[1];
        } finally {
            // Runs on every path, including the early returns; is is still null when the file
            // could not be opened, which closeQuietly accepts.
            IOUtils.closeQuietly(is);
        }
    }
}
