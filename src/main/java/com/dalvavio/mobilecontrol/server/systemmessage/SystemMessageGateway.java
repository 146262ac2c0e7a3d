/*
 * Stateful gateway that reads, saves and deletes SystemMessage entities through an extended
 * persistence context kept for the bean's lifetime. Saving picks insert or update by whether the
 * message already has an id, and it records the modifier as inserter or updater.
 * syncSystemMessages first deletes the messages whose ids it is given, looked up through
 * SystemMessageList, then saves the supplied list in the same transaction.
 */
package com.dalvavio.mobilecontrol.server.systemmessage;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;

@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class SystemMessageGateway implements Serializable {

	private static final long serialVersionUID = 235832138955821400L;
	
	@EJB
	private SystemMessageList systemMessageList;
	
	@PersistenceContext(type = PersistenceContextType.EXTENDED)
	private EntityManager em;

	
	public SystemMessage find(final Long id) {
		// Clearing first drops every entity held by the extended context, so the lookup reads
		// current database state; entities obtained earlier from this bean are detached
		// afterwards.
		this.em.clear();
		final SystemMessage result = this.em.find(SystemMessage.class, id);
		if (result == null) {
			throw new NoResultException("could not select the SystemMessage. It does not exist");
		}
		return result;
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void delete(final SystemMessage systemMessage, final String modifier)
			throws ConcurrentModificationException, PersistenceOperationException {		
		// Refresh reloads the entity from the database, discarding unsaved changes on it, and it
		// requires an entity managed by this context, such as one just returned by find.
		this.em.refresh(systemMessage);
		systemMessage.setUpdatedBy(modifier);
		this.em.remove(systemMessage);
	}

	// Runs in its own transaction, committed independently of any caller transaction.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void save(final SystemMessage systemMessage, final String modifier)
			throws ConcurrentModificationException, NonUniqueException, PersistenceOperationException {
		// A null id means a new message, which is persisted and gets insertedBy; otherwise merge
		// copies its state onto a managed instance that is not returned, and updatedBy is set.
		if (systemMessage.getSystemmessageId() == null) {
			systemMessage.setInsertedBy(modifier);
			this.em.persist(systemMessage);
		} else {
			systemMessage.setUpdatedBy(modifier);
			this.em.merge(systemMessage);
		}
	}

	// Joins the caller's transaction, so every message in the list commits or rolls back together.
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void save(final List<SystemMessage> systemMessages, final String modifier)
			throws ConcurrentModificationException, NonUniqueException, PersistenceOperationException {
		for (SystemMessage systemMessage : systemMessages) {
			if (systemMessage.getSystemmessageId() == null) {
				systemMessage.setInsertedBy(modifier);
				this.em.persist(systemMessage);
			} else {
				systemMessage.setUpdatedBy(modifier);
				this.em.merge(systemMessage);
			}
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void syncSystemMessages(List<SystemMessage> systemMessages, List<Long> systemMessageIdsToRemove, String modifier)
			throws ConcurrentModificationException, NonUniqueException, PersistenceOperationException {
		if (systemMessageIdsToRemove != null && !systemMessageIdsToRemove.isEmpty()) {
			List<SystemMessage> systemMessagesToRemove = this.systemMessageList.listByIds(systemMessageIdsToRemove);
			for (SystemMessage toRemove : systemMessagesToRemove) {
				// Direct calls on this bypass the container, so delete and save run inside this
				// method's new transaction regardless of their own attributes, making removals and
				// saves a single unit.
				this.delete(toRemove, modifier);
			}
		}
		this.save(systemMessages, modifier);
	}

	
	// Component lifecycle methods //
	@Remove
	public void destroy() {
		// Clearing on removal detaches everything the extended context still holds before the bean
		// is discarded.
		this.em.clear();
	}

}
