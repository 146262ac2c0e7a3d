/*
 * DAO for UserProperty that adds two lookups on the entity's composite id: every property with a
 * given key, and the one property of a given user with a given key. Both build Criteria queries
 * with the shared builder from GenericDAO and navigate into the embedded id.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.core.user.UserProperty;
import com.dalvavio.mobilecontrol.server.core.user.UserPropertyPK_;
import com.dalvavio.mobilecontrol.server.core.user.UserProperty_;

import java.util.List;

import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

public class UserPropertyDAO extends GenericDAO<UserProperty>{
	
	public UserPropertyDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(UserPropertyDAO.class);
	}

	public List<UserProperty> getPropertiesByKey(String propertyKey) {
		CriteriaQuery<UserProperty> criteria = builder.createQuery(UserProperty.class);
		Root<UserProperty> r = criteria.from(UserProperty.class);
		criteria.select(r);

		Predicate restriction = builder.conjunction();

		// The key is read from inside the embedded id. For example, a key stored for three users
		// gives three rows.
		restriction = builder.and(restriction, builder.equal(
				r.get(UserProperty_.id).get(UserPropertyPK_.propertyKey), propertyKey));

		criteria.where(restriction);

		return em.createQuery(criteria).getResultList();
	}

	public UserProperty getPropertyByUserKey(Long userId, String propertyKey) {
		CriteriaQuery<UserProperty> criteria = builder.createQuery(
				UserProperty.class);
		Root<UserProperty> r = criteria.from(UserProperty.class);
		criteria.select(r);

		Predicate restriction = builder.conjunction();

		// Both id parts are ANDed onto the always-true start, giving true AND userId=? AND
		// propertyKey=?.
		restriction = builder.and(restriction, builder.equal(
				r.get(UserProperty_.id).get(UserPropertyPK_.userId),
				userId));
		restriction = builder.and(restriction, builder.equal(
				r.get(UserProperty_.id).get(UserPropertyPK_.propertyKey),
				propertyKey));
		criteria.where(restriction);

		// Throws NoResultException when the user has no property with this key, and
		// NonUniqueResultException when more than one row matches.
		return em.createQuery(criteria).getSingleResult();
	}

}
