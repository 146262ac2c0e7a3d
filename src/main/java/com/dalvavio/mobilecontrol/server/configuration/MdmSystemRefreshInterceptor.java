package com.dalvavio.mobilecontrol.server.configuration;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Before each intercepted call on MdmSystemConfiguration, compares the stored update token with
 * the one the configuration last read, and reloads on mismatch.
 */
public class MdmSystemRefreshInterceptor implements Serializable {

    private static final long serialVersionUID = 5090658186275239132L;

    /**
     * RUNTIME retention is required, or getAnnotation never sees the marker and every call is
     * checked.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface IgnoreMDMSystemRefresh { }

    @Inject
    private Logger logger;

    @PersistenceContext
    private EntityManager em;

    @AroundInvoke
    public Object handleMdmSystemCall(InvocationContext ic) throws Exception {

        IgnoreMDMSystemRefresh ignore = ic.getMethod().getAnnotation(IgnoreMDMSystemRefresh.class);

        if (ignore == null) {
            //TODO: currently we check the update token for any method call. This should be changed to check only any method marked as "call is sensitive for any configuration change".
            //However, we would have to mark every method which changes any configuration :|

            TypedQuery<MdmSystem> tq = em.createNamedQuery(MdmSystem.NQ_GET_BY_NAME, MdmSystem.class);
            tq.setParameter("param1", "core.lastMdmSystemUpdateToken");

            // Without a stored row the token counts as "0", so configurations holding "0" are not
            // reloaded.
            String currentToken = "0";
            try {
                MdmSystem lastUpdateEntity = tq.getSingleResult();
                currentToken = lastUpdateEntity.getValue();
            } catch (NoResultException nre) {
                //no key in database, keep the default token
            }

            // Any other target proceeds without a check.
            if (!(ic.getTarget() instanceof  MdmSystemConfiguration )) {
                //ouch! This should never happen
                logger.fatal("could not handle mdm system interceptor call for non MdmSystemConfiguration object");
                return ic.proceed();
            }

            MdmSystemConfiguration config = (MdmSystemConfiguration) ic.getTarget();

            if (!currentToken.equals(config.getLastMdmSystemUpdateToken())) {
                //last known token is different from current token -> we must reload all cached configuration entries
                logger.info("update token of mdm system configuration has changed, reload of configuration is mandatory");
                // Reload happens before proceed so the intercepted method already sees current
                // values.
                config.readConfiguration();
            }
        }
        return ic.proceed();
    }
}
