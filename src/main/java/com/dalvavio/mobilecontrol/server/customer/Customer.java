/*
 * Maps one customer row, its license fields and its child collections to the "customer" table
 * through JPA, and declares the named JPQL queries that other code runs by the NQ_ string
 * constants. Per-customer settings live as CustomerProperty rows in a map keyed by property key,
 * which the property helpers read, create, update and remove, creating the map on first write. The
 * customer whose id is 0 is treated as the MTA customer: isMtaCustomer tests for it and the
 * NON_MTA queries leave it out through customerId > 0.
 */
package com.dalvavio.mobilecontrol.server.customer;

import com.dalvavio.mobilecontrol.server.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.core.user.User;
import com.dalvavio.mobilecontrol.server.core.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.usercertificate.UserCertificate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Queries bind their arguments as param1 and param2, except the three upload-size queries, which
 * take customerId. The name match lowercases both sides, so "Acme" finds a stored "ACME".
 */
@Entity
@NamedQueries(value = { @NamedQuery(name = Customer.NQ_COUNT_ALL, query = "select COUNT(this.customerId) from Customer this"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL, query = "select this from Customer this order by this.name asc"),
        @NamedQuery(name = Customer.NQ_SELECT_BY_NAME_EQUALS, query = "select this from Customer this where lower(this.name)=lower(:param1)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_NON_MTA, query = "select this from Customer this where this.customerId > 0 order by this.name asc"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_BY_PROPERTY, query = "select prop.customer from CustomerProperty prop where prop.id.propertyKey=:param1 and prop.value=:param2"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_BY_PROPERTY_NOT_EMPTY, query = "select prop.customer from CustomerProperty prop where prop.id.propertyKey=:param1 and prop.value <> ''"),
        @NamedQuery(name = Customer.NQ_COUNT_ALL_BY_PROPERTY_NOT_EMPTY, query = "select count(this.customerId) from Customer this where this.customerId in (select prop.customer from CustomerProperty prop where prop.id.propertyKey=:param1 and prop.value <> '')"),
        @NamedQuery(name = Customer.NQ_COUNT_ALL_BY_PROPERTY_VALUE, query = "select count(this.customerId) from Customer this where this.customerId in (select prop.customer from CustomerProperty prop where prop.id.propertyKey=:param1 and prop.value=:param2)"),
        @NamedQuery(name = Customer.NQ_GET_ENTITY_VERSION, query = "select this.tan from Customer this where this.customerId=:param1"),
        @NamedQuery(name = Customer.NQ_SELECT_BY_FINGERPRINT, query = "select prop.customer.customerId from CustomerProperty prop where prop.value=:param1 and prop.id.propertyKey like 'nac.cert.fingerprint.%'"),
        @NamedQuery(name = Customer.NQ_DELETE_ALL_EXPIRYDATE_PROPERTIES, query = "delete from CustomerProperty prop where prop.id.propertyKey='APNS expiry date'"),
        @NamedQuery(name = Customer.NQ_SELECT_BY_PROPKEY_AND_LIKE_PROPVALUE, query = "select cp.customer from CustomerProperty cp "
                + "where cp.id.propertyKey=:param1 and cp.value like :param2"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_NON_MTA_EXTENDED, query = ""
                + "select c.customerId,"
                + "       c.name,"
                + "       c.disabled,"
                + "       c.validUntil,"
                + "       c.smcLicenses,"
                + "       c.advancedLicense,"
                + "       (select sum(case when d.os.platform='android' then 1 else 0 end) "
                + "          from Device d left join d.deviceGroup dg where dg.customer=c ), "
                + "       (select sum(case when d.os.platform='ios' then 1 else 0 end) "
                + "          from Device d left join d.deviceGroup dg where dg.customer=c ), "
                + "       (select sum(case when d.os.platform='windowsphone' then 1 else 0 end) "
                + "          from Device d left join d.deviceGroup dg where dg.customer=c ),"
                + "       (select prop.value from CustomerProperty prop where prop.customer=c AND prop.id.propertyKey='general.usermanagement.mode'), "
                + "       (select count(d) from Device d left join d.deviceGroup dg where dg.customer=c ),"
                + "       (select sum(case when d.os.platform='windowsdesktop' then 1 else 0 end) "
                + "          from Device d left join d.deviceGroup dg where dg.customer=c ) "
                + "from Customer c "
                + "where c.customerId > 0 "
                + "group by c.customerId,c.name,c.disabled,c.validUntil,c.smcLicenses,c.advancedLicense "
                + "order by c.name asc"),

        @NamedQuery(name = Customer.NQ_SELECT_APP_UPLOAD_FILE_SIZE_ANDROID, query = ""
                + "select ("
                + "select case when sum(app_file.size) is null then 0L else sum(app_file.size) end "
                + "from App app "
                + "left join app.customer customer "
                + "left join app.mdmFiles files, MdmFile app_file "
                + "where app.appType=com.dalvavio.mobilecontrol.server.managedobject.app.AppType.androidFile and app_file.mdmFileId in (files.mdmFileId) and customer=c"
                + ") "
                + "from Customer c where c.customerId=:customerId"),
        @NamedQuery(name = Customer.NQ_SELECT_APP_UPLOAD_FILE_SIZE_IOS, query = ""
                + "select ("
                + "select case when sum(app_file.size) is null then 0L else sum(app_file.size) end "
                + "from App app "
                + "left join app.customer customer "
                + "left join app.mdmFiles files, MdmFile app_file "
                + "where app.appType=com.dalvavio.mobilecontrol.server.managedobject.app.AppType.iosFile and app_file.mdmFileId in (files.mdmFileId) and customer=c"
                + ") "
                + "from Customer c where c.customerId=:customerId"),
        @NamedQuery(name = Customer.NQ_SELECT_DOCS_UPLOAD_FILE_SIZE, query = ""
                + "select ("
                + "select case when sum(doc_file.size) is null then 0l else sum(doc_file.size) end "
                + "from ManagedDocument doc "
                + "left join doc.mdmFile doc_file "
                + "where doc.customer=c"
                + ") from Customer c where c.customerId=:customerId"),

})
@Table(name = "customer", uniqueConstraints = @UniqueConstraint(columnNames = { "name" }))
public class Customer extends Base {

    private static final long serialVersionUID = 7169432977025208655L;

    // Matches isMtaCustomer and the customerId > 0 filter in the NON_MTA queries, so changing one
    // means changing both.
    public static final Long MTA_CUSTOMER_ID = Long.valueOf(0);

    // Each constant is the name bound in a @NamedQuery above and is what callers pass to the
    // entity manager, so the string and the annotation must stay identical.
    public static final String NQ_SELECT_ALL = "Customer.selectAllCustomers";

    public static final String NQ_COUNT_ALL = "Customer.countAllCustomers";

    public static final String NQ_SELECT_BY_NAME_EQUALS = "Customer.selectCustomerByNameEquals";

    public static final String NQ_SELECT_ALL_NON_MTA = "Customer.selectAllNonMta";

    public static final String NQ_SELECT_ALL_BY_PROPERTY = "Customer.selectAllByProperty";

    public static final String NQ_COUNT_ALL_BY_PROPERTY_NOT_EMPTY = "Customer.countAllByPropertyNotEmpty";

    public static final String NQ_COUNT_ALL_BY_PROPERTY_VALUE = "Customer.countAllByPropertyValue";

    // Despite the name, this reads the inherited tan column of one customer by id, without loading
    // the entity.
    public static final String NQ_GET_ENTITY_VERSION = "Customer.getEntityVersion";

    // Returns customer ids, not entities, and matches any key that starts with
    // nac.cert.fingerprint., so one customer may appear once per matching key.
    public static final String NQ_SELECT_BY_FINGERPRINT = "Customer.selectByFingerprint";

    // A JPQL bulk delete bypasses the persistence context, so customerProperties maps that are
    // already loaded still hold the deleted entries until they are reloaded.
    public static final String NQ_DELETE_ALL_EXPIRYDATE_PROPERTIES = "Customer.deleteAllExpiryDateProperties";

    // Each row is an Object[] in the select order: id, name, disabled, validUntil, smcLicenses,
    // advancedLicense, android, ios and windowsphone counts, user management mode, total device
    // count, windowsdesktop count. A platform count can come back null when the customer has no
    // devices, because SQL sum over no rows is null.
    public static final String NQ_SELECT_ALL_NON_MTA_EXTENDED = "Customer.selectAllNonMtaExtended";

    // Sums the sizes of files attached to Android file apps of one customer, with the case
    // expression turning an empty sum into 0L.
    public static final String NQ_SELECT_APP_UPLOAD_FILE_SIZE_ANDROID = "Customer.selectAppUploadFileSizeAndroid";

    public static final String NQ_SELECT_APP_UPLOAD_FILE_SIZE_IOS = "Customer.selectAppUploadFileSizeIos";

    // Sums the file sizes of the customer's managed documents, 0 when there are none.
    public static final String NQ_SELECT_DOCS_UPLOAD_FILE_SIZE = "Customer.selectDocUploadFileSize";

    // A property whose value is null also fails the <> '' test in SQL, so only keys with real text
    // match.
    public static final String NQ_SELECT_ALL_BY_PROPERTY_NOT_EMPTY = "Customer.selectAllByPropertyNotEmpty";

    // param2 is used as a LIKE pattern as given, so the caller must add any % or _ wildcards.
    public static final String NQ_SELECT_BY_PROPKEY_AND_LIKE_PROPVALUE = "Customer.selectByPropKeyAndLikePropValue";

    // With IDENTITY the database assigns the id on insert, so it stays null on a new instance
    // until it is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "customerid")
    private Long customerId;

    // The column is not nullable and the field has no default, so it must be set before the first
    // insert.
    @Column(name = "disabled", nullable = false)
    private Boolean disabled;

    // Also not nullable, so a new customer needs an external id before it is persisted.
    @Column(name = "externalid", nullable = false, length = 100)
    private String externalId;

    // The unique constraint here and in @Table means a second customer with the same name fails on
    // insert.
    @Column(name = "name", nullable = false, length = 100, unique = true)
    @Size(max = 100)
    @NotNull
    private String name;

    // Must be non-null on insert; bean validation caps it at 500 characters.
    @Column(name = "description", nullable = false)
    @Size(max = 500)
    private String description;

    // Cascade ALL with orphanRemoval means a property put into the map is saved with the customer,
    // and removing its map entry deletes its row on flush.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    @MapKeyColumn(name = "propertykey")
    private Map<String, CustomerProperty> customerProperties;

    // orphanRemoval without cascade: dropping a user from this list deletes it, but new users must
    // be persisted on their own.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    private List<MdmUser> mdmUsers;

    // Only PERSIST cascades, so new groups are saved with the customer, while removing the
    // customer does not remove its groups through this mapping.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, cascade = CascadeType.PERSIST)
    private List<DeviceGroup> deviceGroups;

    // Users are persisted and removed together with the customer, and dropping one from the list
    // deletes it.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true, cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private List<User> users;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    private List<UserCertificate> userCertificates;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true, cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private List<ComplianceCriteriaSet> complianceCriteriaSets;

    // Loaded in ascending name order; the same holds for managedObjects and appReputations below.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    @OrderBy(value = "name ASC")
    private List<InternalUserGroup> internalUserGroups;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    @OrderBy(value = "name ASC")
    private List<ManagedObject> managedObjects;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    @OrderBy(value = "name ASC")
    private List<AppReputation> appReputations;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "validuntil", nullable = true)
    private Date validUntil;

    @Column(name = "smclicenses", nullable = true)
    private Long smcLicenses;

    // Starts false on new instances, but the column may hold null on loaded rows, which
    // getAdvancedLicense maps back to false.
    @Column(name = "advancedlicense", nullable = true)
    private Boolean advancedLicense = false;

    // Returns null in three cases that callers cannot tell apart: no map yet, no entry for the
    // key, or an entry whose value is null. For example, after setProperty("k", null),
    // getPropertyValue("k") returns null just as it would for an unknown key.
    @Transient
    public String getPropertyValue(String propKey) {
        if (customerProperties == null) {
            return null;
        }

        final CustomerProperty prop = customerProperties.get(propKey);

        if (prop == null) {
            return null;
        }

        return prop.getValue();
    }
    
    // Returns the managed CustomerProperty itself, so changing it changes what the customer saves;
    // null when there is no map or no entry.
    @Transient
    public CustomerProperty getProperty(String propKey) {
        if (customerProperties == null) {
            return null;
        }
        final CustomerProperty prop = customerProperties.get(propKey);
        if (prop == null) {
            return null;
        }
        return prop;
    }

    // An existing entry only gets its value replaced and keeps its type. A new entry is linked
    // back to this customer, because mappedBy puts the foreign key on the property, and gets type
    // internal. For example, setProperty("k","a") followed by setProperty("k","b") leaves one
    // internal entry with value b.
    @Transient
    public void setProperty(String propKey, String propValue) {
        if (customerProperties == null) {
            customerProperties = new HashMap<>();
        }
        CustomerProperty prop = customerProperties.get(propKey);

        if (prop != null) {
            prop.setValue(propValue);
        } else {
            prop = new CustomerProperty();
            prop.setCustomer(this);
            prop.setValue(propValue);
            prop.setPropertyKey(propKey);
            prop.setType(CustomerPropertyType.internal);
            customerProperties.put(propKey, prop);
        }
    }

    // The type is applied only when the key is new; for an existing key only the value changes, so
    // this cannot change the type of a stored property.
    @Transient
    public void setProperty(String propKey, String propValue, CustomerPropertyType type) {
        if (customerProperties == null) {
            customerProperties = new HashMap<>();
        }
        CustomerProperty prop = customerProperties.get(propKey);

        if (prop != null) {
            prop.setValue(propValue);
        } else {
            prop = new CustomerProperty();
            prop.setCustomer(this);
            prop.setValue(propValue);
            prop.setPropertyKey(propKey);
            prop.setType(type);
            customerProperties.put(propKey, prop);
        }
    }

    // An absent key is a no-op; removing a present entry deletes its row on flush through
    // orphanRemoval.
    @Transient
    public void deleteProperty(String propKey) {
        if (customerProperties == null) {
            customerProperties = new HashMap<>();
        }
        customerProperties.remove(propKey);
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Returns the live map, which is null on a new instance until a property is written.
    public Map<String, CustomerProperty> getCustomerProperties() {
        return customerProperties;
    }

    public void setCustomerProperties(Map<String, CustomerProperty> customerProperties) {
        this.customerProperties = customerProperties;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public Long getSmcLicenses() {
        return smcLicenses;
    }

    public void setSmcLicenses(Long smcLicenses) {
        this.smcLicenses = smcLicenses;
    }

    public List<DeviceGroup> getDeviceGroups() {
        return deviceGroups;
    }

    public void setDeviceGroups(List<DeviceGroup> deviceGroups) {
        this.deviceGroups = deviceGroups;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // May return null on a new instance that has not been given a value yet.
    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public List<UserCertificate> getUserCertificates() {
        return userCertificates;
    }

    public void setUserCertificates(List<UserCertificate> userCertificates) {
        this.userCertificates = userCertificates;
    }

    public List<ComplianceCriteriaSet> getComplianceCriteriaSets() {
        return this.complianceCriteriaSets;
    }

    public void setComplianceCriteriaSets(List<ComplianceCriteriaSet> complianceCriteriaSets) {
        this.complianceCriteriaSets = complianceCriteriaSets;
    }

    public List<MdmUser> getMdmUsers() {
        return mdmUsers;
    }

    public void setMdmUsers(List<MdmUser> mdmUsers) {
        this.mdmUsers = mdmUsers;
    }

    /**
     * @return the internalUserGroups
     */
    public List<InternalUserGroup> getInternalUserGroups() {
        return this.internalUserGroups;
    }

    /**
     * @param internalUserGroups the internalUserGroups to set
     */
    public void setInternalUserGroups(List<InternalUserGroup> internalUserGroups) {
        this.internalUserGroups = internalUserGroups;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * @return true if the customer is an MTA customer.
     */
    @Transient
    public boolean isMtaCustomer() {
        return MTA_CUSTOMER_ID.equals(customerId);
    }

    // Lists scalar fields only, leaving out null ones except disabled and tan, and never touches
    // the lazy collections, so it causes no extra loading. tan, updateDate and insertDate are
    // inherited, not declared here.
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Customer [");
        if (customerId != null) {
            builder.append("customerid=");
            builder.append(customerId);
            builder.append(", ");
        }
        builder.append("disabled=");
        builder.append(disabled);
        builder.append(", ");
        if (externalId != null) {
            builder.append("externalId=");
            builder.append(externalId);
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            builder.append(name);
            builder.append(", ");
        }
        builder.append("tan=");
        builder.append(tan);
        builder.append(", ");
        if (updateDate != null) {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }
        if (insertDate != null) {
            builder.append(", insertDate=");
            builder.append(insertDate);
        }
        if (validUntil != null) {
            builder.append(", validUntil=");
            builder.append(validUntil);
        }
        if (smcLicenses != null) {
            builder.append(", smcLicenses=");
            builder.append(smcLicenses);
        }
        if (advancedLicense != null) {
            builder.append(", advancedLicense=");
            builder.append(advancedLicense);
        }
        if (description != null) {
            builder.append(", description=");
            builder.append(description);
        }
        builder.append("]");
        return builder.toString();
    }

    public List<ManagedObject> getManagedObjects() {
        return managedObjects;
    }

    public void setManagedObjects(List<ManagedObject> managedObjects) {
        this.managedObjects = managedObjects;
    }

    // Turns a null column value into false, so callers always get a non-null Boolean even though
    // the setter accepts null.
    public Boolean getAdvancedLicense() {
        if (advancedLicense == null) {
            return false;
        } else {
            return advancedLicense;
        }
    }

    public void setAdvancedLicense(Boolean advancedLicense) {
        this.advancedLicense = advancedLicense;
    }

    // Returns the lazily loaded list, in name order once it has been fetched.
    public List<AppReputation> getAppReputations() {
        return appReputations;
    }

    public void setAppReputations(List<AppReputation> appReputations) {
        this.appReputations = appReputations;
    }

}
