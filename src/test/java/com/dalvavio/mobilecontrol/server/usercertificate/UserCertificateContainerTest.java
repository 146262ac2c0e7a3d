/*
 * Exercises UserCertificateList and UserCertificateGateway in the container on customer 3300, in
 * one sequence: a seeded row, a save, a rejected duplicate, a save under another system id, the
 * listings, then a delete. Each step depends on the rows left by the steps before it.
 */
package com.dalvavio.mobilecontrol.server.usercertificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * UserCertificateList and UserCertificateGateway in the container, on customer 3300.
 */
public class UserCertificateContainerTest {

	@Test
	public void certificatesAreListedSavedOnceAndDeleted() throws Exception {
		UserCertificateList list = ServerContainer.lookup(UserCertificateList.class);
		UserCertificateGateway gateway = ServerContainer.lookup(UserCertificateGateway.class);
		// Inserted after the lookups so the container is running; the seeded zoe row supplies the
		// persisted customer for the new certificates.
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (3300, 'customer-3300')");
		TestDatabase.update("INSERT INTO usercertificate (usercertificateid, customerid, username, systemid) VALUES (3300, 3300, 'zoe', 'sgn')");
		UserCertificate certificate = new UserCertificate();
		// Takes the Customer from a loaded certificate, so the new certificate refers to the
		// stored customer row.
		certificate.setCustomer(list.list(3300L).get(0).getCustomer());
		certificate.setUserName("ann");
		certificate.setSystemId("sgn");
		certificate.setCertificateData(new byte[] { 1, 2, 3 });
		gateway.save(certificate, "admin");

		UserCertificate duplicate = new UserCertificate();
		duplicate.setCustomer(certificate.getCustomer());
		duplicate.setUserName("ann");
		duplicate.setSystemId("sgn");
		try {
			// Same customer, user and system id as the saved certificate, so save must throw
			// NonUniqueException.
			gateway.save(duplicate, "admin");
			fail("a second certificate for ann is saved");
		} catch (NonUniqueException expected) {
		}
		// Only the system id differs now, so this save goes through.
		duplicate.setSystemId("wifi");
		gateway.save(duplicate, "admin");

		List<UserCertificate> sgn = list.list("sgn", 3300L);
		// The sgn listing is expected in user-name order, ann before zoe, and keeps the saved
		// certificate bytes.
		assertEquals(Arrays.asList("ann", "zoe"), Arrays.asList(sgn.get(0).getUserName(), sgn.get(1).getUserName()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, sgn.get(0).getCertificateData());
		// zoe/sgn, ann/sgn and ann/wifi.
		assertEquals(3, list.list(3300L).size());

		// Only ann's sgn certificate is removed; ann/wifi and zoe/sgn stay, shown sorted by user
		// and then system id.
		gateway.delete(gateway.find("ann", "sgn", 3300L), "admin");
		assertEquals(Arrays.asList(Arrays.<Object>asList("wifi"), Arrays.<Object>asList("sgn")),
				TestDatabase.query("SELECT systemid FROM usercertificate WHERE customerid=3300 ORDER BY username, systemid"));
	}
}
