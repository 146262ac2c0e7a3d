/*
 * Maps a task bundle as a JPA entity subtype of ManagedObject in table taskbundle, picked out by
 * its discriminator value. It holds an ordered, eagerly loaded list of tasks and a
 * compliance-action flag. Its named queries return only bundles linked to a customer through
 * ManagedObjectCustomerRel, optionally narrowed by OS platform, compliance flag, or name and
 * version. Tasks should be attached through addTaskBundleTask, which sets the back-reference that
 * the mapping relies on.
 */
package com.dalvavio.mobilecontrol.server.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Task bundle as managed object
 */
@Entity
@EntityListeners({TaskBundleListener.class})
@DiscriminatorValue(value = ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_TASKBUNDLE)
@Table(name = "taskbundle")
@NamedQueries({
    // Each query binds parameters named param1, param2 and so on, in the order shown. The platform
    // queries left-join oss but then require oss.platform to match, so bundles with no OS never
    // appear. DISTINCT collapses the duplicate rows that come from a bundle having several OS
    // entries. The last query returns customers from CustomerProperty, matching the key with LIKE
    // and the value exactly.
    @NamedQuery(name = TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this From TaskBundle this " +
        "where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where " +
        "rel.id.customerID=:param1) order by this.name"),
    @NamedQuery(name = TaskBundle.NQ_GET, query = "SELECT this From TaskBundle this " +
        "where this.managedObjectId=:param1 " +
        "and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where " +
        "rel.id.customerID=:param2)"),
    @NamedQuery(name = TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM, query = "SELECT distinct this from TaskBundle " +
        "this left outer join this.oss oss where " +
        "this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where " +
        "rel.id.customerID=:param1) " +
        "and oss.platform=:param2 " +
        "order by this.name"),
    @NamedQuery(name = TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM_FOR_COMPLIANCE, query = "SELECT distinct this from TaskBundle " +
        "this left outer join this.oss oss where " +
        "this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where " +
        "rel.id.customerID=:param1) " +
        "and oss.platform=:param2 " +
        "and this.usableAsComplianceAction=:param3 " +
        "order by this.name"),
    @NamedQuery(name = TaskBundle.NQ_SELECT_TASKBUNDLES_BY_NAME_VERSION_PLATFORM, query = "SELECT distinct this From TaskBundle this " +
        "left outer join this.oss oss " +
        "where this.name=:param1 " +
        "and this.version=:param2 " +
        "and oss.platform=:param3 " +
        "and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where " +
        "rel.id.customerID=:param4)"),
    @NamedQuery(name = TaskBundle.NQ_SELECT_ALL_CUSTOMERS_USING_PROPKEY_LIKE,
        query = "select distinct this.customer from CustomerProperty this where this.id.propertyKey like :param1 and this.value=:param2")
})
public class TaskBundle extends ManagedObject {

    private static final long serialVersionUID = -4497891440474826729L;

    // The annotations above and the callers both use these constants, so changing a string value
    // renames the query at both ends together.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "TaskBundle.select_all_for_customer";
    public static final String NQ_GET = "TaskBundle.get";
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM = "TaskBundle.select_all_for_customer_by_platform";
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM_FOR_COMPLIANCE = "TaskBundle.select_all_for_customer_by_platform_forcompliance";
    public static final String NQ_SELECT_TASKBUNDLES_BY_NAME_VERSION_PLATFORM = "TaskBundle.select_profiles_by_name_version_platform";
    public static final String NQ_SELECT_ALL_CUSTOMERS_USING_PROPKEY_LIKE = "TaskBundle.selectAllCustomersUsingPropKeyLike";

    // mappedBy makes TaskBundleTask.taskBundle the owning side of the link. Cascade ALL persists
    // and removes tasks with the bundle, and orphanRemoval deletes a task once it leaves this
    // list. On load, the list is sorted by position.
    @OneToMany(fetch = FetchType.EAGER, orphanRemoval = true, cascade = {javax.persistence.CascadeType.ALL}, mappedBy = "taskBundle")
    @OrderBy(value = "position")
    private List<TaskBundleTask> taskBundleTasks;
    // The column is non-nullable, so this must be set before the bundle is persisted.
    @Basic
    @Column(name = "usableascomplianceaction", nullable = false)
    private Boolean usableAsComplianceAction;

    /**
     * the linked taskbundletask is added to the list of the taskbundletasks
     *
     * @param taskBundleTask the task linked to this task bundle and inserted
     *                       into the list of the taskbundletasks
     */
    @Transient
    public void addTaskBundleTask(TaskBundleTask taskBundleTask) {
        // A new bundle has no list yet, so the first added task creates it.
        if (taskBundleTasks == null) {
            taskBundleTasks = new ArrayList<>();
        }
        // Set the back-reference before adding, because the task side owns the mapping and a task
        // without it would not be linked when stored.
        taskBundleTask.setTaskBundle(this);
        taskBundleTasks.add(taskBundleTask);
    }

    /**
     * the list of the taskbundletasks linked to this taskbundle
     *
     * @return the list of the taskbundletasks linked, created empty if none is set yet.
     */
    public List<TaskBundleTask> getTaskBundleTasks() {
        if (taskBundleTasks == null) {
            taskBundleTasks = new ArrayList<>();
        }
        return taskBundleTasks;
    }

    // The setter does not set back-references, so each task passed in must already point to this
    // bundle.
    public void setTaskBundleTasks(List<TaskBundleTask> taskBundleTasks) {
        this.taskBundleTasks = taskBundleTasks;
    }

    public Boolean getUsableAsComplianceAction() {
        return usableAsComplianceAction;
    }

    public void setUsableAsComplianceAction(Boolean usableAsComplianceAction) {
        this.usableAsComplianceAction = usableAsComplianceAction;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaskBundle [");
        builder.append(super.toString());
        // The flag is left out of the output when it is null. Because nothing separates it from
        // the super text, a true flag gives "TaskBundle [<super
        // text>usableAsComplianceAction=true]".
        if (usableAsComplianceAction != null) {
            builder.append("usableAsComplianceAction=");
            builder.append(usableAsComplianceAction);
        }
        builder.append("]");
        return builder.toString();
    }
    
    
}
