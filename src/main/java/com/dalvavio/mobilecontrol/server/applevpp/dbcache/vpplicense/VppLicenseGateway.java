package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense;

import com.dalvavio.mobilecontrol.server.applevpp.json.entities.LicenseJson;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * VPP {@link VppLicense} gateway
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( { DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class VppLicenseGateway implements Serializable {

	// ====================================================================================================================================================
	//
	// Constants
	//
	// ====================================================================================================================================================
	/**
	 * Updater name
	 */
	private static final String UPDATER_NAME = "appleVppWebService";

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 6694744893635371301L;

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	/**
	 * Entity manager
	 */
	@PersistenceContext
	private EntityManager em;

	// ====================================================================================================================================================
	//
	// Methods
	//
	// ====================================================================================================================================================
	/**
	 * Merge all given {@link LicenseJson}
	 * 
	 * @param licenses
	 * 		A list of {@link LicenseJson}
	 * @param sTokenHash
	 * 		The s token hash
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void merge(List<LicenseJson> licenses, String sTokenHash) {
		// The whole list runs in one new transaction, so all licenses become visible together when
		// it commits. Each license replaces any cached row with the same license id and s token
		// hash, by remove then persist. An empty list writes nothing; a null list throws
		// NullPointerException.
		for (LicenseJson license : licenses) {
			VppLicense toBeMerged = VppLicense.fromJson(license, sTokenHash);

			// --- remove VPP license when it already exists ----------------------------------------------------------
			VppLicense toBeRemoved = this.em.find(VppLicense.class, toBeMerged.getId());

			if (toBeRemoved != null) {
				this.em.remove(toBeRemoved);
			}

			// Only the insert audit fields are set. The insert date becomes the time of this
			// merge, even for a license that was cached before.
			toBeMerged.setInsertedBy(UPDATER_NAME);
			toBeMerged.setInsertDate(new Date());
			this.em.persist(toBeMerged);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Get all {@link VppLicense} for the given adam id
	 * 
	 * @param sTokenHash
	 * 		The s token hash
	 * @param adamId
	 * 		The adam id
	 * 
	 * @return A list of VppLicense
	 */
	public List<VppLicense> list(String sTokenHash, String adamId) {
		// Reads run without a transaction under the class default NOT_SUPPORTED. They see
		// committed data only, and the returned entities are detached.
		TypedQuery<VppLicense> tq = this.em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_ADAMID, VppLicense.class);

		tq.setParameter("sTokenHash", sTokenHash);
		tq.setParameter("adamId", adamId);

		return tq.getResultList();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------


	/**
	 * Get all {@link VppLicense} for the given adam id and where a serial number is given
	 * 
	 * @param sTokenHash
	 * 		The s token hash
	 * @param adamId
	 * 		The adam id
	 * 
	 * @return A list of VppLicense
	 */
	public List<VppLicense> listByAdamIdAndSerialNumberNotEmpty(String sTokenHash, String adamId) {
		// Rows with a null or empty serial number are excluded, as the query tests both.
		TypedQuery<VppLicense> tq = this.em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER_NOT_EMPTY, VppLicense.class);

		tq.setParameter("sTokenHash", sTokenHash);
		tq.setParameter("adamId", adamId);

		return tq.getResultList();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Get all {@link VppLicense} for the given client user id
	 * 
	 * @param sTokenHash
	 * 		The s token hash
	 * @param clientUserIdStr
	 * 		The client user id
	 * 
	 * @return A list of VppLicense
	 */
	public List<VppLicense> listByClientUserId(String sTokenHash, String clientUserIdStr) {
		// Matches every adam id for this user within the given s token hash.
		TypedQuery<VppLicense> tq = this.em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_CLIENT_USER_ID_STR, VppLicense.class);

		tq.setParameter("sTokenHash", sTokenHash);
		tq.setParameter("clientUserIdStr", clientUserIdStr);

		return tq.getResultList();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Delete all {@link VppLicense} of the given client user id
	 * 
	 * @param sTokenHash
	 * 		The s token hash as recent key for the DB cache
	 * @param clientUserIdStr
	 * 		The client user id
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void deleteLicensesOfRetiredUser(String sTokenHash, String clientUserIdStr) {
		// This is a plain local call, so listByClientUserId runs inside this method's new
		// transaction rather than through the container. The entities it returns are therefore
		// managed and can be removed here. With no matches, nothing is removed.
		List<VppLicense> licensesToRemove = this.listByClientUserId(sTokenHash, clientUserIdStr);

		for (VppLicense vppLicense : licensesToRemove) {
			this.em.remove(vppLicense);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Delete the {@link VppLicense} by its {@link VppLicensePK}
	 * 
	 * @param sTokenHash
	 * 		The s token hash as recent key for the DB cache
	 * @param licenseId
	 * 		The license identifier
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void deleteByLicenseId(String sTokenHash, String licenseId) {
		VppLicensePK licensePK = new VppLicensePK();
		licensePK.setsTokenHash(sTokenHash);
		licensePK.setLicenseId(licenseId);

		// Removes nothing when no cached license has this key.
		VppLicense lic = this.em.find(VppLicense.class, licensePK);

		if (lic != null) {
			this.em.remove(lic);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Delete by the device's serial number and adam id, without having the VPP license id
	 * 
	 * @param sTokenHash
	 * 		The s token hash as recent key for the DB cache
	 * @param serialNumber
	 * 		The serial number of the device
	 * @param adamId
	 * 		The adam id
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void deleteBySerialNumberAndAdamId(String sTokenHash, String serialNumber, String adamId) {
		try {
			TypedQuery<VppLicense> tq = this.em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER, VppLicense.class);
			tq.setParameter("sTokenHash", sTokenHash);
			tq.setParameter("serialNumber", serialNumber);
			tq.setParameter("adamId", adamId);
			// No match is ignored below. More than one match makes getSingleResult throw
			// NonUniqueResultException, which is not caught here.
			this.em.remove(tq.getSingleResult());

		} catch (NoResultException e) {
			// No result => ignore
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Delete the license for a user, without having the VPP license id
	 * 
	 * @param sTokenHash
	 * 		The s token hash as recent key for the DB cache
	 * @param clientUserIdStr
	 * 		The client user id string
	 * @param adamId
	 * 		The adam id of the license
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void deleteByClientUserIdStrAndAdamId(String sTokenHash, String clientUserIdStr, String adamId) {
		try {
			TypedQuery<VppLicense> tq = this.em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_CLIENT_USER_ID_STR, VppLicense.class);

			tq.setParameter("sTokenHash", sTokenHash);
			tq.setParameter("clientUserIdStr", clientUserIdStr);
			tq.setParameter("adamId", adamId);

			// As with the serial-number variant: no match is ignored, but several matches throw
			// NonUniqueResultException, which propagates.
			this.em.remove(tq.getSingleResult());
		} catch (NoResultException ex) {
			// No result => ignore
		}
	}
}
