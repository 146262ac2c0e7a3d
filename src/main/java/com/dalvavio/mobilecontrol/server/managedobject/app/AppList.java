package com.dalvavio.mobilecontrol.server.managedobject.app;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;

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

/**
 * Gateway class to provide list access for <code>App</code> instances.
 * 
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class AppList implements Serializable {

	private static final long serialVersionUID = 7301859696839398347L;

	@PersistenceContext
	private EntityManager em;

	/**
	 * Returns a list of <code>App</code> instances assigned to a <code>customer</code>.
	 * 
	 * @param customerId
	 *            The identifier of the <code>Customer</code>.
	 * @return The list of <code>App</code> instances assigned to a <code>customer</code>.
	 * @throws PersistenceOperationException
	 * @throws ConcurrentModificationException
	 */
	public List<App> list(Long customerId)
			throws PersistenceOperationException, ConcurrentModificationException {
		final TypedQuery<App> tq = this.em.createNamedQuery(App.NQ_SELECT_ALL_FOR_CUSTOMER, App.class);
		tq.setParameter("param1", customerId);
		return tq.getResultList();
	}

	/**
	 * Returns a list of <code>App</code> instances assigned to a <code>customer</code>.
	 * 
	 * @param customerId
	 *            The identifier of the <code>Customer</code>.
	 * @param type
	 *            the AppType to search for
	 * @return The list of <code>App</code> instances assigned to a <code>customer</code> and matching the AppType.
	 * @throws PersistenceOperationException
	 * @throws ConcurrentModificationException
	 */
	public List<App> listByType(Long customerId, AppType type)
			throws PersistenceOperationException, ConcurrentModificationException {
		final TypedQuery<App> tq = this.em.createNamedQuery(App.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE, App.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", type);
		return tq.getResultList();
	}

	public List<App> listByPlatform(Long customerId, OsPlatform platform)
			throws PersistenceOperationException, ConcurrentModificationException {
		// Maps a platform to the app types stored for it. Any other platform leaves the list
		// empty.
		final List<AppType> types = new ArrayList<AppType>(2);

		if (platform.equals(OsPlatform.android)) {
			types.add(AppType.androidFile);
			types.add(AppType.androidLink);
		} else if (platform.equals(OsPlatform.ios)) {
			types.add(AppType.iosFile);
			types.add(AppType.iosLink);
		} else if (platform.equals(OsPlatform.windowsphone)) {
			// Windows Phone matches only link apps here.
			types.add(AppType.winphoneLink);
		}

		// An empty IN list is no valid SQL: no type, no app.
		if (types.isEmpty()) {
			return new ArrayList<App>();
		}

		final TypedQuery<App> tq = this.em.createNamedQuery(App.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPES, App.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", types);

		return tq.getResultList();
	}

	public List<String> listAppCategorySuggestions(String query,
			Long customerId) {
		final TypedQuery<String> tq = this.em.createNamedQuery(App.NQ_SELECT_APP_CATEGROY_SUGGESTION, String.class);

		// Prefix match. For example, "Bu" becomes "Bu%" and matches "Business" and "Budget".
		// Characters such as % or _ in the input act as wildcards.
		query = query + "%";
		tq.setParameter("query", query);
		tq.setParameter("customerId", customerId);

		return tq.getResultList();
	}
}
