package com.dalvavio.mobilecontrol.server.managedobject;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.managedobject.taskbundle.TaskBundle;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NonUniqueResultException;
import javax.persistence.TypedQuery;

/**
 * This class is PART of ManagedObjectGateway and not a real one. It is only another way to split some helper methods
 * out to an abstract class to avoid having them in every derived ManagedObjectGateway.
 * <p>
 * This class should always be abstract to prevent instantiation/usage of this class, as this is no real gateway.
 * </p>
 *
 * @param <T>  type of ManagedObject controlled by this gateway
 */
public abstract class AbstractManagedObjectGateway<T extends ManagedObject> {

  /**
   * Used by delete and the installed-profile lookups. validateUniqueness and loadEqualityList take
   * their own EntityManager instead.
   */
  protected EntityManager em;

  protected ManagedObjectHandlerBean managedObjectHandlerBean;

  /**
   * Create a duplicate of the object with a new id.
   *
   * @param managedObject
   * @param customerId
   *          The customer who want to duplicate.
   * @param modifier
   *          Modifier of this object's save, to persist this information into <code>ManagedObjectRevision</code> field "createdBy".
   *
   * @return The duplicated object
   *
   * @throws Exception
   */
  public abstract T duplicate(T managedObject, Long customerId, final String modifier) throws Exception;

  /**
   * Save the object and all properties of the object to the database
   *
   * @param managedObject
   *          The profile to save
   * @param modifier
   *          Modifier of this object's save, to persist this information into <code>ManagedObjectRevision</code> field "createdBy".
   */
  public abstract void save(T managedObject, final String modifier);

  /**
   * Find an managedObject by Id
   *
   * @param customerId
   *          for this customer
   * @param managedObjectId
   *          for the managedObject
   * @return the profile
   */
  public abstract T find(Long customerId, Long managedObjectId);

  /**
   * DO cleanup and release EJBs here.
   */
  public abstract void destroy();

  /**
   * Checks that no other managedObject with the same name and version exists for the customer.
   *
   * @param em
   *          The Entity manager to run the queries through.
   * @param managedObject
   *          The object to check.
   * @param clazz
   * @param namedQuery
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  protected void validateUniqueness(EntityManager em, final T managedObject, Class<T> clazz, String namedQuery) {
    List<T> checkResult;

    // Any object with the same name, version and owning customer, possibly including this object
    // itself.
    checkResult = loadEqualityList(em, managedObject, clazz, namedQuery);

    // A null id means the row has not been inserted yet. The id is IDENTITY-generated, so any
    // match at all is a conflict.
    if (managedObject.getManagedObjectId() == null) {
      // ID is null -> New entry -> no corresponding database entry may
      // exist!
      if (checkResult != null && !checkResult.isEmpty()) {
        throw new NonUniqueResultException(
            "an managedObject with combination of name \"" +
                managedObject.getName() + "\" and version \"" +
                managedObject.getVersion() + "\" already exists for this customer");
      }
    } else {
      // do nothing if the found results are the managedObject itself.
      boolean nonUniqNameAndVersion = false;

      if (!checkResult.isEmpty()) {

        // Check by hand, if the returned result has different id
        for (T tmp : checkResult) {

          // Persisted rows always carry a generated id. An existing object fails only if a match
          // has another id, so re-saving an unchanged object passes.
          if (!tmp.getManagedObjectId().equals(managedObject.getManagedObjectId())) {
            nonUniqNameAndVersion = true;
            break;
          }
        }
      }
      if (nonUniqNameAndVersion) {
        throw new NonUniqueResultException(
            "a managedObject with combination of name \"" +
                managedObject.getName() + "\" and version \"" +
                managedObject.getVersion() + "\" already exists for this customer");

      }
    }
  }

  /**
   * Validate if the profile can be updated or have to show an error, if not allowed.
   *
   * update is not allowed, if one or more customer are assigned and one of this customer use this managedObject
   * in a taskbundle.
   *
   * @param managedObject
   * @throws PersistenceOperationException
   */
  protected void validateUpdateManagedObject(T managedObject) throws PersistenceOperationException {

    // Only objects owned by an MTA customer are checked. Example: assigned customers 7 and 9, and
    // a task bundle owned by 9 contains the object, so the update is rejected. A bundle owned only
    // by customer 3 would not block it.
    if (managedObject.getCustomer().isMtaCustomer()) {

      List<Long> assignedCustomerIds = new ArrayList<Long>();

      for (Customer cust : managedObject.getAssignedCustomers()) {
        assignedCustomerIds.add(cust.getCustomerId());
      }

      for (TaskBundle tb : managedObject.getTaskBundles()) {
        // update is stop, if one assigned customer use the managedobject in a taskbundle.
        if (assignedCustomerIds.contains(tb.getCustomer().getCustomerId()))
          throw new PersistenceOperationException(
              "could not update " + managedObject + ", because at least one customer use this object in task bundle");
      }
    }

  }

  /**
   * Deletes an ManagedObject entry from database.
   *
   * Deletion is only allowed, if no assigned objects or taskbundles relations exists. This checks are implemented in
   * method {@link #validateDeleteManagedObject(ManagedObject)}.
   *
   * @param object
   *          Entry to delete from database
   * @param modifier
   *          Modifier of this object's delete, to persist this information into <code>ManagedObjectRevision</code> field
   *          "updatedBy".
   * @throws ManagedObjectHasAssignedObjectsException
   * @throws ManagedObjectPartOfTaskBundleException
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void delete(T object, final String modifier) throws ManagedObjectPartOfTaskBundleException,
      ManagedObjectHasAssignedObjectsException {
    // Reloads state from the database so the checks below see current assigned objects and task
    // bundles rather than the caller's copy. Per JPA, refresh requires a managed entity.
    em.refresh(object);
    // Runs before any change, so a rejected delete leaves the object and its revisions untouched.
    validateDeleteManagedObject(object);

    // after delete, no more handling in revision is possible
    object.setUpdatedBy(modifier);
    // REQUIRES_NEW puts the delete revision and the removal in one transaction of their own. The
    // revision is created before remove, while the entity still exists, and carries the modifier
    // set above.
    managedObjectHandlerBean.createDeleteRevision(object);
    em.remove(object);
  }

  /**
   * Validate if a profile can be deleted. Deletion is done, if there are no assigned objects or task bundles relations.
   *
   * @param managedObject
   * @throws ManagedObjectPartOfTaskBundleException
   * @throws ManagedObjectHasAssignedObjectsException
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void validateDeleteManagedObject(T managedObject)
      throws PersistenceOperationException,
      ManagedObjectPartOfTaskBundleException, ManagedObjectHasAssignedObjectsException {

    // Null and empty both count as nothing assigned. Assigned objects are checked first, so an
    // object with both kinds of relations reports the assigned-objects exception.
    if (managedObject.getAssignedObjects() != null && !managedObject.getAssignedObjects().isEmpty()) {
      throw new ManagedObjectHasAssignedObjectsException(managedObject.getClass().getSimpleName() +
          " could not be deleted, it still has " +
          managedObject.getAssignedObjects().size() +
          " assigned objects");
    }
    if (managedObject.getTaskBundles() != null && !managedObject.getTaskBundles().isEmpty()) {
      throw new ManagedObjectPartOfTaskBundleException(managedObject.getClass().getSimpleName() +
          " could not be deleted, it is part of " +
          managedObject.getTaskBundles().size() +
          " taskbundles");
    }
  }

  /**
   * Executes a database request for equality Returns a list of managedObjects.
   * Duplicate Test:
   * Check if a managedobject with same name and version exists for this customer.
   *
   * @param em
   *          The EntityManager with the active persistence unit.
   * @param managedObject
   *          The managedObject to check for equality
   * @param clazz
   *          The class of managedObject
   * @param namedQuery
   *          The named query for the DB.
   * @return a list of objects from database to check on uniqueness
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  protected List<T> loadEqualityList(EntityManager em, final T managedObject, Class<T> clazz, String namedQuery) {

    // The named query must bind param1 to the name, param2 to the version and param3 to the owning
    // customer id. It runs outside any transaction.
    TypedQuery<T> checkQuery = em.createNamedQuery(namedQuery, clazz);
    checkQuery.setParameter("param1", managedObject.getName());
    checkQuery.setParameter("param2", managedObject.getVersion());
    checkQuery.setParameter("param3", managedObject.getCustomer().getCustomerId());

    return checkQuery.getResultList();

  }

  /**
   * Method is used to determine all devices, which have a ManagedObject installed.
   *
   * @param profileIdentifier
   *            The identifier, which is used to determine an ManagedObject.
   * @param customerId
   *            The customerId to limit ManagedObject to "this" customer.
   * @return The list of all devices, which have an ManagedObjects of the given identifier installed.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public List<Long> getListOfIDevicesForManagedObject(String profileIdentifier, Long customerId) {

    // param1 is the profile identifier and param2 the customer id. The result is a list of device
    // ids.
    TypedQuery<Long> tq = em.createNamedQuery("InstaledProfile.select_all_devices_by_identifier", Long.class);
    tq.setParameter("param1", profileIdentifier);
    tq.setParameter("param2", customerId);
    return tq.getResultList();
  }

  /**
   * Get installed profile from database for given profile identifier.
   * @param profileIdentifier identifier of profile object
   * @param customerId tenant
   * @return installedProfile or null
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public InstalledProfile getInstalledProfileByIdentifier(String profileIdentifier, Long customerId) {

    TypedQuery<InstalledProfile> tq = em.createNamedQuery("InstaledProfile.select_all_by_identifier",
                                                          InstalledProfile.class);
    tq.setParameter("param1", profileIdentifier);
    tq.setParameter("param2", customerId);
    List<InstalledProfile> installedProfiles = tq.getResultList();

    // When several installed profiles share the identifier, only the first in query order is
    // returned. Null means none was found.
    if (installedProfiles != null && !installedProfiles.isEmpty()) {
      return installedProfiles.get(0);
    }
    return null;
  }
}
