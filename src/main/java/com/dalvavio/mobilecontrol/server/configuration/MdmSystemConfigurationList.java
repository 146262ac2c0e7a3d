/*
 * Looks up one configuration entry by key through a named query and, when none exists, builds an
 * unsaved new entry for that key. The caller's modifier is stamped on the result either way: as
 * updater on an existing row or as inserter on a new one.
 */
package com.dalvavio.mobilecontrol.server.configuration;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;

import java.io.Serializable;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * gateway to load configuration entries
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class })
public class MdmSystemConfigurationList implements Serializable {

    private static final long serialVersionUID = -7601406903595441912L;

    @PersistenceContext
    private EntityManager em;

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public MdmSystem loadMdmSystemOrCreateNew(String paramKey, String modifier) {
        TypedQuery<MdmSystem> tq = em.createNamedQuery(MdmSystem.NQ_GET_BY_NAME, MdmSystem.class);
        tq.setParameter("param1", paramKey);
        MdmSystem jpaEntity = null;
        try {
            // This runs with no transaction, so under JPA the loaded entity is detached once the
            // query returns. The updater change, like a new entity, is stored only if the caller
            // persists or merges it. More than one match makes getSingleResult throw, and that is
            // not caught here.
            jpaEntity = tq.getSingleResult();
            jpaEntity.setUpdatedBy(modifier);
        } catch (NoResultException nre) {
            //could not found corresponding entry -> create new one
            jpaEntity = new MdmSystem();
            jpaEntity.setInsertedBy(modifier);
            jpaEntity.setParamKey(paramKey);
        }
        return jpaEntity;
    } 
}
