package com.dalvavio.mobilecontrol.server.ldap;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.jboss.logging.Logger;

public class LdapLookupService {

	private static final Logger logger = Logger.getLogger(LdapLookupService.class);
	
	
	private static final String LDAP = "ldap://";
	
	private static final String LDAPS = "ldaps://";
	
	private static final String COMMON_NAME = "CN";

	private static final String DISTINGUISHED_NAME = "DN";
	
	private static final String SAMACCOUNTNAME = "sAMAccountName";
	
	private static final String OBJECT_GUID = "objectGUID";

	private static final String OBJECT_GUID_2 = "GUID";
	
	private static final String OBJECT_GUID_3 = "entryUUID";
	
	private static final String OBJECT_GUID_4 = "dominounid";
	
	private static final String OBJECT_GUID_5 = "orclGuid";
	
	private static final String OBJECT_GUID_6 = "ibm-entryUuid";
	
	private static final String TOKEN_GROUPS = "tokenGroups";
	
	private static final String MEMBEROF = "memberOf";
	
	private static final String GROUPMEMBERSHIP = "groupMembership";
	
	private static final String OBJECT_GUID_7 = "nsUniqueId";
	
	static final String MANDATORY_PREFIX = "ATTR_MANDATORY_";
	
	static final String OPTIONAL_PREFIX = "ATTR_OPTIONAL_";
	
	private LdapContext ctx;
	
	private LdapServerConfig config;
	
	public LdapLookupService() {}
	
	public LdapContext connect(LdapServerConfig config, KeyStore sslKeyStore, String sslKeyStorePwd, KeyStore sslTrustStore) throws LdapLookupException, NamingException {
		this.config = config;
		
		try {
			ctx = connect(config.getPrimaryUrl(), config.getLookupUser(), config.getLookupPassword(), sslKeyStore, sslKeyStorePwd, sslTrustStore);
			return ctx;
		} catch (NamingException e) {
			// connection failed to server config, reason e
			// try backup url
			//we do not want to try the backup url when the bind is refused
			if (e instanceof AuthenticationException) {
				throw e;
			}
			
			logger.warn("could not connect to ldap on primary url for ldap=\"" + config + "\"", e);
			
			if (config.getBackupUrl() == null || config.getBackupUrl().isEmpty() || LDAP.equalsIgnoreCase(config.getBackupUrl()) || LDAPS.equalsIgnoreCase(config.getBackupUrl())) {
				// no backup url in config
				throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + e.getMessage());
			}
			
			logger.info("trying backup url instead");
			
			try {
				ctx = connect(config.getBackupUrl(), config.getLookupUser(), config.getLookupPassword(), sslKeyStore, sslKeyStorePwd, sslTrustStore);
				
				return ctx;
			} catch (NamingException ne) {
				logger.warn("could not connect to ldap on backup url for ldap=\"" + config + "\"", ne);
				
				throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + ne.getMessage());
			}
		}
	}
	
	private LdapContext connect(String url, String username, String password, KeyStore sslKeyStore, String sslKeyStorePwd, KeyStore sslTrustStore) throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		
		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);
		
		env.put(Context.PROVIDER_URL, url);
		env.put("java.naming.ldap.attributes.binary", OBJECT_GUID + " " + OBJECT_GUID_2 + " " + TOKEN_GROUPS);
		
		if (url.startsWith("ldaps")) {
			// enable SSL support
			env.put("java.naming.ldap.factory.socket", LdapSSLSocketFactory.class.getName());
			
			LdapSSLSocketFactory.setSslKeyStores(sslKeyStore, sslKeyStorePwd, sslTrustStore);
		}
		
		return new InitialLdapContext(env, null);
	}
	
	public void close() throws LdapLookupException {
		try {
			if (ctx != null) {
				ctx.close();
			}
		} catch (NamingException e) {
			throw new LdapLookupException("could not close connection", e);
		}
	}
	
	private LdapLookupResult createResultFromProps(SearchResult searchResult) throws NamingException {
		LdapLookupResult result = new LdapLookupResult();
		
		result.setDistinguishedName(searchResult.getNameInNamespace());
		
		NamingEnumeration<? extends Attribute> props = searchResult.getAttributes().getAll();
		
		while (props.hasMoreElements()) {
			Attribute prop = props.next();
			
			if (config.getAlternativeGUID() == null || config.getAlternativeGUID().length() == 0) {
				// no alternative guid
				if (prop.getID().equalsIgnoreCase(OBJECT_GUID) || prop.getID().equalsIgnoreCase(OBJECT_GUID_2)) {
					// use binary guid
					byte[] binaryGuid = (byte[]) prop.get();
					
					String guidString = convertGuidToString(binaryGuid);
					
					result.setGuid(guidString);
				} else if (prop.getID().equalsIgnoreCase(OBJECT_GUID_3) || prop.getID().equalsIgnoreCase(OBJECT_GUID_4) || prop.getID().equalsIgnoreCase(OBJECT_GUID_5) || prop.getID().equalsIgnoreCase(OBJECT_GUID_6) || prop.getID().equalsIgnoreCase(OBJECT_GUID_7)) {
					// use string guid
					result.setGuid((String) prop.get());
				}
			} else {
				// use alternative guid
				result.setFieldGuid(config.getAlternativeGUID());
				
				if (prop.getID().equalsIgnoreCase(config.getAlternativeGUID())) {
					result.setGuid((String) prop.get());
				}
			}
			
			if (prop.getID().equalsIgnoreCase(COMMON_NAME)) {
				result.setCommonName((String) prop.get());
			}
			
			if (prop.getID().equalsIgnoreCase(MEMBEROF)) {
				for (int i = 0; i < prop.size(); i++) {
					result.addMemberOfGroups((String) prop.get(i));
				}
			} else if (prop.getID().equalsIgnoreCase(TOKEN_GROUPS)) {
				for (int i = 0; i < prop.size(); i++) {
					String sid = binarySidToStringSid((byte[]) prop.get(i));
					
					String grpDn = getGroupDNBySid(sid);
					
					if (grpDn != null) {
						result.addMemberOfGroups(grpDn);
					}										
				}
			} else if (prop.getID().equalsIgnoreCase(GROUPMEMBERSHIP)) {
				for (int i = 0; i < prop.size(); i++) {
					result.addMemberOfGroups((String) prop.get(i));
				}
			}
			
			if (config.getFieldEmailAddress() != null && config.getFieldEmailAddress().equals(prop.getID())) {
				result.setEmail((String) prop.get());
			}
			if (config.getFieldUsername()!= null && config.getFieldUsername().equals(prop.getID())) {
				result.setUsername((String) prop.get());
			}
			if (config.getFieldFirstName() != null && config.getFieldFirstName().equals(prop.getID())) {
				result.setFirstname((String) prop.get());
			}
			if (config.getFieldLastName() != null && config.getFieldLastName().equals(prop.getID())) {
				result.setLastName((String) prop.get());
			}
		}
		
        String searchFilter = "(&(objectClass=groupOfNames)(member={0}))";

        SearchControls searchControls = new SearchControls();
        searchControls.setReturningAttributes(new String[] {""});
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        try {        	
	        NamingEnumeration<SearchResult> groupResults = ctx.search(config.getLookupSearchBase(), searchFilter, new Object[] { searchResult.getNameInNamespace() }, searchControls);
	        while (groupResults.hasMoreElements()) {
	        	SearchResult groupResult = groupResults.next();
	        	result.addMemberOfGroups(groupResult.getNameInNamespace());
	        }
        } catch (NamingException e) {
        	logger.warn("could not query group memberships", e);
        }

        searchFilter = "(&(objectClass=groupOfUniqueNames)(uniqueMember={0}))";

        searchControls = new SearchControls();
        searchControls.setReturningAttributes(new String[] {""});
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        try {
            NamingEnumeration<SearchResult> groupResults = ctx.search(config.getLookupSearchBase(), searchFilter, new Object[] { searchResult.getNameInNamespace() }, searchControls);
            while (groupResults.hasMoreElements()) {
                SearchResult groupResult = groupResults.next();
                result.addMemberOfGroups(groupResult.getNameInNamespace());
            }
        } catch (NamingException e) {
            logger.warn("could not query group memberships", e);
        }
        
		return result;
	}

	private String getGroupDNBySid (String sid) throws NamingException {
		String groupSearchFilter = "(|(objectSid=" + sid + "))";
		SearchControls groupsSearchCtls = new SearchControls();
		groupsSearchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		groupsSearchCtls.setReturningAttributes(new String[] {COMMON_NAME});
		
		NamingEnumeration<SearchResult> groupResults = ctx.search(config.getLookupSearchBase(), groupSearchFilter, groupsSearchCtls);

		if (groupResults.hasMoreElements()) {
			SearchResult groupResult = groupResults.next();
			groupResults.close();
			return groupResult.getNameInNamespace();
		}

		return null;
	}	
	
	private LdapLookupResult getDetailedByDefaultGuid(String guid) throws LdapLookupException {
		String searchFilter = null;

		try {
			byte[] binaryGuid = convertStringToGuid(guid);

			// use binary guid as search string
			StringBuilder byteGuidBuilder = new StringBuilder();
			
			for (int i = 0; i < binaryGuid.length; i++) {
				byteGuidBuilder.append("\\");
				byteGuidBuilder.append(addLeadingZero(binaryGuid[i] & 0xff));
			}

			String byteGUID = byteGuidBuilder.toString();


			//Lotus Domino
			//"dominounid"

			//Oracle Directory Server Enterprise Edition
			//"orclGuid"  

			//Novell eDirectory
			//"GUID"  

			//IBM Tivoli Directory Server
			//"ibm-entryUuid"

			//Win AD
			//"objectGUID"

			//All other
			//"entryUUID"	
			
			switch (config.getType()) {
			case Domino:
				searchFilter = "(|(dominounid="+ guid + "))";
				break;				
			case eDirectory:
				searchFilter = "(|(GUID="+byteGUID+"))";
				break;
			default:
				searchFilter = "(|(objectGUID="+byteGUID+")" + "(GUID="+byteGUID+")" + "(entryUUID="+guid+")" + "(dominounid="+guid+")" + "(orclGuid="+guid+")" + "(ibm-entryUuid="+guid+")" + ")";				
				break;
			}

			SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			logger.debug("getting results with ldap lookup search base \"" + config.getLookupSearchBase() + "\" and filter \"" + searchFilter + "\" with config=\"" + config + "\"");

			NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, searchControls);

			if (results.hasMoreElements()) {
				SearchResult result = results.next();
				results.close();

				LdapLookupResult tmpResult = createResultFromProps(result);

				// Objekt wurde gefunden. Wir führen jetzt nochmals die Suche auf denn DN durch um alle Felder zu erhalten.
				// Aber nur diejingen die über der Server config konfiguriert worden sind.
				return getDetailedByDN(tmpResult.getDistinguishedName());
			}
		} catch (Exception e) {
			throw new LdapLookupException("could not lookup entry from server=\"" + config + "\" with guid=\"" + guid + "\"", e);
		}

		return null;
	}
	
	public LdapLookupResult getDetailedByGuid(String guid, String guidField) throws LdapLookupException {
		logger.debug("getting ldap details for guid \"" + guid + "\" and guid field \"" + guidField + "\" with config=\"" + config + "\"");
		
		if (guidField == null || guidField.isEmpty()) {
			return getDetailedByDefaultGuid(guid);
		}

		try {
			// filter for guid
			String searchFilter = "(" + guidField + "=" + guid + ")";
			
			SearchControls searchControls = new SearchControls();

			searchControls.setReturningAttributes(new String[] { DISTINGUISHED_NAME, "entryDN" });
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			logger.debug("getting results with ldap lookup search base \"" + config.getLookupSearchBase() + "\" and filter \"" + searchFilter + "\" with config=\"" + config + "\"");

			NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, searchControls);
			
			if (results.hasMoreElements()) {
				SearchResult result = results.next();
				results.close();
				
				LdapLookupResult tmpResult = createResultFromProps(result);
				
				// Objekt wurde gefunden. Wir führen jetzt nochmals die Suche auf denn DN durch um alle Felder zu erhalten.
				// Aber nur diejingen die über der Server config konfiguriert worden sind.
				return getDetailedByDN(tmpResult.getDistinguishedName());
			}
		} catch (Exception e) {
			throw new LdapLookupException("could not lookup entry from server=\"" + config + "\" with guid=\"" + guid + "\" for guidField=\"" + guidField + "\"", e);
		}
		
		return null;
	}
	
	public LdapLookupResult getDetailedByDN(String dn) throws LdapLookupException {
		try {
			String searchFilter = "(objectClass=*)";
			
			SearchControls searchControls = new SearchControls();
			
	        searchControls.setReturningAttributes(createResultAttributes());
	        searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
			
			
			String escapedDn = shortenDn(dn);

			
			
			escapedDn = escapedDn.replaceAll("\\\\", "\\\\\\\\");
			
			escapedDn = escapedDn.replaceAll("\\/", "\\\\\\/");
			
			
			logger.debug("getting result for DN \"" + dn + "\" with escaped DN \"" + escapedDn + "\" with config=\"" + config + "\"");

			NamingEnumeration<SearchResult> results = ctx.search(escapedDn, searchFilter, searchControls);
			
			if (results.hasMoreElements()) {
				SearchResult result = results.next();
				results.close();
				
				LdapLookupResult ret = createResultFromProps(result);
				
				logger.debug("found ldap result=\"" + ret + "\" for dn=\"" + dn + "\" with config=\"" + config + "\"");
				
				return ret;
			}
		} catch (NameNotFoundException e) {
			logger.warn("entry with DN \"" + dn + "\" not found, reason: " + e.getMessage());
			
			return null;
		} catch (NamingException e) {
			logger.warn("could not query entry with DN \"" + dn + "\", reason: " + e.getMessage());
			
			throw new LdapLookupException("could not query entry with DN \"" + dn + "\"", e);
		}
		
		return null;
	}
	
	public LdapLookupResult[] getList(LdapLookupSearchFilter filter) throws LdapLookupException {
		if (filter == null) {
			throw new LdapLookupException("filter must not be null");
		}
		
        String searchFilter = createSearchString(filter);

        SearchControls searchControls = new SearchControls();
        searchControls.setReturningAttributes(null);
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        try {
	        NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, searchControls);
	
	        List<LdapLookupResult> lookupResults = new ArrayList<LdapLookupResult>();
	        
	        while (results.hasMoreElements()) {
	        	SearchResult result = results.next();
	        	
	        	LdapLookupResult tmp = createResultFromProps(result);
	        	
	        	lookupResults.add(getDetailedByDN(tmp.getDistinguishedName()));
	        }
	
	        return lookupResults.toArray(new LdapLookupResult[lookupResults.size()]);
        } catch (NameNotFoundException e) {
	        logger.info("could not find entries of server=\"" + config + "\" with filter=\"" + filter + "\", reason: " + e.getMessage());
	        
	    	return new LdapLookupResult[0];
        } catch (NamingException e) {
        	throw new LdapLookupException("could not lookup entries from server=\"" + config + "\" with filter=\"" + filter + "\"", e);
        }
	}

	public LdapLookupResult getFreeSearchFirst(String searchFilter) throws LdapLookupException {
		
        SearchControls searchControls = new SearchControls();
        searchControls.setReturningAttributes(null);
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        try {
	        NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, searchControls);
	
	        List<LdapLookupResult> lookupResults = new ArrayList<LdapLookupResult>();
	        
	        while (results.hasMoreElements()) {
	        	SearchResult result = results.next();
	        	
	        	LdapLookupResult tmp = createResultFromProps(result);
	        	
	        	lookupResults.add(getDetailedByDN(tmp.getDistinguishedName()));
	        }
	        
	        if(lookupResults.isEmpty()) {
	        	return null;
	        }
	        else
	        {
		        return lookupResults.get(0);	        	
	        }
        } catch (NameNotFoundException e) {
	        logger.info("could not find entries of server=\"" + config + "\" with filter=\"" + searchFilter + "\", reason: " + e.getMessage());
	        
	    	return null;
        } catch (NamingException e) {
        	throw new LdapLookupException("could not lookup entries from server=\"" + config + "\" with filter=\"" + searchFilter + "\"", e);
        }
	}
	
	private String createSearchString(LdapLookupSearchFilter filter) {
		
		if (filter == null) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("(&");
		
		sb.append("(|(objectCategory=person)(objectClass=organizationalPerson)(objectClass=inetOrgPerson))");
		
		if (filter.getCommonName() != null && filter.getCommonName().length() > 0) {
			sb.append("(CN=" + escapeFilterValue(filter.getCommonName()) + ")");
		}
		
		if (filter.getSAMAccountName() != null && filter.getSAMAccountName().length() > 0) {
			sb.append("(sAMAccountName=" + escapeFilterValue(filter.getSAMAccountName()) + ")");
		}
		
		if (filter.getEmailAddress() != null && filter.getEmailAddress().length() > 0) {
			sb.append("(|");
			if (config.getFieldEmailAddress() != null) {
				sb.append("(" + config.getFieldEmailAddress() + "=" + escapeFilterValue(filter.getEmailAddress()) + ")");
			}
			sb.append(")");
		}
		
		if (filter.getFirstName() != null && filter.getFirstName().length() > 0) {
			sb.append("(|");
			if (config.getFieldFirstName() != null) {
				sb.append("(" + config.getFieldFirstName() + "=" + escapeFilterValue(filter.getFirstName()) + ")");
			}
			sb.append(")");
		}
		
		if (filter.getLastName() != null && filter.getLastName().length() > 0) {
			sb.append("(|");
			if (config.getFieldLastName() != null) {
				sb.append("(" + config.getFieldLastName() + "=" + escapeFilterValue(filter.getLastName()) + ")");
			}
			sb.append(")");
		}
		
		if (filter.getUsername() != null && filter.getUsername().length() > 0) {
			sb.append("(|");
			if (config.getFieldUsername() != null) {
				sb.append("(" + config.getFieldUsername() + "=" + escapeFilterValue(filter.getUsername()) + ")");
			}
			sb.append(")");
		}
		
		sb.append(")");
		
		return sb.toString();
	}
	
	private String escapeFilterValue(String filter) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < filter.length(); i++) {
			char curChar = filter.charAt(i);
			
			// escape filter syntax characters, wildcards stay usable
			switch (curChar) {
			case '\\':
				sb.append("\\5c");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;

			default:
				sb.append(curChar);
				break;
			}
		}
		
		return sb.toString();
	}
	
	private String[] createResultAttributes() {
		List<String> attribs = new ArrayList<String>();
		
		attribs.add(OBJECT_GUID);
		attribs.add(OBJECT_GUID_2);
		attribs.add(OBJECT_GUID_3);
		attribs.add(OBJECT_GUID_4);
		attribs.add(OBJECT_GUID_5);
		attribs.add(OBJECT_GUID_6);
		attribs.add(OBJECT_GUID_7);
		attribs.add(COMMON_NAME);
		attribs.add(DISTINGUISHED_NAME);
		attribs.add(SAMACCOUNTNAME);
		attribs.add(MEMBEROF);
		attribs.add(TOKEN_GROUPS);
		attribs.add(GROUPMEMBERSHIP);
		if (config.getFieldEmailAddress() != null) {
			attribs.add(config.getFieldEmailAddress());
		}
		if (config.getFieldUsername() != null) {
			attribs.add(config.getFieldUsername());
		}
		if (config.getFieldFirstName() != null) {
			attribs.add(config.getFieldFirstName());
		}
		if (config.getFieldLastName() != null) {
			attribs.add(config.getFieldLastName());
		}
		
		return attribs.toArray(new String[attribs.size()]);
	}
	
    public static String convertGuidToString(byte[] guid){
        StringBuilder strGUID = new StringBuilder();
        
        strGUID.append("{");
        
        strGUID.append(addLeadingZero(guid[3] & 0xFF));
        strGUID.append(addLeadingZero(guid[2] & 0xFF));
        strGUID.append(addLeadingZero(guid[1] & 0xFF));
        strGUID.append(addLeadingZero(guid[0] & 0xFF));
        strGUID.append("-"); 
        strGUID.append(addLeadingZero(guid[5] & 0xFF));
        strGUID.append(addLeadingZero(guid[4] & 0xFF));
        strGUID.append("-"); 
        strGUID.append(addLeadingZero(guid[7] & 0xFF));
        strGUID.append(addLeadingZero(guid[6] & 0xFF));
        strGUID.append("-");
        strGUID.append(addLeadingZero(guid[8] & 0xFF));
        strGUID.append(addLeadingZero(guid[9] & 0xFF));
        strGUID.append("-");
        strGUID.append(addLeadingZero(guid[10] & 0xFF));
        strGUID.append(addLeadingZero(guid[11] & 0xFF));
        strGUID.append(addLeadingZero(guid[12] & 0xFF));
        strGUID.append(addLeadingZero(guid[13] & 0xFF));
        strGUID.append(addLeadingZero(guid[14] & 0xFF));
        strGUID.append(addLeadingZero(guid[15] & 0xFF));
        
        strGUID.append("}");
        
        return strGUID.toString();
    }
    
    private String binarySidToStringSid(byte[] sid) {
        long version;
        long authority;
        long count;
        
        StringBuilder strSIDBuilder = new StringBuilder(); 
        
        strSIDBuilder.append("S");

        version = sid[0];
        strSIDBuilder.append("-");
        strSIDBuilder.append(Long.toString(version));

        authority = sid[4];
        
        for (int i = 0; i < 4; i++) {
            authority <<= 8;
            authority += sid[4+i] & 0xFF;
        }
        
        strSIDBuilder.append("-");
        strSIDBuilder.append(Long.toString(authority));

        count = sid[2];
        count <<= 8;
        count += sid[1] & 0xFF;
        
        for (int j = 0; j < count; j++) {
            long rid = sid[11+j*4] & 0xFF;
            
            for (int k = 1; k < 4; k++) {
                rid <<= 8;
                rid += sid[11-k+j*4] & 0xFF;
            }
            
            strSIDBuilder.append("-");
            strSIDBuilder.append(Long.toString(rid));
        }
        
        return strSIDBuilder.toString();
    }
    
    private static String addLeadingZero(int k) {
		return (k <= 0xF) ? "0" + Integer.toHexString(k) : Integer.toHexString(k);
	}
    
    public static byte[] convertStringToGuid(String input) throws Exception {
		try {
			byte[] ret = new byte[16];

			String string = input;

			//remove {
			string = string.replaceAll("\\{", "");

			//remove }
			string = string.replaceAll("\\}", "");

			//remove all dashes if there are any
			string = string.replaceAll("-", "");

			ret[3] = (byte) Integer.parseInt(string.substring(0, 2), 16);
			ret[2] = (byte) Integer.parseInt(string.substring(2, 4), 16);
			ret[1] = (byte) Integer.parseInt(string.substring(4, 6), 16);
			ret[0] = (byte) Integer.parseInt(string.substring(6, 8), 16);

			ret[5] = (byte) Integer.parseInt(string.substring(8, 10), 16);
			ret[4] = (byte) Integer.parseInt(string.substring(10, 12), 16);

			ret[7] = (byte) Integer.parseInt(string.substring(12, 14), 16);
			ret[6] = (byte) Integer.parseInt(string.substring(14, 16), 16);

			ret[8] = (byte) Integer.parseInt(string.substring(16, 18), 16);
			ret[9] = (byte) Integer.parseInt(string.substring(18, 20), 16);

			ret[10] = (byte) Integer.parseInt(string.substring(20, 22), 16);
			ret[11] = (byte) Integer.parseInt(string.substring(22, 24), 16);
			ret[12] = (byte) Integer.parseInt(string.substring(24, 26), 16);
			ret[13] = (byte) Integer.parseInt(string.substring(26, 28), 16);
			ret[14] = (byte) Integer.parseInt(string.substring(28, 30), 16);
			ret[15] = (byte) Integer.parseInt(string.substring(30, 32), 16);

			return ret;
		}
		catch (Exception e) {
			throw new Exception("could not convert string \"" + input + "\" to binary guid", e);
		}
	}
	
	private String shortenDn(String dn) throws LdapLookupException {
		
		

    	String ldapUrl = null;
    	
    	try {    		
    		Object obj = ctx.getEnvironment().get(Context.PROVIDER_URL);
    		
    		if (obj == null || !(obj instanceof String)) {
    			throw new LdapLookupException("could not get ldap context url");
    		}
    		
    		ldapUrl = (String) obj;
    	} catch (NamingException e) {
    		throw new LdapLookupException("could not get ldap context url", e);
    	}
		
		String shortendedDn = dn;
		
		int pos = ldapUrl.lastIndexOf("/");
		
		if (pos != -1) {
			ldapUrl = ldapUrl.substring(pos+1);
		}	
		
		shortendedDn = shortendedDn.replace(ldapUrl, "");
		
		if (shortendedDn.endsWith(",")) {
			shortendedDn = shortendedDn.substring(0, shortendedDn.length()-1);
		}
		
		return shortendedDn;
	}

	public boolean authenticateUser(LdapServerConfig config, String username, char[] password, KeyStore sslKeyStore, String sslKeyStorePwd, KeyStore sslTrustStore) throws LdapLookupException {
		
		if (password == null || password.length == 0) {
			// a simple bind without password is an unauthenticated bind and proves nothing
			return false;
		}
		
		String passwordString = String.valueOf(password);

		try {
			
			LdapContext ctx = connect(config.getPrimaryUrl(), username, passwordString, sslKeyStore, sslKeyStorePwd, sslTrustStore);
			
			passwordString = null;
			
			ctx.close();
			
		} catch (NamingException e) {
			
			if (e instanceof AuthenticationException) {
				
				passwordString = null;
				
				return false;
			}
			
			// Connection failed to the primary ldap server -> Auth failed (e)
			// Let's try the backup url.
			
			logger.warn("could not connect to ldap on primary url for ldap=\"" + config + "\"", e);
			
			if (config.getBackupUrl() == null || config.getBackupUrl().isEmpty() || LDAP.equalsIgnoreCase(config.getBackupUrl()) || LDAPS.equalsIgnoreCase(config.getBackupUrl())) {
				// no backup url in config
				
				passwordString = null;
				
				throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + e.getMessage());
			}
			
			logger.info("trying backup url instead");
			
			try {
				
				LdapContext ctx = connect(config.getBackupUrl(), username, passwordString, sslKeyStore, sslKeyStorePwd, sslTrustStore);
				
				passwordString = null;
				
				ctx.close();
				
			} catch (NamingException ne) {
				logger.warn("could not connect to ldap on backup url for ldap=\"" + config + "\"", ne);
				
				if (ne instanceof AuthenticationException) {
					
					passwordString = null;
					
					return false;
				}					
				
				// Connection failed to both servers. -> (ne)
				passwordString = null;
				
				throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + ne.getMessage());
			}
			
		}			
		
		passwordString = null;
		
		return true;
	}
}
