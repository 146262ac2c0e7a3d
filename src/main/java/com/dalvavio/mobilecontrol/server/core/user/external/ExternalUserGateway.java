package com.dalvavio.mobilecontrol.server.core.user.external;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.ldap.LdapLookupResult;

import java.io.Serializable;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.TypedQuery;

/**
 * Holds ExternalUser objects been inserted in the database.
 */
@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class ExternalUserGateway implements Serializable {
	// Reads run with no transaction (NOT_SUPPORTED); each write opens its own transaction
	// (REQUIRES_NEW) that commits on return, independent of the caller's transaction. The EXTENDED
	// context keeps loaded entities managed across calls for the life of this stateful bean.
	private static final long serialVersionUID = -5194385876222186709L;
	@PersistenceContext(type = PersistenceContextType.EXTENDED)
    private EntityManager em;

    /**
     * Loads the ExternalUser for the specified id.
     * 
     * @param id
     *            the id of the ExternalUser.
     * @param customerId
     *            the Id of the customer.
     * @return the related ExternalUser.
     */
    public ExternalUser find(Long id, Long customerId) {
        // getSingleResult throws NoResultException when no row matches and
        // NonUniqueResultException when several do. This differs from findByName, which returns
        // null.
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.get", ExternalUser.class);
        tq.setParameter("param1", id);
        tq.setParameter("param2", customerId);
        return tq.getSingleResult();
    }

    /**
     * Loads the ExternalUser for the specified Guid.
     * 
     * @param guid
     *            the guid of the ExternalUser.
     * @param customerId
     *            the id of the customer.
     * @return the related ExternalUser.
     */
    public ExternalUser findByGuid(String guid, Long customerId) {
        // Same rule as find: no match or several matches end in an exception, never null.
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.getByGuid", ExternalUser.class);
        tq.setParameter("param1", guid);
        tq.setParameter("param2", customerId);
        return tq.getSingleResult();
    }

    /**
     * Loads the ExternalUser for the specified login name.
     * 
     * @param userName
     *            the login name ("loginName") of the user.
     * @param customerName
     *            the name of the customer the user belongs to.
     * @return the related ExternalUser, or null if none exists.
     */
    public ExternalUser findByName(String userName, String customerName) {
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.getByLoginAndCustomer",
                ExternalUser.class);
        tq.setParameter("param1", userName);
        tq.setParameter("param2", customerName);
        try {
            // Only "no row" is turned into null; several rows still throw
            // NonUniqueResultException.
            return tq.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    // Nothing is passed to the EntityManager here. The changes reach the database at commit only
    // if externalUser is managed by this bean's extended context. Null LDAP values are stored as
    // "", never null. The display name is taken from the LDAP user name.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateExternalUserFromLdap(ExternalUser externalUser, LdapLookupResult result) {
        externalUser.setEmail(result.getEmail() == null ? "" : result.getEmail());
        externalUser.setDistinguishedName(result.getDistinguishedName() == null ? "" : result.getDistinguishedName());
        externalUser.setFirstName(result.getFirstname() == null ? "" : result.getFirstname());
        externalUser.setLastName(result.getLastName() == null ? "" : result.getLastName());
        externalUser.setUserName(result.getUsername() == null ? "" : result.getUsername());
        externalUser.setDisplayName(result.getUsername() == null ? "" : result.getUsername());
    }

    /**
     * @param externalUser
     *            The ExternalUser which should be deleted
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void delete(ExternalUser externalUser, String modifier) {
        // refresh throws IllegalArgumentException if the entity is not managed by this context. It
        // reloads database state and drops any unflushed edits, so updatedBy must be set after it
        // or it would be overwritten.
        em.refresh(externalUser);
        externalUser.setUpdatedBy(modifier);
        em.remove(externalUser);
    }

    /**
     * @param externalUser
     *            The ExternalUser which should be saved or updated
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void save(ExternalUser externalUser, String modifier) {
        // A null id means a new entity, so it is persisted with insertedBy. Otherwise only
        // updatedBy is set, and that change is written at commit only if the instance is managed
        // here.
        if (externalUser.getUserId() == null) {
            externalUser.setInsertedBy(modifier);
            em.persist(externalUser);
        } else {
            externalUser.setUpdatedBy(modifier);
        }
    }

    @Remove
    public void destroy() {
        // Detaches every entity held by the extended context before the container discards this
        // bean.
        em.clear();
    }

    /**
     * Delete the "toBeDeleted" ExternalUser from DB and persist the AppleVppUser of "toBeSaved"
     * @param toBeDeleted
     * @param toBeSaved
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void saveAndDeleteOld(ExternalUser toBeDeleted, ExternalUser toBeSaved, String modifier) {
        // Removal and persist share one new transaction, so both commit together or neither does.
        toBeDeleted.setUpdatedBy(modifier); 
        em.remove(toBeDeleted);
        
        toBeSaved.setUpdatedBy(modifier);
        em.persist(toBeSaved.getAppleVppUser());
    }
}
