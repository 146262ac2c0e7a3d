/*
 * Looks up and deletes FailedLogin entities through one extended persistence context held by a
 * stateful bean. A caller is expected to call find first and then pass the result to delete.
 * Because the context is extended, the found entity is still managed when delete runs, and delete
 * opens its own new transaction so the removal commits when it returns. Removal failures are
 * logged and rethrown as PersistenceOperationException or ConcurrentModificationException, and
 * destroy clears the context and ends the bean.
 */
package com.dalvavio.mobilecontrol.server.mdmuser.failedlogin;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;

import java.io.Serializable;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.PersistenceException;
import javax.persistence.TransactionRequiredException;

import org.jboss.logging.Logger;

@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class FailedLoginGateway implements Serializable {

    private static final long serialVersionUID = -3847091912735195840L;
    
    /**
     * The extended context keeps entities loaded by find managed between calls, which em.remove
     * needs, since it rejects a detached instance.
     */
    @PersistenceContext(type=PersistenceContextType.EXTENDED)
    private EntityManager em;
    
    @Inject private Logger logger;

    /**
     * Maps each removal failure to one of two checked exceptions after logging its message. Catch
     * order matters: OptimisticLockException extends PersistenceException, so it must be caught
     * before the broader clause, and the final clause takes anything else. An
     * IllegalArgumentException, raised when the entity is not managed in this context, is reported
     * as a concurrent change.
     */
    private void remove(FailedLogin failedLogin) throws
    PersistenceOperationException,
    ConcurrentModificationException {
        try {
            em.remove(failedLogin);
        } catch (TransactionRequiredException tre) {
            logger.error("Remove failed - " + tre.getMessage());
            throw new PersistenceOperationException("could not delete failedLogin with info " + failedLogin.getInfo() + ". There is no valid transaction for this operation", tre);
        } catch (IllegalArgumentException iae) {
            logger.error("Remove failed - " + iae.getMessage());
            throw new ConcurrentModificationException("could not delete failedLogin with info " + failedLogin.getInfo() + ". It has been updated or deleted by an other transaction", iae);
        } catch (OptimisticLockException ole) {
            logger.error("Remove failed - " + ole.getMessage());
            throw new ConcurrentModificationException("could not delete failedLogin with info " + failedLogin.getInfo() + ". It has been updated or deleted by an other transaction", ole);
        } catch (PersistenceException pe) {
            logger.error("Remove failed - " + pe.getMessage());
            throw new PersistenceOperationException("could not delete failedLogin with info " + failedLogin.getInfo() + ". There is something wrong with the database", pe);
        } catch (Exception e) {
            logger.error("Remove failed - " + e.getMessage());
            throw new PersistenceOperationException("could not merge failedLogin with info " + failedLogin.getInfo() + ". Unknown error", e);
        }
    }

    @Remove
    public void destroy() {
        em.clear();
    }

    /**
     * Returns null when no row has this id; a found entity stays managed until destroy.
     */
    public FailedLogin find(String id) {
        return em.find(FailedLogin.class, id);
    }

    /**
     * Runs in its own new transaction, suspending any caller transaction, so the removal commits
     * or fails on its own; a null argument is ignored, letting a caller pass an unfound result
     * straight through.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void delete(FailedLogin failedLogin) throws
    PersistenceOperationException,
    ConcurrentModificationException {
        if (failedLogin != null) {
            remove(failedLogin);
        }
    }

}
