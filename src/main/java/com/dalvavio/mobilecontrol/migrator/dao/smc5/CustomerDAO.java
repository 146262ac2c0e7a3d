package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.customer.CustomerPropertyPK_;
import com.dalvavio.mobilecontrol.server.customer.CustomerProperty_;

import java.util.List;

import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

/**
 * DAO for customers, with lookups on CustomerProperty by the key part of its composite id.
 */
public class CustomerDAO extends GenericDAO<Customer> {

	public CustomerDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(CustomerDAO.class);
	}

	/**
	 * Returns list of customer properties for given property key
	 * 
	 * @param key
	 */
	public List<CustomerProperty> getPropertiesByKey(String key) {
		// create query
		CriteriaQuery<CustomerProperty> criteria = builder
				.createQuery(CustomerProperty.class);
		// set root and select
		Root<CustomerProperty> root = criteria.from(CustomerProperty.class);
		criteria.select(root);
		// create predicate
		Predicate predicate = builder.conjunction();
		// Exact match on the property key; the result can hold several rows sharing that key.
		predicate = builder.and(predicate, builder
				.equal(root.get(CustomerProperty_.id)
						.get(CustomerPropertyPK_.propertyKey), key));
		// add predicate
		criteria.where(predicate);
		// result
		return em.createQuery(criteria).getResultList();
	}

	/**
	 * Returns list of customer properties for given property key like query
	 * 
	 * @param key
	 */
	public List<CustomerProperty> getPropertiesLikeByKey(String key) {
		// create query
		CriteriaQuery<CustomerProperty> criteria = builder
				.createQuery(CustomerProperty.class);
		// set root and select
		Root<CustomerProperty> root = criteria.from(CustomerProperty.class);
		criteria.select(root);
		// create predicate
		Predicate predicate = builder.conjunction();
		// The key is used verbatim as a LIKE pattern, so the caller supplies the wildcards. For
		// example, "abc%" matches keys starting with "abc", and "_" matches any single character.
		predicate = builder.and(predicate, builder.like(root
				.get(CustomerProperty_.id).get(CustomerPropertyPK_.propertyKey),
				key));
		// add predicate
		criteria.where(predicate);
		// result
		return em.createQuery(criteria).getResultList();
	}

}
