/*
 * Reads database settings from mdm.properties in the working directory, opens a JDBC connection
 * with auto-commit off and runs CmdBundleMigration inside one transaction. The work is committed
 * only if doMigrate finishes and is rolled back otherwise. Each outcome maps to its own process
 * exit code, and configurations whose driver is not the MySQL one end with code 0 before any
 * connection is made.
 */
package com.dalvavio.cmdbundlemigration;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class Main {
	private static final String PROPERTIES_FILE = "mdm.properties";
	
	private static final String KEY_DATABASE_URL = "url";
	private static final String KEY_DRIVER_CLASS = "driver";
	private static final String KEY_DATABASE_USERNAME = "MDM_DB_USER";
	private static final String KEY_DATABASE_PASSWORD = "MDM_DB_PASS";
	
	private static final String DRIVER_CLASS_AUTO = "auto";
	private static final String DRIVER_CLASS_MYSQL = "com.mysql.jdbc.Driver";
	private static final String DRIVER_CLASS_MYSQL_IDENTIFIER = "mysql";
	private static final String DRIVER_CLASS_MSSQL = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	
	
	
	
	/**
	 * Zero means success or a skipped run; each negative code names the stage that failed.
	 */
	private static final int ERROR_CODE_NO_ERROR = 0;
	private static final int ERROR_CODE_CONFIG_FAILED = -1;
	private static final int ERROR_CODE_CONNECTION_FAILED = -2;
	private static final int ERROR_CODE_MIGRATION_FAILED = -3;
	
	
	public static void main(String[] args) {
		String className = "";
		String databaseUrl = "";
		String username = "";
		String password = "";
		
		System.out.println("read config");
		{
			InputStream in = null;
			try
			{
				// read config
				in = new FileInputStream(PROPERTIES_FILE);
				Properties props = new Properties();
				props.load(in);
				
				className = props.getProperty(KEY_DRIVER_CLASS, "");
				databaseUrl = props.getProperty(KEY_DATABASE_URL, "");
				username = props.getProperty(KEY_DATABASE_USERNAME, "");
				password = props.getProperty(KEY_DATABASE_PASSWORD, "");
				
				if (className.toLowerCase().equals(DRIVER_CLASS_AUTO))
				{
					if (databaseUrl.toLowerCase().contains(DRIVER_CLASS_MYSQL_IDENTIFIER))
					{
						className = DRIVER_CLASS_MYSQL;
					}
					else
					{
						className = DRIVER_CLASS_MSSQL;
					}
				}
			}
			catch(Exception e)
			{
				System.err.println("could not read config file");
				e.printStackTrace();
				System.exit(ERROR_CODE_CONFIG_FAILED);
			}
			finally
			{
				if(in != null)
				{
					try
					{
						in.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		// Only the MySQL driver proceeds. Any other class, including SQL Server chosen by auto or
		// an empty value, exits with the success code without attempting a migration.
		if (!DRIVER_CLASS_MYSQL.equals(className))
		{
			System.exit(ERROR_CODE_NO_ERROR);
		}
		
		System.out.println("start migration");
		Connection databaseCon = null;
		try
		{			
			try
			{
				// register driver
				Class.forName(className);
				
				// connect
				databaseCon  = DriverManager.getConnection(databaseUrl, username, password);
				
				// With auto-commit off, every insert made by doMigrate belongs to one transaction
				// that the commit or rollback below settles.
				databaseCon.setAutoCommit(false);
			}
			catch(Exception e)
			{
				System.err.println("failed to connect to db");
				e.printStackTrace();
				// connection failed
				System.exit(ERROR_CODE_CONNECTION_FAILED);
			}
			
			try
			{
				// migrate database
				CmdBundleMigration migration = new CmdBundleMigration(databaseCon);
				
				migration.doMigrate();
				
				// Reached only after both objects have been processed without an exception.
				databaseCon.commit();
			}
			catch(Exception e)
			{
				System.err.println("failed to migrate database");
				e.printStackTrace();
				
				try
				{
					// Undoes every insert already made in this run, so a failed migration leaves
					// no partial command or parameter rows.
					databaseCon.rollback();
				}
				catch(Exception ex)
				{
					System.err.println("could not rollback transaction");
					ex.printStackTrace();
				}
				
				// migration failed
				System.exit(ERROR_CODE_MIGRATION_FAILED);
			}
		}
		finally
		{
			if(databaseCon != null)
			{
				try
				{
					databaseCon.close();
				}
				catch(Exception ce)
				{
					ce.printStackTrace();
				}
			}
		}
		
		// migration successful
		System.exit(ERROR_CODE_NO_ERROR);
	}

}
