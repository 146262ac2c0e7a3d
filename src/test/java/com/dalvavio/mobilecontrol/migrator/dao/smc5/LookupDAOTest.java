/*
 * Checks the lookups of the migrator's customer, device property and MDM user DAOs against a small
 * data set. They read through the EntityManager that MigrationUtil's singleton opens once for the
 * class and closes after it. Each test builds a DAO from the shared DBConfig and turns the
 * entities into sorted strings, so the query's row order does not matter.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.migrator.util.MigrationUtil;
import com.dalvavio.mobilecontrol.server.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.mdmuser.MdmUser;
import com.dalvavio.testsupport.TestDatabase;

/**
 * The lookups of the migrator DAOs on the shared EntityManager.
 */
public class LookupDAOTest {

	private static DBConfig config;

	/** Opens the shared EntityManager on the test database, as MigrationSuite does. */
	public static DBConfig openEntityManager() {
		DBConfig dbConfig = new DBConfig();
		dbConfig.setDriver("com.mysql.jdbc.Driver");
		dbConfig.setDatabaseUrl(TestDatabase.URL);
		dbConfig.setUserName(TestDatabase.USER);
		dbConfig.setPassword(TestDatabase.PASSWORD);
		dbConfig.setPersistenceUnitName("smc5_jpa");
		// Opens the connections on the singleton; closeDbConnectionsAndEntityManagers must follow,
		// as in tearDown.
		MigrationUtil.getInstance().prepareDatabaseConnectionsAndEntityManagers(dbConfig);
		return dbConfig;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.reset();
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (1, 'one'), (2, 'two')");
		// 'nac_type' matches 'nac.type' only as a pattern, since '_' in LIKE stands for any single
		// character; the exact lookup must skip it.
		TestDatabase.update("INSERT INTO customerproperty (customerid, propertykey, value) VALUES"
				+ " (1, 'nac.type', 'custom'), (2, 'nac.type', 'none'), (1, 'nac.cert.fingerprint.0', 'AB'),"
				+ " (1, 'nac_type', 'other')");
		TestDatabase.update("INSERT INTO device (deviceid) VALUES (1), (2)");
		// Device 2 has a second key, so lookups by key and by device and key must pick the right
		// row.
		TestDatabase.update("INSERT INTO deviceproperty (deviceid, propertykey, value) VALUES"
				+ " (1, 'WiFi MAC', 'aa'), (2, 'WiFi MAC', 'bb'), (2, 'Serial', 's2')");
		TestDatabase.update("INSERT INTO mdm_user (customerid) VALUES (1), (2)");
		config = openEntityManager();
	}

	@AfterClass
	public static void tearDown() {
		MigrationUtil.getInstance().closeDbConnectionsAndEntityManagers();
	}

	/**
	 * Turns each property into customer=value and sorts, so results compare independently of query
	 * order.
	 */
	private static List<String> customerValues(List<CustomerProperty> properties) {
		List<String> values = new ArrayList<>();
		for (CustomerProperty property : properties) {
			values.add(property.getCustomer().getName() + "=" + property.getValue());
		}
		Collections.sort(values);
		return values;
	}

	@Test
	public void customerPropertiesByKeyMatchTheKeyExactly() throws Exception {
		List<CustomerProperty> properties = new CustomerDAO(config).getPropertiesByKey("nac.type");
		assertEquals("[one=custom, two=none]", customerValues(properties).toString());
	}

	@Test
	public void customerPropertiesLikeByKeyTakeTheKeyAsPattern() throws Exception {
		List<CustomerProperty> properties = new CustomerDAO(config).getPropertiesLikeByKey("nac_%");
		// 'nac_%' matches all four rows: both nac.type rows, nac.cert.fingerprint.0 and nac_type.
		assertEquals("[one=AB, one=custom, one=other, two=none]", customerValues(properties).toString());
	}

	@Test
	public void devicePropertiesByKeyHoldEveryDevice() throws Exception {
		List<String> values = new ArrayList<>();
		for (DeviceProperty property : new DevicePropertyDAO(config).getListByPropertyKey("WiFi MAC")) {
			values.add(property.getDevice().getDeviceId() + "=" + property.getValue());
		}
		Collections.sort(values);
		assertEquals("[1=aa, 2=bb]", values.toString());
	}

	@Test
	public void devicePropertyByDeviceAndKeyIsTheOneRow() throws Exception {
		assertEquals("bb", new DevicePropertyDAO(config).getPropertyByDeviceIDAndKey(2L, "WiFi MAC").getValue());
	}

	@Test
	public void mdmUsersListWithTheirCustomers() throws Exception {
		List<String> customers = new ArrayList<>();
		for (MdmUser user : new MdmUserDAO(config).getList()) {
			customers.add(user.getCustomer().getName());
		}
		Collections.sort(customers);
		assertEquals("[one, two]", customers.toString());
	}
}
