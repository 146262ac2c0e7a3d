/*
 * DAO for MdmUserProperty that adds a lookup by the property-key part of the entity's composite
 * id. The query is built as a Criteria query with the builder and EntityManager inherited from
 * GenericDAO, so it sees the same persistence context as the other DAOs.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.mdmuser.MdmUserProperty;
import com.dalvavio.mobilecontrol.server.mdmuser.MdmUserPropertyPK_;
import com.dalvavio.mobilecontrol.server.mdmuser.MdmUserProperty_;

import java.util.List;

import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

public class MdmUserPropertyDAO extends GenericDAO<MdmUserProperty>{
	
	public MdmUserPropertyDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(MdmUserPropertyDAO.class);
	}

	public List<MdmUserProperty> getPropertiesByKey(String propertyKey) {
		CriteriaQuery<MdmUserProperty> criteria = builder.createQuery(
				MdmUserProperty.class);
		Root<MdmUserProperty> r = criteria.from(MdmUserProperty.class);
		criteria.select(r);

		Predicate restriction = builder.conjunction();

		// The key is a field of the embedded id, so the path goes through id and then propertyKey.
		// The result holds every property whose id carries this key, whatever its other id parts
		// are.
		restriction = builder.and(restriction, builder.equal(
				r.get(MdmUserProperty_.id).get(MdmUserPropertyPK_.propertyKey),
				propertyKey));

		criteria.where(restriction);

		return em.createQuery(criteria).getResultList();
	}
	
}
