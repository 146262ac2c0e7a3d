package com.dalvavio.mobilecontrol.server.core.user.internal;

import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.TypedQuery;

/**
 * Holds InternalUserGroup objects been inserted in the database.
 */
@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class InternalUserGroupGateway implements Serializable {
    private static final long serialVersionUID = -2269913738157555220L;
    @PersistenceContext(type = PersistenceContextType.EXTENDED)
    private EntityManager em;

    @Inject
    private InternalUserGroupList internalUserGroupList;

    /**
     * Loads the userGroup for the specified id.
     * 
     * @param id
     *            the id of the userGroup.
     * @param customerId
     *            the Id of the customer.
     * @return the related userGroup.
     */
    public InternalUserGroup find(Long id, Long customerId) {
        TypedQuery<InternalUserGroup> tq = em.createNamedQuery(InternalUserGroup.NQ_GET, InternalUserGroup.class);
        tq.setParameter("param1", id);
        tq.setParameter("param2", customerId);
        return tq.getSingleResult();
    }

    /**
     * @param sspGroup
     *            The InternalUserGroup which should be deleted
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void delete(InternalUserGroup sspGroup, String modifier) {
        em.refresh(sspGroup);
        sspGroup.setUpdatedBy(modifier);
        em.remove(sspGroup);
    }

    /**
     * @param sspGroup
     *            The InternalUserGroup which should be saved or updated
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void save(InternalUserGroup sspGroup, String modifier) {
        // The lookup goes by name and customer id, so equal names under different customers do not
        // conflict.
        List<InternalUserGroup> checkResult = internalUserGroupList.loadInternalUserGroupByNameAndCustomer(sspGroup);
        // An existing group may keep its own name. Any other group with the same name and a
        // different id makes the save fail with NonUniqueException.
        if (sspGroup.getInternalUserGroupId() != null) {
            for (InternalUserGroup internalUserGroupToCompare : checkResult) {
                if (!internalUserGroupToCompare.getInternalUserGroupId().equals(sspGroup.getInternalUserGroupId())) {
                    throw new NonUniqueException(
                            "a sspGroup with name \"" + sspGroup.getName() + "\" already exists");
                }
            }
            sspGroup.setUpdatedBy(modifier);
        } else if (checkResult != null && !checkResult.isEmpty()) {
            // A new group fails on any existing match. The exception type here is the JPA
            // NonUniqueResultException, not the NonUniqueException used for existing groups.
            throw new NonUniqueResultException(
                    "a sspGroup with name \"" + sspGroup.getName() + "\" already exists for this customer");
        } else {
            sspGroup.setInsertedBy(modifier);
            // Persisting makes sspGroup managed; it is inserted when the new transaction commits.
            em.persist(sspGroup);
        }
    }

    /**
     * Return a InternalUserGroup by name and customer. It creates a new entry, if sspGroup dont exist.
     * 
     * @param sspGroup
     *            The group which should be looking for
     * @return The group which was found or saved
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public InternalUserGroup getOrCreateSSPGroupByName(InternalUserGroup sspGroup, String modifier) {
        List<InternalUserGroup> checkResult = internalUserGroupList.loadInternalUserGroupByNameAndCustomer(sspGroup);

        // When several groups share the name, the first one the query returns is used.
        if (!checkResult.isEmpty()) {
            return checkResult.get(0);
        }
        // No match, so the passed instance itself is persisted and returned, now managed by this
        // context.
        sspGroup.setInsertedBy(modifier);
        em.persist(sspGroup);
        return sspGroup;
    }

    @Remove
    public void destroy() {
        em.clear();
    }
}
