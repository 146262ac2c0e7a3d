package com.dalvavio.migrationtool35;

import com.dalvavio.tools.aes.AES;
import com.dalvavio.tools.base64.Base64Coder;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

/**
 * AES encrypts the X509 root certificate private keys stored in the customer properties
 */
public class X509RootCertPrivateKeyEncryptionMigrationTool {

	private static final String PROPERTY_LICENSEID = "config.core.LicenseId";
	private static final String PROPERTY_INIT_TIMESTAMP = "config.core.InitTimestamp";
	private static final String PROPERTY_X509_ROOT_CERT_PRIVATE_KEY = "X509_ROOT_CERT_PRIVATE_KEY";
	
	private static final String STATEMENT_SELECT_CUSTOMER_PROPERTY = "SELECT customerid, propertykey, value FROM customerproperty WHERE propertykey=?";
	private static final String STATEMENT_SELECT_SYSTEM_PROPERTY = "SELECT paramKey,value FROM mdm_system WHERE paramkey=?";
	private static final String STATEMENT_UPDATE_CUSTOMER_PROPERTY = "UPDATE customerproperty SET Value=? where CustomerID=? AND PropertyKey=?;";
	private static final String STATEMENT_INSERT_SYSTEM_PROPERTY = "INSERT INTO mdm_system (paramkey, value) VALUES (?, ?)";
	
	
	private Connection databaseCon = null;
	
	/**
	 * Set by checkMDMSystemProperty. If its lookup or insert fails, the migration stops before any
	 * key is encrypted.
	 */
	private String tmpLicenseID = null;
	private String tmpInitTimestamp = null;
	
	
	public X509RootCertPrivateKeyEncryptionMigrationTool(Connection databaseCon) {
		super();
		this.databaseCon = databaseCon;
	}
	
	
	
	public void doMigrate() {
		System.out.println("X509RootCertPrivateKeyEncryptionMigrationTool-------------------------");
		//make sure elements in mdm_system exist
		{
			// Must run before encryptCustomerProperty, which builds the AES key from the two
			// values remembered here.
			checkMDMSystemProperty(PROPERTY_INIT_TIMESTAMP);
			checkMDMSystemProperty(PROPERTY_LICENSEID);
		}
		//encrypt X509_ROOT_CERT_PRIVATE_KEY
		{
			encryptCustomerProperty(PROPERTY_X509_ROOT_CERT_PRIVATE_KEY);
		}
	}
	
	/**
	 * Loads the value for paramKey, or creates it if missing. Only the first matching row is used.
	 * For keys other than the two known ones, an existing row is only logged and a missing one is
	 * not created.
	 */
	private void checkMDMSystemProperty(String paramKey){
		ResultSet result = null;
		PreparedStatement stmt = null;
		try {
			//test if element exists
			stmt = databaseCon.prepareStatement(STATEMENT_SELECT_SYSTEM_PROPERTY);
			stmt.setString(1, paramKey);
			result = stmt.executeQuery();
			if(result.next()){
				//element exists
				//remember values 
				if(paramKey.equals(PROPERTY_INIT_TIMESTAMP)){
					tmpInitTimestamp = result.getString(2);
				}else if (paramKey.equals(PROPERTY_LICENSEID)){
					tmpLicenseID = result.getString(2);
				}
				//log action
				System.out.println("find mdm_system property:"+result.getString(1)+" "+result.getString(2));
			}else{
				//element did not exist generate new
				String value = null;
				if(paramKey.equals(PROPERTY_INIT_TIMESTAMP)){
					//set timestamp to current time
					value = String.valueOf(System.currentTimeMillis());
					tmpInitTimestamp = value;
				}else if (paramKey.equals(PROPERTY_LICENSEID)){
					//set uuid
					value = UUID.randomUUID().toString();
					tmpLicenseID = value;
				}else{
					//no known element 
					return;
				}
				//add new system property
				stmt.close();
				stmt = databaseCon.prepareStatement(STATEMENT_INSERT_SYSTEM_PROPERTY);
				stmt.setString(1, paramKey);
				stmt.setString(2, value);
				stmt.execute();
				//log action
				System.out.println("create mdm_system property: "+paramKey+":"+value);
			}
		} catch (Exception e) {
			// Rethrown, so that Main rolls back and no key is encrypted with a value that is not
			// stored.
			System.err.println("could not get content from db");
			e.printStackTrace();
			throw new IllegalStateException("could not check mdm_system property " + paramKey, e);
		} finally {
			if(result!=null){
				try {
					result.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if(stmt!=null){
				try {
					stmt.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void encryptCustomerProperty(String propKey){
		ResultSet result = null;
		PreparedStatement stmt = null;
	
		// One key is derived once and used for every customer row.
		byte[] key = AES.makeKey(tmpInitTimestamp,tmpLicenseID);
		try {
			stmt = databaseCon.prepareStatement(STATEMENT_SELECT_CUSTOMER_PROPERTY);
			stmt.setString(1, propKey);
			result = stmt.executeQuery();
			//for each result encrypt
			while(result.next()){
				
				//get customerID and Value
				byte[] base64decoded = null;
				int customerId = result.getInt(1);
				String propValue = result.getString(3);
				
				//make sure the stored content is not already encrypted
				try {
					base64decoded = Base64Coder.decode(propValue);
					// Values that are already encrypted are skipped, so running the migration
					// again leaves them unchanged.
					if(!AES.isEncrypted(base64decoded)){
						//encrypt content and replace value
						String encryptedAndEncodedKey = AES.encryptAndEncode(base64decoded, key);
						//write encrypted content to db
						PreparedStatement update = databaseCon.prepareStatement(STATEMENT_UPDATE_CUSTOMER_PROPERTY);
						// The stored value is the encoded string returned by AES.encryptAndEncode.
						// The row is matched on customer ID and property key.
						update.setString(1,encryptedAndEncodedKey);
						update.setInt(2,customerId);
						update.setString(3,propKey);
						update.execute();
						update.close();
						//log action
						System.out.println("update "+propKey+" for customerID="+customerId+" was successful");
					}else{
						//customerProperty is already encrypted
						//log action
						System.out.println(propKey+" for customerID="+customerId+" is already aes encrypted");
					}
					
				} catch (IOException e) {
					//content could not be decode via base64
					//log action
					System.err.println("could not decode base64 contont for "+propKey+" in customer "+customerId);
				}
			}
			
		} catch (Exception e) {
			// The error is not rethrown, so Main still commits whatever updates were made before
			// it.
			System.err.println("could not get content from db");
			e.printStackTrace();
		} finally {
			if(result!=null){
				try {
					result.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if(stmt!=null){
				try {
					stmt.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

}
