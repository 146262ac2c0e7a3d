/*
 * Queries compliance violation actions through a JPA criteria query built on the builder and em
 * fields that GenericDAO supplies. The class is typed to ComplianceCriteriaSet, but its one query
 * method selects ComplianceViolationAction rows filtered by action key and platform.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaAction;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteria_;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceViolationActionPK_;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceViolationAction_;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;

import java.util.List;

import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

public class ComplianceCriteriaSetDAO extends GenericDAO<ComplianceCriteriaSet>{
	
	/**
	 * The superclass sets up the persistence access from dbConfig first, and then the logger is
	 * replaced so that output is tagged with this class.
	 */
	public ComplianceCriteriaSetDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(ComplianceCriteriaSetDAO.class);
	}
	
	
    /**
     * Returns compliance violation actions for given action key and platform
     *
     * @param actionKey
     * @param platform
     */
    public List<ComplianceViolationAction> getListByActionKeyAndPlatform(ComplianceCriteriaAction actionKey, OsPlatform platform) {
        // create query
        CriteriaQuery<ComplianceViolationAction> criteria = builder.createQuery(ComplianceViolationAction.class);
        // set root and select
        Root<ComplianceViolationAction> root = criteria.from(ComplianceViolationAction.class);
        // The query selects whole ComplianceViolationAction entities rather than single columns.
        criteria.select(root);
        // create predicate
        Predicate predicate = builder.conjunction();
        // The predicate starts from an always-true conjunction, so each filter is ANDed on. Here
        // the action key is matched through the composite primary key's actionKey attribute.
        predicate = builder.and(predicate, builder.equal(root.get(ComplianceViolationAction_.complianceViolationActionPK).get(ComplianceViolationActionPK_.actionKey), actionKey));
        // The platform is reached by navigating from the action to its compliance criteria, so
        // only actions whose linked criteria have the given platform are returned. Both conditions
        // must hold.
        predicate = builder.and(predicate, builder.equal(root.get(ComplianceViolationAction_.complianceCriteria).get(ComplianceCriteria_.platform), platform));
        // add predicate
        criteria.where(predicate);
        // result
        return em.createQuery(criteria).getResultList();
	}

}
