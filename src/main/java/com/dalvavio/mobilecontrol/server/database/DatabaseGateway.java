/*
 * Reports database disk usage in megabytes through native SQL: per file for an MS SQL database,
 * and as one total for a MySQL schema. Both public methods hand their SQL and name to one helper,
 * which binds the name and returns the raw result rows.
 */
package com.dalvavio.mobilecontrol.server.database;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( { DebugMethodCallInterceptor.class,
		GatewayExceptionInterceptor.class })
public class DatabaseGateway {

	@PersistenceContext
	private EntityManager em;

	/**
	 * Returns the size in MB of each file of the given MS SQL database.
	 */
	public List<Number> getMSsqlUsedSpace(final String dbname) {
		// size counts 8 KB pages, so size * 8 / 1024.0 gives MB; 1280 pages become 10.00. One row
		// comes back per file.
		return executeQuery("SELECT round(size * 8 / 1024.0, 2) "
				+ "FROM sys.master_files WHERE DB_NAME(database_id) = ?",
				dbname);
	}

	/**
	 * Returns the used space in MB of the given MySQL schema.
	 */
	public List<Number> getMYsqlUsedSpace(final String dbname) {
		// Data and index bytes are summed over the schema's tables; 5242880 bytes become 5.00.
		return executeQuery("SELECT round(sum( data_length + index_length ) "
				+ "/ 1024 / 1024, 2) FROM information_schema.TABLES "
				+ "WHERE table_schema=?", dbname);
	}

	// getResultList returns a raw List, so the element types depend on the JDBC driver.
	@SuppressWarnings("unchecked")
	private List<Number> executeQuery(final String sqlString,
			final String dbname) {
		Query query = em.createNativeQuery(sqlString);
		// Position 1 matches the single ? in both queries.
		query.setParameter(1, dbname);
		return query.getResultList();
	}

}
