/*
 * Migrates the MDM database: it reads driver, URL and credentials from a properties file, opens
 * one JDBC connection with auto-commit off, and runs the private-key encryption migration on it.
 * The work is committed only if the migration returns normally; otherwise it is rolled back. Each
 * failing stage ends the process with its own exit code.
 */
package com.dalvavio.migrationtool35;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * migrates the MDM database
 */
public class Main {

	/**
	 * Relative path, so it is resolved against the working directory the tool is started from.
	 */
	private static final String PROPERTIES_FILE = "mdm.properties";
	private static final String KEY_DATABASE_URL = "url";
	private static final String KEY_DRIVER_CLASS = "driver";
	private static final String KEY_DATABASE_USERNAME = "MDM_DB_USER";
	private static final String KEY_DATABASE_PASSWORD = "MDM_DB_PASS";
	private static final String DRIVER_CLASS_AUTO="auto";
	private static final String DRIVER_CLASS_MYSQL="com.mysql.jdbc.Driver";
	private static final String DRIVER_CLASS_MYSQL_IDENTIFIER="mysql";
	private static final String DRIVER_CLASS_MSSQL = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	
	private static final int ERROR_CODE_NO_ERROR = 0;
	private static final int ERROR_CODE_CONFIG_FAILED = -1;
	private static final int ERROR_CODE_CONNECTION_FAILED = -2;
	private static final int ERROR_CODE_MIGRATION_FAILED = -3;
	
	
	
	public static void main(String[] args) {
		//read programm config
		String className = "";
		// Empty defaults; getProperty also yields an empty string for any missing key.
		String databaseUrl = "";
		String username = "";
		String password = "";
		
		System.out.println("read config");
		{
			InputStream in = null;
			try {
				in = new FileInputStream(PROPERTIES_FILE);
				//load properties
				Properties props = new Properties();
				props.load(in);
				//parse properties
				className = props.getProperty(KEY_DRIVER_CLASS,"");
				databaseUrl = props.getProperty(KEY_DATABASE_URL,"");
				username = props.getProperty(KEY_DATABASE_USERNAME,"");
				password = props.getProperty(KEY_DATABASE_PASSWORD,"");
				//resolve auto driver
				if(className.toLowerCase().equals(DRIVER_CLASS_AUTO)){
					if(databaseUrl.toLowerCase().contains(DRIVER_CLASS_MYSQL_IDENTIFIER)){
						className = DRIVER_CLASS_MYSQL;
					}else{
						className = DRIVER_CLASS_MSSQL;
					}
				}
				
			} catch (Exception e) {
				System.err.println("could not read config file");
				e.printStackTrace();
				// Exiting here keeps the connection step from running with empty settings.
				System.exit(ERROR_CODE_CONFIG_FAILED);
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		System.out.println("start migration");
		
		//open database Connection 
		Connection databaseCon = null;
		try {
			try {
				// Loading the driver class lets it register with DriverManager before the
				// connection is requested.
				Class.forName(className);
				databaseCon = DriverManager.getConnection(databaseUrl, username, password);
				// Turning auto-commit off makes every migration statement part of one transaction.
				databaseCon.setAutoCommit(false);
			} catch (Exception e) {
				System.err.println("failed to connect to db");
				e.printStackTrace();
				// System.exit does not return, so the migration never runs with a null connection.
				System.exit(ERROR_CODE_CONNECTION_FAILED);
			}
			
			//migrate database
			try {
				X509RootCertPrivateKeyEncryptionMigrationTool migrator = new X509RootCertPrivateKeyEncryptionMigrationTool(databaseCon);
				migrator.doMigrate();
				
				//close transaction
				databaseCon.commit();
				System.out.println("migration finished");
				
			} catch (Exception e) {
				System.err.println("failed to migrate database");
				e.printStackTrace();
				try {
					// Undoes every statement the migrator ran, including rows it inserted into
					// mdm_system.
					databaseCon.rollback();
				} catch (Exception e1) {
					System.err.println("could not rollback transaction");
					e1.printStackTrace();
				}
				System.exit(ERROR_CODE_MIGRATION_FAILED);
			}
			
		} finally {
			//close db connection
			if(databaseCon!=null){
				try {
					// Runs only on the success path; System.exit on a failure ends the JVM without
					// running finally blocks.
					databaseCon.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		//done exit successful
		System.exit(ERROR_CODE_NO_ERROR);
	}

}
