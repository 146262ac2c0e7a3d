/*
 * Maps the appledepprofile table: a profile has a database-generated numeric id, a unique UUID
 * string, an owning customer and a device group. The profile definition itself is kept as one
 * string in the json column. fromJson fills that column by serializing a DepProfile through
 * JSONTools, and toJson turns it back into one. depDevices is the inverse side of
 * AppleDepDevice.depProfile. devicesCount and newProfile are transient, so they exist only in
 * memory and are never read from or written to the table.
 */
package com.dalvavio.mobilecontrol.server.appledep.entity;

import com.dalvavio.mobilecontrol.server.appledep.json.entity.DepProfile;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.tools.JSONTools;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "appledepprofile")
@NamedQueries({
    // NQ_GET_BY_UUID binds "param1", while the other two queries bind "customerId" and
    // "deviceGroupId". The customer query sorts by profile name ascending. The device-group query
    // selects this.customer, so it returns Customer rows, one per matching profile, and the same
    // customer can appear more than once.
    @NamedQuery(name = AppleDepProfile.NQ_GET_BY_UUID, query = "SELECT this FROM AppleDepProfile this WHERE this.profileUUID=:param1"),
    @NamedQuery(name = AppleDepProfile.NQ_SELECT_ALL_BY_CUSTOMER, query = "select this from AppleDepProfile this where this.customer.customerId=:customerId order by this.profileName asc"),
    @NamedQuery(name = AppleDepProfile.NQ_SELECT_ALL_BY_DEVICEGROUP, query = "select this.customer from AppleDepProfile this where this.deviceGroup.deviceGroupId=:deviceGroupId") })
public class AppleDepProfile extends Base {

    private static final long serialVersionUID = -8055222137168093538L;

    public static final String NQ_SELECT_ALL_BY_CUSTOMER = "AppleDepProfile.selectAllByCustomer"; //$NON-NLS-1$
    public static final String NQ_GET_BY_UUID = "AppleDepProfile.getByUUID"; //$NON-NLS-1$
    public static final String NQ_SELECT_ALL_BY_DEVICEGROUP = "AppleDepProfile.selectAllByDevicegroup"; //$NON-NLS-1$

    // IDENTITY lets the database assign the id on insert, so it is null on a new instance until
    // the insert is flushed. With no @Column, the column name defaults to the field name.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long profileId;

    // The unique constraint makes a second profile with the same UUID fail on insert, which is
    // what lets NQ_GET_BY_UUID expect at most one row.
    @Column(name = "profileuuid", unique = true)
    private String profileUUID;

    // updatable = false fixes the owning customer once the row exists. Calling setCustomer on a
    // stored profile changes the object but not the database.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
    private Customer customer;

    // This is the non-owning side, so adding or removing elements here is not saved; assignment is
    // persisted through AppleDepDevice.setDepProfile. The list is lazy and may be unavailable once
    // the entity is detached.
    @OneToMany(mappedBy = "depProfile", fetch = FetchType.LAZY)
    private List<AppleDepDevice> depDevices;

    // Bean Validation rejects a null name or one longer than 100 characters before it reaches the
    // database.
    @Column(name = "name", nullable = false)
    @Size(max = 100)
    @NotNull
    private String profileName;

    @Column(name = "description")
    @Size(max = 512)
    private String description;
    
    // A device group is required. Unlike customer, it can be changed after insert.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "devicegroupid", nullable = false, insertable = true)
    private DeviceGroup deviceGroup;

    // Holds the string that JSONTools.toJsonStringB64 produces in fromJson, and it is read back
    // only through toJson.
    @Column(name = "json", nullable = false)
    @NotNull
    private String json;

    @Column(name = "userauthentication", nullable = false)
    private boolean userAuthentication;
    
    @Column(name = "installclientafterenrollment", nullable = false)
    private boolean installClientAfterEnrollment;

    // Not mapped, so it stays 0 on every loaded profile unless a caller sets it.
    @Transient
    private long devicesCount;

    // In-memory flag only, starts false, and is never persisted.
    @Transient
    private boolean newProfile = false;

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Null text fields are skipped, but both booleans are always printed. For example, name
        // Lab and id 5 with both flags false gives "AppleDepProfile [profileName=Lab, profileId=5,
        // installClientAfterEnrollment=falseuserAuthentication=false", then Base's toString
        // output, then "]".
        StringBuilder builder = new StringBuilder();
        builder.append("AppleDepProfile ["); //$NON-NLS-1$
        if (profileName != null) {
            builder.append("profileName="); //$NON-NLS-1$
            builder.append(profileName);
            builder.append(", "); //$NON-NLS-1$
        }
        if (profileId != null) {
            builder.append("profileId="); //$NON-NLS-1$
            builder.append(profileId);
            builder.append(", "); //$NON-NLS-1$
        }
        if (profileUUID != null) {
            builder.append("profileUUID="); //$NON-NLS-1$
            builder.append(profileUUID);
            builder.append(", "); //$NON-NLS-1$
        }
        if (customer != null) {
            builder.append("customerId="); //$NON-NLS-1$
            builder.append(customer.getCustomerId());
            builder.append(", "); //$NON-NLS-1$
        }
        if (deviceGroup != null) {
            builder.append("deviceGroupId="); //$NON-NLS-1$
            builder.append(deviceGroup.getDeviceGroupId());
            builder.append(", "); //$NON-NLS-1$
        }
        if (description != null) {
            builder.append("description="); //$NON-NLS-1$
            builder.append(description);
            builder.append(", "); //$NON-NLS-1$
        }
        builder.append("installClientAfterEnrollment="); //$NON-NLS-1$
        builder.append(installClientAfterEnrollment);
        builder.append("userAuthentication="); //$NON-NLS-1$
        builder.append(userAuthentication);
        builder.append(super.toString());
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

    /**
     * @param profileUUID
     *            the profileUUID to set
     */
    public void setProfileUUID(String profileUUID) {
        this.profileUUID = profileUUID;
    }

    /**
     * @return the profileUUID
     */
    public String getProfileUUID() {
        return profileUUID;
    }

    /**
     * @return the profileName
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * @param profileName
     *            the profileName to set
     */
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /**
     * @return the json
     */
    public String getJson() {
        return json;
    }

    /**
     * @param json
     *            the json to set
     */
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * @return the customer
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * @param customer
     *            the customer to set
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * @param json
     *            the json to set
     */
    public void fromJson(DepProfile json) {
        // Copies the name into the profileName column and serializes the whole DepProfile into
        // json, so the name is stored in both places. UUID, description, group and the boolean
        // flags are left unchanged. A null argument throws NullPointerException.
        this.profileName = json.getProfileName();
        this.json = JSONTools.toJsonStringB64(json);
    }

    public DepProfile toJson() {
        // Inverse of fromJson. It rebuilds the DepProfile from the stored string, so a later
        // setProfileName is not reflected in the result until fromJson runs again.
        return JSONTools.fromJsonB64(this.json, DepProfile.class);
    }

    /**
     * @return the depDevices
     */
    public List<AppleDepDevice> getDepDevices() {
        return depDevices;
    }

    /**
     * @param depDevices
     *            the depDevices to set
     */
    public void setDepDevices(List<AppleDepDevice> depDevices) {
        this.depDevices = depDevices;
    }

    /**
     * @return the deviceGroup
     */
    public DeviceGroup getDeviceGroup() {
        return deviceGroup;
    }

    /**
     * @param deviceGroup
     *            the deviceGroup to set
     */
    public void setDeviceGroup(DeviceGroup deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the userAuthentication
     */
    public boolean isUserAuthentication() {
        return userAuthentication;
    }

    /**
     * @param userAuthentication
     *            the userAuthentication to set
     */
    public void setUserAuthentication(boolean userAuthentication) {
        this.userAuthentication = userAuthentication;
    }

    /**
     * @return the devicesCount
     */
    public long getDevicesCount() {
        return devicesCount;
    }

    /**
     * @param devicesCount
     *            the devicesCount to set
     */
    public void setDevicesCount(long devicesCount) {
        this.devicesCount = devicesCount;
    }

    /**
     * @return the newProfile
     */
    public boolean isNewProfile() {
        return newProfile;
    }

    /**
     * @param newProfile
     *            the newProfile to set
     */
    public void setNewProfile(boolean newProfile) {
        this.newProfile = newProfile;
    }

    /**
     * @return the installClientAfterEnrollment
     */
    public boolean isInstallClientAfterEnrollment() {
        return installClientAfterEnrollment;
    }

    /**
     * @param installClientAfterEnrollment
     *            the installClientAfterEnrollment to set
     */
    public void setInstallClientAfterEnrollment(boolean installClientAfterEnrollment) {
        this.installClientAfterEnrollment = installClientAfterEnrollment;
    }

    public Long getProfileId() {
        return profileId;
    }

    // Overrides the database-assigned id. On a managed entity, this changes the identity JPA
    // tracks.
    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }
}
