package com.dalvavio.mobilecontrol.server.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaAction;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.managedobject.AbstractManagedObjectGateway;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectHandlerBean;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.os.Os;
import com.dalvavio.mobilecontrol.server.tools.aes.EncryptionException;
import com.dalvavio.mobilecontrol.server.transition.TransitionType;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
 * Gateway for task bundles.
 */
@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class TaskBundleGateway extends AbstractManagedObjectGateway<TaskBundle> implements Serializable {

    private static final long serialVersionUID = 6749210013884082760L;

    @Inject
    private Logger logger;


    // The extended context keeps entities loaded by this stateful bean managed across calls. Under
    // the class-level NOT_SUPPORTED, pending changes are flushed only when a method with its own
    // transaction runs.
    @PersistenceContext(type = PersistenceContextType.EXTENDED)
    public void setEm(EntityManager em) {
        this.em = em;
    }

    @Inject
    public void setManagedObjectHandlerBean(ManagedObjectHandlerBean managedObjectHandlerBean) {
        this.managedObjectHandlerBean = managedObjectHandlerBean;
    }

    // getSingleResult throws NoResultException when the id is unknown or the bundle is not related
    // to the given customer.
    @Override
    public TaskBundle find(Long objectId, Long customerId) {
        TypedQuery<TaskBundle> tq = em.createNamedQuery(TaskBundle.NQ_GET, TaskBundle.class);
        tq.setParameter("param1", objectId);
        tq.setParameter("param2", customerId);
        return tq.getSingleResult();
    }

    public void validateUniqueness(TaskBundle taskBundle) {
        // Uses this gateway's entity manager and the name, version, platform and customer query.
        validateUniqueness(em, taskBundle, TaskBundle.class, TaskBundle.NQ_SELECT_TASKBUNDLES_BY_NAME_VERSION_PLATFORM);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void save(TaskBundle taskBundle, String modifier) {

        // check uniqueness before persisting
        validateUniqueness(em, taskBundle, TaskBundle.class, TaskBundle.NQ_SELECT_TASKBUNDLES_BY_NAME_VERSION_PLATFORM);

        // check the unassigned managedobjects used as taskbundletask and assign them for mta
        if(taskBundle.getCustomer().isMtaCustomer()) {
            // Runs before the bundle is stored, so every object a task uses is assigned to the
            // bundle's customers by the time the bundle is saved.
            automaticallyAssignObjectToCustomers(taskBundle, modifier);
        }

        // A null id marks a new bundle, which starts at revision 0 and gets a persist revision. An
        // existing bundle is checked against its references first, and its revision goes up by
        // one, e.g. 3 becomes 4.
        if (taskBundle.getManagedObjectId() == null) {
            logger.info("save new " + taskBundle);
            taskBundle.setInsertedBy(modifier);
            taskBundle.setRevision(0L);
            em.persist(taskBundle);
            managedObjectHandlerBean.createPersistRevision(taskBundle);

        } else {
            logger.info("update " + taskBundle);
            validateUpdateTaskBundle(taskBundle);
            taskBundle.setUpdatedBy(modifier);
            taskBundle.setUpdateDate(new Date());
            taskBundle.setRevision(taskBundle.getRevision() + 1);
            // No merge is called here. The update reaches the database only if taskBundle is
            // managed by this gateway's extended context.
            managedObjectHandlerBean.createUpdateRevision(taskBundle);
        }
    }

    /**
     * Assigns every managed object used by a task of the taskbundle to all customers
     * the taskbundle is assigned to, if the object is not already assigned to them.
     *
     * @param taskBundle the taskbundle whose task objects are assigned
     * @param modifier the user doing the modification
     */
    private void automaticallyAssignObjectToCustomers(TaskBundle taskBundle, String modifier) {
        logger.debug("automaticallyAssignObjectToCustomers()");
        // Customers are matched by id. For example, with the bundle assigned to 1, 2, 3 and the
        // object to 2, customers 1 and 3 are added to the object.
        List<Customer> taskbundleAssignedCustomers = taskBundle.getAssignedCustomers();
        for (TaskBundleTask task : taskBundle.getTaskBundleTasks()) {
            // Tasks without a managed object have nothing to assign and are skipped.
            if (task.getManagedObject() != null) {
                ManagedObject mo = em.find(ManagedObject.class, task.getManagedObject().getManagedObjectId());

                List<Long> moAssignedCustomerIds = new ArrayList<>();
                for (Customer customer : mo.getAssignedCustomers()) {
                    moAssignedCustomerIds.add(customer.getCustomerId());
                }

                List<Customer> customersToAssign = new ArrayList<>();
                for (Customer customer : taskbundleAssignedCustomers) {
                    if (!moAssignedCustomerIds.contains(customer.getCustomerId())) {
                        customersToAssign.add(customer);
                    }
                }

                // The object's revision and update fields change only when at least one customer
                // was actually added.
                if (!customersToAssign.isEmpty()) {
                    logger.debug("assign " + customersToAssign.size() + " customers to " + mo);
                    mo.getAssignedCustomers().addAll(customersToAssign);
                    mo.setUpdatedBy(modifier);
                    mo.setUpdateDate(new Date());
                    mo.setRevision(mo.getRevision() + 1);
                    managedObjectHandlerBean.createUpdateRevision(mo);
                }
            }
        }
    }

    /**
     * Validates an update of a taskbundle that is used as selfservice portal enrollment package or
     * as action in a compliance rule. Raises an error if a task at the first position is not an
     * enrollment task, if the taskbundle is no longer marked as compliance action, or, for an mta
     * customer, if a customer using the taskbundle is no longer assigned to it.
     *
     * @param taskBundle the taskbundle to validate
     */
    private void validateUpdateTaskBundle(TaskBundle taskBundle) throws PersistenceOperationException {
        logger.debug("validateUpdateTaskBundle()");

        // check if taskbundle is part of any customer which is using it as ssp taskbundle or just marked as enrollment package and check that it deals with a enrollment task
        List<Long> sspRefCustomerIds = new ArrayList<>();
        // For an unsaved bundle this lookup returns an empty list, so all three checks pass
        // trivially.
        for(Customer c : getListOfSSPCustomerReferences(taskBundle)) {
            sspRefCustomerIds.add(c.getCustomerId());
        }
        if (!sspRefCustomerIds.isEmpty()) {
            // a taskbundle used as the ssp bundle must have only enrollment tasks at the first position.
            for(TaskBundleTask task : taskBundle.getTaskBundleTasks()) {
                // Only tasks at position 0 are checked. Later positions may hold any transition
                // type.
                if(task.getPosition().equals(0)) {
                    if(!task.getTransitionType().equals(TransitionType.enroll)) {
                        throw new PersistenceOperationException("could not update " + taskBundle + ", because at least one customer use this task bundle as ssp enrollment package and first task is not an enrollment task");
                    }
                }
            }
        }

        // if the taskbundle is used as action within any compliance rule, check that the taskbundle has the flag "usableascomplianceaction" set to true
        List<ComplianceCriteriaSet> complianceCriteriaSets = getListOfComplianceCriteriaSetReferences(taskBundle);
        List<Long> complianceRefCustomerIds = new ArrayList<>();
        for(ComplianceCriteriaSet complianceSet : complianceCriteriaSets) {
            complianceRefCustomerIds.add(complianceSet.getCustomer().getCustomerId());
        }
        // The flag is unboxed here, so it must be non-null, as its column requires.
        if(!complianceRefCustomerIds.isEmpty() && !taskBundle.getUsableAsComplianceAction()) {
            throw new PersistenceOperationException("could not update " + taskBundle + ", because at least one customer use this task bundle as compliance action, but this taskbundle is not marked as compliance action");
        }

        // The assignment checks apply only when the bundle's owner is an mta customer.
        if(taskBundle.getCustomer().isMtaCustomer()) {

            // check if the referenced customers for ssp and compliance are assigned to the current object
            List<Long> assignedCustomerIds = new ArrayList<>();
            for(Customer c : taskBundle.getAssignedCustomers()) {
                assignedCustomerIds.add(c.getCustomerId());
            }
            // What remains is the referencing customers that are not assigned. For example,
            // references [1, 2] and assignments [1] leave [2], and the update is refused.
            sspRefCustomerIds.removeAll(assignedCustomerIds);
            if(!sspRefCustomerIds.isEmpty()) {
                throw new PersistenceOperationException("could not update " + taskBundle + ", because at least one unassigned customer use this task bundle as ssp enrollment package");
            }
            complianceRefCustomerIds.removeAll(assignedCustomerIds);
            if(!complianceRefCustomerIds.isEmpty()) {
                throw new PersistenceOperationException("could not update " + taskBundle + ", because at least one unassigned customer use this task bundle as compliance action");
            }


        }
    }

    /**
     * Search for all customers using this taskbundle as ssp enrollment package.
     * @param taskBundle the taskbundle to look up
     * @return the referencing customers, empty for an unsaved taskbundle
     */
    public List<Customer> getListOfSSPCustomerReferences(TaskBundle taskBundle) {
        // An unsaved bundle cannot be referenced yet, so no query is run.
        if(taskBundle.getManagedObjectId() == null) {
            return Collections.emptyList();
        }
        TypedQuery<Customer> tqCustomer = em.createNamedQuery(TaskBundle.NQ_SELECT_ALL_CUSTOMERS_USING_PROPKEY_LIKE, Customer.class);
        // Matches customer property keys of the form ssp.<x>.taskbundleid.<y> whose value is the
        // bundle id as text, e.g. id 42 is compared as "42".
        tqCustomer.setParameter("param1", "ssp.%.taskbundleid.%");
        tqCustomer.setParameter("param2", String.valueOf(taskBundle.getManagedObjectId()));

        return tqCustomer.getResultList();
    }

    public  List<ComplianceCriteriaSet> getListOfComplianceCriteriaSetReferences(TaskBundle taskBundle) {
        if (taskBundle.getManagedObjectId() == null) {
            return Collections.emptyList();
        }
        // Compliance actions store the bundle id as a string value, so the id is converted before
        // comparing.
        TypedQuery<ComplianceCriteriaSet> tqCompliance = em.createNamedQuery("ComplianceCriteriaSet.selectAllUsingByActionAndValue", ComplianceCriteriaSet.class);
        tqCompliance.setParameter("param1", ComplianceCriteriaAction.transfer_taskbundle);
        tqCompliance.setParameter("param2", String.valueOf(taskBundle.getManagedObjectId()));

        return tqCompliance.getResultList();
    }

    /**
     * Validates checks for deletion of all referenced objects.
     *
     * @throws com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException
     * @throws com.dalvavio.mobilecontrol.server.exception.ManagedObjectPartOfTaskBundleException
     * @throws com.dalvavio.mobilecontrol.server.exception.ManagedObjectHasAssignedObjectsException
     *
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void validateDeleteManagedObject(TaskBundle taskBundle) throws PersistenceOperationException, ManagedObjectPartOfTaskBundleException, ManagedObjectHasAssignedObjectsException {

        // check if the object is used by self service portal settings
        List<Customer> sspReferences = getListOfSSPCustomerReferences(taskBundle);
        // Bundle-specific references are checked first; the generic checks of the superclass run
        // only if none are found.
        if (!sspReferences.isEmpty()) {
            throw new PersistenceOperationException("could not delete " + taskBundle + " because " + sspReferences.size() + " customers are using it as ssp bundle");
        }

        // check if the object is used by compliance criteria set
        List<ComplianceCriteriaSet> complianceReferences = getListOfComplianceCriteriaSetReferences(taskBundle);
        if (!complianceReferences.isEmpty()) {
            throw new PersistenceOperationException("could not delete " + taskBundle + " because " + complianceReferences.size() + " compliance criteria sets are using it as action bundle");
        }

        super.validateDeleteManagedObject(taskBundle);
    }

    @Override
    @Remove
    public void destroy() {
        // Ending the stateful bean detaches every entity still held by the extended context.
        em.clear();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public TaskBundle duplicate(TaskBundle original, Long newCustomerId, String modifier) throws NoSuchAlgorithmException, IOException, EncryptionException {

        // Reload customer in this entity manager
        Customer customer = em.getReference(Customer.class, newCustomerId);

        // customer comes from getReference, so its row is not loaded. The copy gets a prefixed
        // name, e.g. "Setup" becomes "Copy of Setup".
        TaskBundle duplicate = new TaskBundle();
        duplicate.setName("Copy of " + original.getName());
        duplicate.setCustomer(customer);
        duplicate.setDescription(original.getDescription());
        duplicate.setManagedObjectType(original.getManagedObjectType());
        duplicate.setVersion(original.getVersion());
        duplicate.setUsableAsComplianceAction(original.getUsableAsComplianceAction());
        duplicate.setInsertedBy(modifier);

        // copy oss
        for (Os os : original.getOss()) {
                // The same Os instances are linked, not copies of them.
                duplicate.addOs(os);
        }

        // copy properties
        if (original.getManagedObjectProperties() != null) {
            // Only the property values are carried over. The copy builds its own property entries.
            for (Map.Entry<String, ManagedObjectProperty> prop : original.getManagedObjectProperties().entrySet()) {
                duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
            }
        }

        // check uniqueness of new task bundle
        validateUniqueness(em, duplicate, TaskBundle.class, TaskBundle.NQ_SELECT_TASKBUNDLES_BY_NAME_VERSION_PLATFORM);

        // copy taskbundletasks
        if (original.getTaskBundleTasks() != null) {
            // Uniqueness has already been checked at this point; it depends only on name, version,
            // first os platform and customer, none of which the tasks change.
            for (TaskBundleTask originalTask : original.getTaskBundleTasks()) {

                TaskBundleTask duplicateTask = new TaskBundleTask();
                // The task points at the same managed object as the original. Position is kept so
                // the @OrderBy order matches the original.
                duplicateTask.setManagedObject(originalTask.getManagedObject());
                duplicateTask.setName(originalTask.getName());
                duplicateTask.setPosition(originalTask.getPosition());
                duplicateTask.setTransitionType(originalTask.getTransitionType());
                duplicateTask.setInsertedBy(modifier);

                if (originalTask.getTaskBundleTaskProperties() != null) {
                    for (Map.Entry<String, TaskBundleTaskProperty> entry : originalTask.getTaskBundleTaskProperties().entrySet()) {
                        duplicateTask.setProperty(entry.getKey(), entry.getValue().getValue(), modifier);
                    }
                }

                // addTaskBundleTask sets the back-reference that the task side of the relation
                // needs.
                duplicate.addTaskBundleTask(duplicateTask);
            }
        }

        // assign the new task bundle to chosen customer
        List<Customer> customers = new ArrayList<>();
        // The copy is assigned only to the target customer, not to the customers of the original.
        customers.add(customer);
        duplicate.setAssignedCustomers(customers);

        // persist new task bundle
        duplicate.setRevision(0L);
        // The checksum is computed after every field and task is set, so that it covers the
        // complete copy.
        duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));
        em.persist(duplicate);

        // create the persist revision of the new managed object
        managedObjectHandlerBean.createPersistRevision(duplicate, modifier);

        return duplicate;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected List<TaskBundle> loadEqualityList(EntityManager em, TaskBundle managedObject, Class<TaskBundle> clazz, String namedQuery) {
        // Only the first os's platform is compared, so the bundle must have at least one os.
        // Matches are limited to bundles related to its customer.
        TypedQuery<TaskBundle> checkQuery = em.createNamedQuery(TaskBundle.NQ_SELECT_TASKBUNDLES_BY_NAME_VERSION_PLATFORM, TaskBundle.class);
        checkQuery.setParameter("param1", managedObject.getName());
        checkQuery.setParameter("param2", managedObject.getVersion());
        checkQuery.setParameter("param3", managedObject.getOss().get(0).getPlatform());
        checkQuery.setParameter("param4", managedObject.getCustomer().getCustomerId());

        return checkQuery.getResultList();
    }
}
