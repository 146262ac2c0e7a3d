/*
 * Plain holder of database connection settings, filled through its setters and read back field by
 * field. MigrationUtil turns the first four into the standard JPA JDBC properties and boots the
 * last as the persistence unit.
 */
package com.dalvavio.mobilecontrol.migrator.dao;

/**
 * Connection settings of one database: JDBC driver class, URL, user, password and the name of the
 * persistence unit that is booted on it.
 */
public class DBConfig {

	/**
	 * All fields start null and nothing here checks them; whatever is set is passed on unchanged.
	 */
	private String driver;
	private String databaseUrl;
	private String userName;
	private String password;
	private String persistenceUnitName;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public void setDatabaseUrl(String databaseUrl) {
		this.databaseUrl = databaseUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPersistenceUnitName() {
		return persistenceUnitName;
	}

	public void setPersistenceUnitName(String persistenceUnitName) {
		this.persistenceUnitName = persistenceUnitName;
	}
}
