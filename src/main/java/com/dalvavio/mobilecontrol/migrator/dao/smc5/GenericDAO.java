/*
 * Base class for the migration DAOs that write entities of one type TYPE. Every instance works
 * through the EntityManager and CriteriaBuilder held in MigrationUtil, so all DAOs share one
 * persistence context. The constructor reads TYPE from the subclass's generic superclass and then
 * prepares the database connection so that explicit ids can be written: on SQL Server it switches
 * IDENTITY_INSERT on for the entity's table, and on other databases it sets a MySQL session mode,
 * but only for Customer. close() switches IDENTITY_INSERT off again and clears the EntityManager,
 * so each DAO should be closed before the next one is built. Write methods come in two kinds:
 * those that begin, commit or roll back their own transaction, and WithoutOwnTransaction variants
 * that need a transaction the caller has already opened.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.migrator.util.MigrationUtil;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.jpa.Base;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Table;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.log4j.Logger;
import org.hibernate.jpa.internal.EntityManagerImpl;

public abstract class GenericDAO<TYPE> {

	/**
	 * Subclass constructors replace this with a logger named after their own class, but only after
	 * super() returns, so anything logged during the base constructor goes under GenericDAO.
	 */
	protected Logger logger = Logger.getLogger(GenericDAO.class);
	protected Class<TYPE> clazz;
	/**
	 * Field initializers run before the constructor body, so the identity-insert statements in the
	 * constructor already see the shared EntityManager.
	 */
	protected EntityManager em = MigrationUtil.EM_5;
	protected CriteriaBuilder builder = MigrationUtil.BUILDER_5;
	protected Statement statement;
	/**
	 * True only when the configured driver string is exactly the SQL Server JDBC driver class. It
	 * decides whether the constructor and close() issue IDENTITY_INSERT statements.
	 */
	protected boolean isMSSQLDB;

	/**
	 * The unchecked cast is needed because the type argument comes back from reflection as a plain
	 * Type. This works only when the runtime class directly extends GenericDAO with a concrete
	 * argument, e.g. MdmUserDAO extends GenericDAO<MdmUser> yields MdmUser.
	 */
	@SuppressWarnings("unchecked")
	public GenericDAO(DBConfig dbConfig) throws Exception {
		// retrieve entity class (TYPE) of concrete DAO during runtime
		clazz = (Class<TYPE>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		this.isMSSQLDB = "com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(dbConfig.getDriver());

		// Set identity insert on the entity's table
		if (isMSSQLDB) {
			Class<?> clazzTmp = Class.forName(clazz.getName());
			String tableName = null;
			// The table name is taken from the entity's @Table annotation; if there is none,
			// tableName stays null.
			Annotation annotation = clazzTmp.getAnnotation(Table.class);
			if (annotation instanceof Table) {
				Table table = (Table) annotation;
				tableName = table.name();
			}
			// For tables in this list no IDENTITY_INSERT ON is issued, and the constructor ends
			// here.
			if ("redirectrule".equals(tableName) || "scanresult".equals(tableName)
					|| "auditlog".equals(tableName) || "androidprofile".equals(tableName)
					|| "applevppuser".equals(tableName) || "compliancecriteria".equals(tableName)
					|| "mdm_system".equals(tableName) || "assignedobject".equals(tableName)
					|| "installedprofile".equals(tableName) || "installedcertificate".equals(tableName)
					|| "iosprofile".equals(tableName) || "winphoneprofile".equals(tableName) || "app".equals(tableName)
					|| "os".equals(tableName) || "managedobject".equals(tableName)
					|| "managedobjectrevision".equals(tableName) || "taskbundle".equals(tableName)
					|| "taskbundletransition".equals(tableName) || "customer".equals(tableName)
					|| "compliancecriteriaset".equals(tableName)
					|| "deviceproperty".equals(tableName)
					|| "usercertificate".equals(tableName)
					|| "appreputation".equals(tableName) || "mdm_user".equals(tableName)
					|| "internalusergroup".equals(tableName) || "mdm_user_property".equals(tableName) || "device".equals(tableName)) {
				return;
			}
			// The two user entity tables are addressed through the single users table in the
			// statement.
			if ("externaluser".equals(tableName) || "internaluser".equals(tableName) || "applevppuser".equals(tableName)) {
				tableName = "users";
			}

			EntityManagerImpl emi = (EntityManagerImpl) em;
			Connection con = null;
			Statement stat = null;
			// The JDBC connection is fetched reflectively from the Hibernate session behind the
			// EntityManager. IDENTITY_INSERT applies per connection session, so it must be set on
			// the same connection that later runs the inserts. Only the statement is closed; the
			// connection stays with the session.
			Method methConn = emi.getSession().getClass().getMethod("connection");
			con = (Connection) methConn.invoke(emi.getSession());
			stat = con.createStatement();
			// SQL Server accepts explicit values in an identity column only while this setting is
			// ON, and only for one table per session at a time.
			stat.execute("SET IDENTITY_INSERT " + tableName + " ON");
			stat.close();
		} else if (Customer.class.equals(clazz)) {
			EntityManagerImpl emi = (EntityManagerImpl) em;
			Connection con = null;
			Statement stat = null;
			Method methConn = emi.getSession().getClass().getMethod("connection");
			con = (Connection) methConn.invoke(emi.getSession());
			stat = con.createStatement();
			// NO_AUTO_VALUE_ON_ZERO makes MySQL store an explicit 0 in an auto-increment column
			// instead of generating a new value. The setting lasts for the whole session and
			// close() does not reset it.
			stat.execute("SET SESSION sql_mode='NO_AUTO_VALUE_ON_ZERO'");
			stat.close();
		}
	}

	public EntityManager getEntityManager() {
		return em;
	}

	/**
	 * Call this once the writes for this type are done. It first switches IDENTITY_INSERT off,
	 * then clears the persistence context, which detaches every managed entity of the shared
	 * EntityManager, not only those of TYPE.
	 */
	public void close() throws Exception {
		removeIdentityInsertIfNeeded();
		if (em != null && em.isOpen()) {
			em.clear();
		}
	}

	public List<TYPE> getList() {
		// This is the HQL short form without a select clause; the fully qualified class name
		// serves as the entity name.
		return em.createQuery("from " + clazz.getName(), clazz).getResultList();
	}

	/**
	 * Both removal methods only schedule the delete; it reaches the database when the caller's
	 * transaction commits.
	 */
	public void removeWithoutOwnTransaction(Object t) {
		em.remove(t);
	}

	public void remove(Object t) {
		em.remove(t);
	}

	/**
	 * All merges run in one transaction. If one fails, the finally block rolls back the whole
	 * batch and the exception propagates. After a successful commit the transaction is no longer
	 * active, so the rollback is skipped.
	 */
	public void update(List<TYPE> listToUpdate) throws Exception {
		logger.debug("persist()");
		try {
			em.getTransaction().begin();
			for (TYPE entity : listToUpdate) {
				em.merge(entity);
			}
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
	}

	/**
	 * This follows the same begin, commit or rollback pattern for a single entity. merge copies
	 * the state onto a managed instance, and the object passed in stays detached.
	 */
	public void update(TYPE entity) throws Exception {
		logger.debug("persist()");
		try {
			em.getTransaction().begin();
			em.merge(entity);
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
	}

	/**
	 * Needs a transaction already begun by the caller on the shared EntityManager.
	 */
	public <T> void updateWithoutOwnTransaction(T entity) throws Exception {
		em.merge(entity);
	}

	/**
	 * Works like update(TYPE) but accepts an entity of any type, not just TYPE.
	 */
	public <T> void updateSpecific(T entity) throws Exception {
		logger.debug("persist()");
		try {
			em.getTransaction().begin();
			em.merge(entity);
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
	}

	/**
	 * Remove ID insert ON
	 * @throws Exception 
	 */
	private void removeIdentityInsertIfNeeded() throws Exception {
		// Does nothing unless the database is SQL Server.
		if (isMSSQLDB) {
			Class<?> clazzTmp = Class.forName(clazz.getName());
			String tableName = null;
			Annotation annotation = clazzTmp.getAnnotation(Table.class);
			if (annotation instanceof Table) {
				Table table = (Table) annotation;
				tableName = table.name();
			}
			// No OFF statement is issued for the tables in this list.
			if ("redirectrule".equals(tableName) || "mdm_system".equals(tableName)
					|| "applevppuser".equals(tableName) || "scanresult".equals(tableName)
					|| "installedprofile".equals(tableName) || "deviceproperty".equals(tableName)
					|| "installedcertificate".equals(tableName) || "usercertificate".equals(tableName)
					|| "taskbundletransition".equals(tableName) || "internalusergroup".equals(tableName)
					|| "mdm_user_property".equals(tableName) || "mdm_user".equals(tableName)
					|| "device".equals(tableName)) {
				return;
			}

			// For these profile, app and task bundle tables, the OFF statement targets
			// managedobject instead of the entity's own table.
			if ("androidprofile".equals(tableName) || "iosprofile".equals(tableName)
					|| "winphoneprofile".equals(tableName) || "app".equals(tableName)	|| "taskbundle".equals(tableName)) {
				tableName = "managedobject";
			}
			if ("externaluser".equals(tableName) || "internaluser".equals(tableName) || "applevppuser".equals(tableName)) {
				tableName = "users";
			}

			EntityManagerImpl emi = (EntityManagerImpl) em;
			Connection con = null;
			Statement stat = null;
			Method methConn = emi.getSession().getClass().getMethod("connection");
			con = (Connection) methConn.invoke(emi.getSession());
			stat = con.createStatement();
			// This frees SQL Server's one-table-per-session IDENTITY_INSERT slot, so the next DAO
			// can switch it on for its own table.
			stat.execute("SET IDENTITY_INSERT " + tableName + " OFF");
			stat.close();
		}
	}

	/**
	 * The whole list goes into one transaction, so e.g. 500 entities are inserted together or not
	 * at all.
	 */
	public void persist(List<TYPE> listToPersist) throws Exception {
		logger.debug("persist()");
		try {
			logger.info("persisting list of " + listToPersist.size() + " entities");
			em.getTransaction().begin();
			for (TYPE entity : listToPersist) {
				em.persist(entity);
			}
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
	}

	/**
	 * The entities are only queued here; they are written when the caller's open transaction
	 * commits.
	 */
	public void persistWithoutOwnTransaction(List<TYPE> listToPersist) {
		logger.debug("persistWithoutOwnTransaction()");
		logger.info("persisting list of " + listToPersist.size()
				+ " entities of type " + clazz.getName());
		for (TYPE toPersist : listToPersist) {
			em.persist(toPersist);
		}
	}

	public <T extends Base> void persistSpecificWithoutOwnTransaction(List<T> listToPersist) {
		logger.debug("persistSpecificWithoutOwnTransaction()");
		logger.info("persisting list of " + listToPersist.size()
				+ " entities");
		for (T toPersist : listToPersist) {
			em.persist(toPersist);
		}
	}

	public <T> void persistSpecificWithoutOwnTransaction(T toPersist) {
		logger.debug("persistSpecificWithoutOwnTransaction()");
		em.persist(toPersist);
	}

	/**
	 * Runs in its own transaction; on failure the finally block rolls back and the exception
	 * propagates.
	 */
	public <T extends Base> void persistSpecific(T toPersist) {
		logger.debug("persistSpecific()");
		try {
			em.getTransaction().begin();
			em.persist(toPersist);
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
	}

	/**
	 * Find an entity, may trigger a SELECT statement.
	 *
	 * @param clazzToFind type of entity to find
	 * @param id id of the entity
	 * @return Entity with given id or null.
	 */
	public <T extends Base> T findSpecific(Class<T> clazzToFind, Object id) {
		logger.debug("findSpecific()");
		// Returns null when no row has this id.
		return em.find(clazzToFind, id);
	}

	/**
	 * Find an entity reference without triggering a SELECT statement.
	 *
	 * @param clazzToFind type of entity to find
	 * @param id id of the entity
	 * @return reference to the entity with given id
	 */
	public <T extends Base> T findSpecificReference(Class<T> clazzToFind, Object id) {
		logger.debug("findSpecificReference()");
		// The database is not read until a field of the reference is accessed. If no row exists,
		// that first access throws EntityNotFoundException.
		return em.getReference(clazzToFind, id);
	}

	public <T extends Base> List<T> getSpecificList(Class<T> clazzToFind) {
		logger.debug("findSpecific()");
		// Works the same as getList, but for any given Base subclass.
		return em.createQuery("from " + clazzToFind.getName(), clazzToFind).getResultList();
	}

	/**
	 * @param clazzToFind type of entity to find
	 * @param attribute attribute to search
	 * @param attributeValue value of attribute to search
	 * @return List<T> with all search results
	 */
	public <T, IDPARAM> List<T> getListBySingularAttribute(Class<T> clazzToFind, SingularAttribute<T, IDPARAM> attribute, IDPARAM attributeValue) {

		CriteriaQuery<T> criteria = builder.createQuery(clazzToFind);
		Root<T> r = criteria.from(clazzToFind);
		criteria.select(r);

		criteria.where(builder.equal(r.get(attribute), attributeValue));

		return em.createQuery(criteria).getResultList();
	}

	/**
	 * @param clazzToFind type of entity to find
	 * @param attribute attribute to search
	 * @param attributeValue value of attribute to search
	 * @return the single matching entity
	 * @throws NonUniqueResultException
	 * @throws NoResultException
	 *
	 */
	public <T, IDPARAM> T getBySingularAttribute(Class<T> clazzToFind, SingularAttribute<T, IDPARAM> attribute, IDPARAM attributeValue) {

		CriteriaQuery<T> criteria = builder.createQuery(clazzToFind);
		Root<T> r = criteria.from(clazzToFind);
		criteria.select(r);

		criteria.where(builder.equal(r.get(attribute), attributeValue));

		// getSingleResult throws NoResultException for zero matches and NonUniqueResultException
		// for more than one.
		return em.createQuery(criteria).getSingleResult();
	}

	/**
	 * Generates a query that combines all search criteria using and operators.
	 *
	 * @param clazzToFind type of entities to locate
	 * @param params criteria
	 * @return List<T> of search results
	 */
	public <T> List<T> getListByMultipleAttribute(Class<T> clazzToFind, Map<SingularAttribute<T, ? extends Object>, Object> params) {

		CriteriaQuery<T> criteria = builder.createQuery(clazzToFind);
		Root<T> r = criteria.from(clazzToFind);
		criteria.select(r);

		// where x = a AND y = b AND ...
		Predicate restriction = builder.conjunction();

		for (Map.Entry<SingularAttribute<T, ? extends Object>, Object> e : params.entrySet()) {
			restriction = builder.and(restriction, builder.equal(r.get(e.getKey()), e.getValue()));
		}
		criteria.where(restriction);

		return em.createQuery(criteria).getResultList();
	}

	public Statement getStatement() {
		return statement;
	}

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	public boolean isMSSQLDB() {
		return isMSSQLDB;
	}

	/**
	 * Changing this after construction affects only whether close() issues the OFF statement; the
	 * constructor has already run.
	 */
	public void setMSSQLDB(boolean isMSSQLDB) {
		this.isMSSQLDB = isMSSQLDB;
	}

	/**
	 * Like updateWithoutOwnTransaction, this needs the caller's open transaction.
	 */
	public <T> void updateSpecificWithoutOwnTransaction(T toPersist) {
		logger.debug("updateSpecificWithoutOwnTransaction()");
		em.merge(toPersist);
	}
}
