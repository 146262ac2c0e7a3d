/*
 * A stateful bean saves apps and their recommended device-group links using an extended
 * persistence context. Entities it loads stay managed across calls until destroy clears the
 * context. save always runs the uniqueness check first. It then either persists a new app at
 * revision 0 or raises an existing app's revision by one, and in both cases records a revision
 * through the handler bean. saveGroupAssigment reloads the app and then edits its group list in
 * place. find and listByOsId are read-only queries.
 */
package com.dalvavio.mobilecontrol.server.managedobject.app;

import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.managedobject.AbstractManagedObjectGateway;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectHandlerBean;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Gateway class for a <code>App</code> object.
 */
@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = { DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class AppGateway extends AbstractManagedObjectGateway<App> implements Serializable {

	private static final long serialVersionUID = 8408318772364379617L;

	@Inject
	private Logger logger;

	// The setter injects the extended persistence context into the inherited em field, so the
	// entities it manages outlive a single transaction.
	@PersistenceContext(type = PersistenceContextType.EXTENDED)
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Inject
	public void setManagedObjectHandlerBean(ManagedObjectHandlerBean managedObjectHandlerBean) {
		this.managedObjectHandlerBean = managedObjectHandlerBean;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	protected List<App> loadEqualityList(EntityManager em, App managedObject, Class<App> clazz, String namedQuery) {
		// Each type is widened to its platform's file/link pair. For example, androidLink becomes
		// [androidFile, androidLink], so an androidFile app with the same name and version for the
		// same customer counts as a duplicate.
		final List<AppType> list = new ArrayList<AppType>(2);

		final AppType appType = managedObject.getAppType();

		if (appType.equals(AppType.androidFile) || appType.equals(AppType.androidLink)) {
			list.add(AppType.androidFile);
			list.add(AppType.androidLink);
		} else if (appType.equals(AppType.iosFile) || appType.equals(AppType.iosLink)) {
			list.add(AppType.iosFile);
			list.add(AppType.iosLink);
		} else if (appType.equals(AppType.winphoneFile) ||
				appType.equals(AppType.winphoneLink)) {
			list.add(AppType.winphoneFile);
			list.add(AppType.winphoneLink);
		}

		final TypedQuery<App> checkQuery = em.createNamedQuery(App.NQ_SELECT_APPS_BY_NAME_VERSION_TYPES, App.class);
		checkQuery.setParameter("param1", managedObject.getName());
		checkQuery.setParameter("param2", managedObject.getVersion());
		// The app must already have a customer assigned, because its id scopes the duplicate
		// search.
		checkQuery.setParameter("param3", managedObject.getCustomer().getCustomerId());
		checkQuery.setParameter("param4", list);

		return checkQuery.getResultList();
	}

	public void validateUniqueness(App app) {
		validateUniqueness(em, app, App.class, App.NQ_SELECT_APPS_BY_NAME_VERSION_TYPES);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void save(App app, String modifier) {
		// The check runs before the branch, so both new and updated apps are validated against
		// their name, version and platform.
		validateUniqueness(em, app, App.class, App.NQ_SELECT_APPS_BY_NAME_VERSION_TYPES);

		if (app.getManagedObjectId() == null) {

			logger.info("save new " + app);

			// persist initial item set
			app.setInsertedBy(modifier);
			// Revisions start at 0, and each update adds one; for example, an app at revision 3 is
			// saved as 4.
			app.setRevision(0L);
			// persist runs before the revision is created, so the app is already managed when the
			// handler records it.
			em.persist(app);

			managedObjectHandlerBean.createPersistRevision(app);

		} else {

			logger.info("update " + app);

			// The update is validated before any audit field is changed.
			validateUpdateManagedObject(app);

			app.setUpdateDate(new Date());
			app.setUpdatedBy(modifier);
			app.setRevision(app.getRevision() + 1);

			managedObjectHandlerBean.createUpdateRevision(app);
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void saveGroupAssigment(App app, Long customerId, List<Long> assignedDeviceGroupIds, String modifier) {
		// Refresh reloads the stored group links and discards any unsaved in-memory changes, so
		// the comparison below starts from the database state. It requires the app to be managed
		// in this context.
		em.refresh(app);

		final List<Long> idsToAdd = new ArrayList<Long>(assignedDeviceGroupIds);
		final List<DeviceGroup> groups = app.getAssignedRecommendedDeviceGroups();
		final List<DeviceGroup> groupsToRemove = new ArrayList<>();

		// Only groups of the given customer are compared; groups belonging to other customers are
		// kept. For example, with stored groups 1 and 2 and requested ids [2, 3], group 1 is
		// removed, 2 is kept and 3 is added.
		for (DeviceGroup group : groups) {
			if (!group.getCustomer().getCustomerId().equals(customerId)) {
				continue;
			}

			if (idsToAdd.contains(group.getDeviceGroupId())) {
				idsToAdd.remove(group.getDeviceGroupId());
			}
			if (!assignedDeviceGroupIds.contains(group.getDeviceGroupId())) {
				groupsToRemove.add(group);
			}
		}

		app.getAssignedRecommendedDeviceGroups().removeAll(groupsToRemove);

		for (Long id : idsToAdd) {
			// getReference gives a proxy without loading the group row, which is enough to write
			// the join-table link.
			app.getAssignedRecommendedDeviceGroups().add(
					(DeviceGroup) em.getReference(DeviceGroup.class, id));
		}
	}

	@Override
	public App find(Long managedObjectId, Long customerId) {
		final TypedQuery<App> tq = em.createNamedQuery(App.NQ_GET, App.class);
		tq.setParameter("param1", managedObjectId);
		tq.setParameter("param2", customerId);
		// getSingleResult throws NoResultException when no app with that id belongs to the
		// customer, and NonUniqueResultException if several rows match.
		return (App) tq.getSingleResult();
	}

	@Override
	@Remove
	public void destroy() {
		// The context is cleared before the container removes the bean, which detaches every
		// entity it still manages.
		this.em.clear();
	}

	@Override
	public App duplicate(App objcect, Long customerId, String modifier) {
		// nothing to do here
		return null;
	}

	public List<ManagedObject> listByOsId(Long customerId, Long osId) {
		// The parameters are bound in this order: customer id, type app, then OS id.
		TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObject.listByTypeAndOs", ManagedObject.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", ManagedObjectType.app);
		tq.setParameter("param3", osId);
		return tq.getResultList();
	}
}
