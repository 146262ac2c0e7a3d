/*
 * Runs outside the container on an entity manager factory of its own for unit smc5_jpa, pointed at
 * the test database. It loads customer 3600 and reads, sets and deletes properties only through
 * the entity's methods. Those changes reach customerproperty when the transaction commits, and the
 * closing query checks the value and type of each property row.
 */
package com.dalvavio.mobilecontrol.server.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Test;

import com.dalvavio.testsupport.TestDatabase;

/**
 * A customer's properties read, changed and deleted on the loaded entity and saved with it (unit
 * smc5_jpa on MariaDB).
 */
public class CustomerPropertyTest {

	@Test
	public void propertiesAreReadSetAndDeletedWithTheCustomer() throws Exception {
		// The reset leaves customer 3600 with exactly the two properties inserted here.
		TestDatabase.reset();
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (3600, 'customer-3600')");
		TestDatabase.update("INSERT INTO customerproperty (customerid, propertykey, value) VALUES (3600, 'kept', '1'), (3600, 'dropped', 'x')");
		Map<String, String> settings = new HashMap<>();
		settings.put("javax.persistence.jdbc.url", TestDatabase.URL);
		settings.put("javax.persistence.jdbc.user", TestDatabase.USER);
		settings.put("javax.persistence.jdbc.password", TestDatabase.PASSWORD);
		// The settings override the unit's JDBC connection so it uses the test database.
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("smc5_jpa", settings);
		try {
			EntityManager em = emf.createEntityManager();
			// Rows change only at commit, so every change below has to happen inside this
			// transaction.
			em.getTransaction().begin();
			Customer customer = em.find(Customer.class, 3600L);
			assertEquals("1", customer.getPropertyValue("kept"));
			// A key with no row reads as null.
			assertNull(customer.getPropertyValue("absent"));
			customer.setProperty("kept", "2");
			customer.setProperty("added", "3");
			customer.deleteProperty("dropped");
			em.getTransaction().commit();
			em.close();
		} finally {
			// The factory is closed in finally so its connections do not outlive a failing test.
			emf.close();
		}
		// A changed property keeps its type; a new one is internal.
		assertEquals(Arrays.asList(Arrays.<Object>asList("added", "3", "internal"), Arrays.<Object>asList("kept", "2", null)),
				TestDatabase.query("SELECT propertykey, value, type FROM customerproperty WHERE customerid=3600 ORDER BY propertykey"));
	}
}
