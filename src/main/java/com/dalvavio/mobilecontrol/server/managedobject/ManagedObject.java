/*
 * JPA entity at the root of a joined inheritance hierarchy, stored in the managedobject table with
 * an integer discriminator column. Each object has one owning customer and is linked through join
 * tables to operating systems, assigned customers and task bundles. Its key/value properties live
 * in a child entity that owns that relation. The named queries declared on the class are
 * referenced through the NQ_ constants. The property helpers keep the map and each property's back
 * reference consistent so that cascading saves write them correctly.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import com.dalvavio.mobilecontrol.server.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.os.Os;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * The ManagedObject is used to store a java-based model of an ManagedObject to the DB. An ManagedObject can have a multitude of os
 * and be assigned to many customers.
 *
 */

@Entity
@Table(name = "managedobject")
@DiscriminatorColumn(name = "discriminator", discriminatorType = DiscriminatorType.INTEGER)
@Inheritance(strategy = InheritanceType.JOINED)
@NamedQueries(value = {
    @NamedQuery(
        name = ManagedObject.NQ_GET_ENTITY_VERSION,
        query = "select this.tan from ManagedObject this where this.managedObjectId=:param1"),
    @NamedQuery(
        name = ManagedObject.NQ_LIST_OWNED,
        query = "select this from ManagedObject this where this.customer.customerId=:param1"),
    @NamedQuery(
        name = ManagedObject.NQ_LIST_OWNED_BY_TYPE_AND_OS,
        query = "select this from ManagedObject this left outer join this.oss oss where " +
            "this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) " +
            "and this.managedObjectType=:param2 " +
            "and oss.osId=:param3"),
    @NamedQuery(
        name = ManagedObject.NQ_LIST_BY_ASSIGNED_CUSTOMER,
        query = "select this from ManagedObject this left outer join this.assignedCustomers assignedCustomers " +
            "where assignedCustomers.customerId=:param1"),
    @NamedQuery(
        name = ManagedObject.NQ_LIST_BY_OS,
        query = "select this from ManagedObject this left outer join this.oss oss " +
            "where oss.osId=:param1"),
    @NamedQuery(
        name = ManagedObject.NQ_LIST_WHERE_REVISION_AMOUNT_GREATER_THAN,
        query = "select this from ManagedObject this where :param1 < (Select count(rev.managedObjectRevisionId)" +
            " from ManagedObjectRevision rev where rev.managedObjectId=this.managedObjectId) "),
    @NamedQuery(
        name = ManagedObject.NQ_LIST_MANAGED_OBJECT_IDS_WHERE_REVISION_AMOUNT_GREATER_THAN,
        query = "select this.managedObjectId from ManagedObjectRevision this where this.managedObjectId is not NULL "
            + "GROUP BY managedObjectId HAVING (" + " COUNT(this.managedObjectRevisionId) > :param1) ")

})
public class ManagedObject extends Base {

  // Query name for reading the tan attribute of the object whose id is param1.
  public static final String NQ_GET_ENTITY_VERSION =
      "ManagedObject.getEntityVersion";
  // Lists objects whose owning customer id is param1; objects only assigned to that customer are
  // not included.
  public static final String NQ_LIST_OWNED = "ManagedObject.listOwned";

  // Lists objects linked to customer param1 through ManagedObjectCustomerRel, of type param2, that
  // have an os with osId equal to param3. Because the os condition sits in the where clause,
  // objects without any os never match.
  public static final String NQ_LIST_OWNED_BY_TYPE_AND_OS =
      "ManagedObject.listByTypeAndOs";
  // Lists objects whose assignedCustomers contain the customer with id param1.
  public static final String NQ_LIST_BY_ASSIGNED_CUSTOMER =
      "ManagedObject.listByAssignedCustomer";
  // Lists objects linked to the os with id param1.
  public static final String NQ_LIST_BY_OS =
      "ManagedObject.listByOs";
  // Lists objects with more than param1 revision rows; for example param1 = 5 matches an object
  // with 6 revisions but not one with 5.
  public static final String NQ_LIST_WHERE_REVISION_AMOUNT_GREATER_THAN =
      "ManagedObject.listWhereRevisionAmountGreaterThan";
  // Uses the same threshold as the previous query but returns only ids. It reads them from the
  // revision table and skips revision rows whose managedObjectId is null.
  public static final String NQ_LIST_MANAGED_OBJECT_IDS_WHERE_REVISION_AMOUNT_GREATER_THAN =
      "ManagedObject.listManagedObjectIdsWhereRevisionAmountGreaterThan";

  private static final long serialVersionUID = 1545239964892633193L;

  // Discriminator codes for the subtypes in this hierarchy. Each value must stay distinct and
  // unchanged once rows carry it, since the column decides which subclass a row loads as.
  public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_APP = "0";
  public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_IOSPROFILE = "1";
  public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_ANDROIDPROFILE = "2";
  public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_WINPHONEPROFILE = "3";
  public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_TASKBUNDLE = "4";
  public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_MANAGED_DOCUMENT = "5";
  public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_WINDESKTOPPROFILE = "6";

  // Assigned by the database on insert, so it is null for a new object until it is persisted. The
  // gateway's uniqueness check treats a null id as a new entry.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "managedobjectid")
  protected Long managedObjectId;

  // Owning customer, loaded eagerly and required. With updatable = false, a changed customer is
  // never written back after the first insert.
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
  protected Customer customer;

  // The gateway's named-query lookup checks name and version together for uniqueness per owning
  // customer; each is capped at 255 characters.
  @Column(name = "name", nullable = false)
  @NotNull
  @Size(max = 255)
  protected String name;

  @Column(name = "description", nullable = false, length = 4000)
  @Size(max = 4000)
  @NotNull
  protected String description;

  @Column(name = "version")
  @NotNull
  @Size(max = 255)
  protected String version;

  // Stored as the enum constant name, so renaming a ManagedObjectType constant breaks reading
  // existing rows.
  @Basic
  @Column(name = "managedobjecttype")
  @Enumerated(EnumType.STRING)
  protected ManagedObjectType managedObjectType;

  @Column(name = "revision", nullable = false)
  protected Long revision;

  // Limited to 65 characters both by column length and by validation.
  @Column(name = "checksum", nullable = false, length = 65)
  @NotNull
  @Size(max = 65)
  protected String checksum;

  // Operating systems kept in managedobjectosrel and returned in ascending Os version order. The
  // list is loaded lazily, so reading it outside an open persistence context can fail.
  @ManyToMany(fetch = FetchType.LAZY, targetEntity = Os.class)
  @JoinTable(
      name = "managedobjectosrel",
      joinColumns = @JoinColumn(
          name = "managedobjectid", referencedColumnName = "managedobjectid"),
      inverseJoinColumns = @JoinColumn(
          name = "osid", referencedColumnName = "osid")
      )
  @OrderBy("version ASC")
  protected List<Os> oss;

  // Customers linked through managedobjectcustomerrel. The gateway's update check compares their
  // ids against the customers of this object's task bundles.
  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(
      name = "managedobjectcustomerrel",
      joinColumns = @JoinColumn(
          name = "managedobjectid", referencedColumnName = "managedobjectid"),
      inverseJoinColumns = @JoinColumn(
          name = "customerid", referencedColumnName = "customerid")
      )
  protected List<Customer> assignedCustomers;

  // Properties keyed by their propertykey column, with the property entity owning the relation
  // through its managedObject field. With cascade ALL plus orphanRemoval, removing a map entry
  // deletes that property row on flush.
  @OneToMany(
      fetch = FetchType.EAGER,
      orphanRemoval = true,
      cascade = CascadeType.ALL,
      mappedBy = "managedObject")
  @MapKeyColumn(name = "propertykey")
  protected Map<String, ManagedObjectProperty> managedProperties;

  /**
   * Assigned objects at parent class
   */
  @OneToMany(
      mappedBy = "assigned",
      fetch = FetchType.LAZY,
      orphanRemoval = false)
  protected List<AssignedObject> assignedObjects;

  // Task bundles containing this object, via taskbundletask, whose taskbundleid column refers to a
  // managedobjectid key. A non-empty list blocks deletion in the gateway.
  @ManyToMany(
      fetch = FetchType.LAZY)
  @JoinTable(
      name = "taskbundletask",
      joinColumns = @JoinColumn(
          name = "managedobjectid", referencedColumnName = "managedobjectid"),
      inverseJoinColumns = @JoinColumn(
          name = "taskbundleid", referencedColumnName = "managedobjectid")
      )
  protected List<TaskBundle> taskBundles;

  /**
   * ManagedObjects shall _not_ set the updated date in the pre-update phase.
   */
  @Override
  @Transient
  protected boolean isSetUpdateDateInPreUpdatePhase() {
    return false;
  }

  // Creates the map on first use, then updates an existing property in place or adds a new one.
  // For example, setProperty("a", "1") followed by setProperty("a", "2") leaves one property with
  // value 2.
  @Transient
  public void setProperty(String propKey, String propValue) {
    if (managedProperties == null) {
      managedProperties = new HashMap<String, ManagedObjectProperty>();
    }

    ManagedObjectProperty managedobjProp = managedProperties.get(propKey);

    if (managedobjProp != null) {
      managedobjProp.setValue(propValue);
    } else {
      managedobjProp = new ManagedObjectProperty();

      // The back reference is required because the property side owns the mapping; without it the
      // cascaded insert would carry no managedobject link.
      managedobjProp.setManagedObject(this);
      managedobjProp.setValue(propValue);
      managedobjProp.setPropertyKey(propKey);
      managedProperties.put(propKey, managedobjProp);
    }
  }

  // Returns null when the map is absent, when the key is unknown, or when the stored value itself
  // is null, so callers cannot tell these cases apart.
  @Transient
  public String getPropertyValue(String propKey) {
    if (managedProperties == null)
      return null;
    ManagedObjectProperty managedobjProp = managedProperties.get(propKey);
    if (managedobjProp == null) {
      return null;
    } else {
      return managedobjProp.getValue();
    }
  }

  // Does nothing when no properties exist. With orphanRemoval, the removed property is deleted
  // from the database when a managed entity is flushed.
  @Transient
  public void removeProperty(String propKey) {
    if (managedProperties != null) {
      managedProperties.remove(propKey);
    }
  }

  // Creates the list on first use. There is no duplicate check, so adding the same Os twice stores
  // it twice.
  public void addOs(Os os) {
    if (oss == null) {
      oss = new ArrayList<Os>();
    }
    oss.add(os);
  }

  public Long getManagedObjectId() {
    return managedObjectId;
  }

  public void setManagedObjectId(Long managedObjectId) {
    this.managedObjectId = managedObjectId;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public List<Os> getOss() {
    return oss;
  }

  public void setOss(List<Os> oss) {
    this.oss = oss;
  }

  public List<Customer> getAssignedCustomers() {
    return assignedCustomers;
  }

  public void setAssignedCustomers(List<Customer> assignedCustomers) {
    this.assignedCustomers = assignedCustomers;
  }

  public Map<String, ManagedObjectProperty> getManagedObjectProperties() {
    return managedProperties;
  }

  public void setManagedObjectProperties(Map<String, ManagedObjectProperty> managedProperties) {
    this.managedProperties = managedProperties;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Long getRevision() {
    return revision;
  }

  public void setRevision(Long revision) {
    this.revision = revision;
  }

  /**
   * Returns the checksum of this managedobject.
   *
   * @return the checksum of this managedobject.
   */
  public String getChecksum() {
    return checksum;
  }

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

  public ManagedObjectType getManagedObjectType() {
    return managedObjectType;
  }

  public void setManagedObjectType(ManagedObjectType managedObjectType) {
    this.managedObjectType = managedObjectType;
  }

  public List<AssignedObject> getAssignedObjects() {
    return assignedObjects;
  }

  public void setAssignedObjects(List<AssignedObject> assignedObjects) {
    this.assignedObjects = assignedObjects;
  }

  public List<TaskBundle> getTaskBundles() {
    return taskBundles;
  }

  public void setTaskBundles(List<TaskBundle> taskBundles) {
    this.taskBundles = taskBundles;
  }

  // Includes only non-null fields, each followed by a separator except checksum. For example, id 7
  // and name x with everything else null gives "ManagedObject [managedObjectId=7, name=x, ]". The
  // customer is rendered through its own toString.
  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("ManagedObject [");
    if (managedObjectId != null) {
      builder.append("managedObjectId=");
      builder.append(managedObjectId);
      builder.append(", ");
    }
    if (customer != null) {
      builder.append("customer=");
      builder.append(customer);
      builder.append(", ");
    }
    if (name != null) {
      builder.append("name=");
      builder.append(name);
      builder.append(", ");
    }
    if (version != null) {
      builder.append("version=");
      builder.append(version);
      builder.append(", ");
    }
    if (managedObjectType != null) {
      builder.append("managedObjectType=");
      builder.append(managedObjectType);
      builder.append(", ");
    }
    if (revision != null) {
      builder.append("revision=");
      builder.append(revision);
      builder.append(", ");
    }
    if (checksum != null) {
      builder.append("checksum=");
      builder.append(checksum);
    }
    builder.append("]");
    return builder.toString();
  }

}
