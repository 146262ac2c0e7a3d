/*
 * DAO for TaskBundleTransition that adds a lookup of all transitions with a given status. The
 * query is built with the shared CriteriaBuilder and run on the shared EntityManager from
 * GenericDAO.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.transition.taskbundle.TaskBundleTransition_;

import java.util.List;

import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

public class TaskBundleTransitionDAO extends GenericDAO<TaskBundleTransition>{
	
	public TaskBundleTransitionDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(TaskBundleTransitionDAO.class);
	}

	public List<TaskBundleTransition> getTaskBundleTransitionsByStatus(Integer taskBundleTransitionStatus) {
		CriteriaQuery<TaskBundleTransition> criteria = builder.createQuery(
				TaskBundleTransition.class);
		Root<TaskBundleTransition> r = criteria.from(TaskBundleTransition.class);
		criteria.select(r);

		// A single equality test on the status attribute. The list may be empty, and no ordering
		// is applied to the rows.
		criteria.where(builder.equal(r.get(TaskBundleTransition_.status), taskBundleTransitionStatus));

		return em.createQuery(criteria).getResultList();
	}	
}
