package com.dalvavio.mobilecontrol.server.core.user.internal;

import com.dalvavio.mobilecontrol.server.core.user.User_;
import com.dalvavio.mobilecontrol.server.customer.Customer_;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * Loads lists of InternalUser objects from the database.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class InternalUserList implements Serializable {
    private static final long serialVersionUID = -6384899966450791504L;
    @PersistenceContext
    private EntityManager em;

    // Wrapping a term in % turns LIKE into a substring match, e.g. loginName "ann" gives "%ann%",
    // which matches "joanne". Any % or _ typed by the user keeps its LIKE meaning as well.
    private static final String WILDCARD = "%";

    /**
     * @param customerId
     *            the Id of the customer.
     * @return a list of InternalUser objects loaded from the database.
     */
    public List<InternalUser> list(Long customerId) {
        TypedQuery<InternalUser> tq = em.createNamedQuery("InternalUser.selectAll", InternalUser.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * @param customerId
     *            the Id of the customer.
     * @param loginName
     *            login name to search for
     * @param firstName
     *            first name to search for
     * @param lastName
     *            last name to search for
     * @param email
     *            email to search for
     * @return a list of InternalUser objects loaded from the database which match the given parameters. All searches are wildcard search.
     */
    public List<InternalUser> list(Long customerId, String loginName, String firstName, String lastName, String email) {

        CriteriaBuilder cBuilder = em.getCriteriaBuilder();
        CriteriaQuery<InternalUser> cQuery = cBuilder.createQuery(InternalUser.class);

        Root<InternalUser> internalUser = cQuery.from(InternalUser.class);
        List<Predicate> predicates = new ArrayList<>();
        // The customer condition is always applied. The optional filters below are added only when
        // non-null and non-empty, so with all of them empty every user of the customer is
        // returned.
        predicates.add(cBuilder.equal(internalUser.get(InternalUser_.customer).get(Customer_.customerId), customerId));

        // Search for a specific property
        if (loginName != null && !loginName.isEmpty()) {
            predicates.add(cBuilder.like(internalUser.get(InternalUser_.loginName), WILDCARD + loginName + WILDCARD));
        }
        if (firstName != null && !firstName.isEmpty()) {
            predicates.add(cBuilder.like(internalUser.get(User_.firstName), WILDCARD + firstName + WILDCARD));
        }
        if (lastName != null && !lastName.isEmpty()) {
            predicates.add(cBuilder.like(internalUser.get(User_.lastName), WILDCARD + lastName + WILDCARD));
        }
        if (email != null && !email.isEmpty()) {
            predicates.add(cBuilder.like(internalUser.get(User_.email), WILDCARD + email + WILDCARD));
        }

        // where with several predicates joins them with AND, so a user must match every given
        // term.
        cQuery.where(predicates.toArray(new Predicate[] {}));

        TypedQuery<InternalUser> query = em.createQuery(cQuery);
        return query.getResultList();
    }

    /**
     * Loads the InternalUsers with the loginName and customer of the given user from the database.
     * 
     * @param internalUser
     *            The InternalUser whose loginName and customer are searched for
     * @return checkResult the InternalUsers with the specified loginName for this customer; empty if none exists
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<InternalUser> loadInternalUserByLoginNameAndCustomer(
            InternalUser internalUser) {
        TypedQuery<InternalUser> tq = em.createNamedQuery(
                "InternalUser.getByLoginAndCustomer", InternalUser.class);
        tq.setParameter("param1", internalUser.getLoginName());
        // Unlike the group lookup, this one matches the customer by name, not by id. getCustomer()
        // must not be null. The result is empty, never null, when nothing matches.
        tq.setParameter("param2", internalUser.getCustomer().getName());
        List<InternalUser> checkResult = tq.getResultList();
        return checkResult;
    }
}
