/*
 * Maps one row of the appledepdevice table, keyed by a serial number that the caller supplies, to
 * a device record that always belongs to a customer and may also point to a DEP profile and to an
 * enrolled Device. The named queries find records by one serial, by a collection of serials, by
 * customer or by device id. They can also bulk-delete a customer's records and count the devices
 * attached to a profile UUID. Both constructors copy the import fields, but the Device link is
 * only ever set through setDevice. toString builds a diagnostic line that skips null fields and
 * prints only ids for linked entities.
 */
package com.dalvavio.mobilecontrol.server.appledep.entity;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.jpa.Base;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "appledepdevice")
@NamedQueries({
    // Every query here binds its single argument under the name "param1". The serial-numbers query
    // binds a collection to IN. The delete is a JPQL bulk operation, so it runs directly in the
    // database and does not update entities already loaded in the persistence context. The count
    // query matches on the profile's UUID, not its numeric id, so devices with no profile are
    // never counted.
    @NamedQuery(name = AppleDepDevice.NQ_GET_BY_SERIAL_NUMBER, query = "SELECT this FROM AppleDepDevice this WHERE this.serialNumber=:param1"),
    @NamedQuery(name = AppleDepDevice.NQ_SELECT_ALL_BY_CUSTOMERID, query = "SELECT this FROM AppleDepDevice this WHERE this.customer.customerId=:param1"),
    @NamedQuery(name = AppleDepDevice.NQ_DELETE_ALL_BY_CUSTOMERID, query = "DELETE FROM AppleDepDevice this WHERE this.customer.customerId=:param1"),
    @NamedQuery(name = AppleDepDevice.NQ_SELECT_ALL_BY_SERIAL_NUMBERS, query = "SELECT this FROM AppleDepDevice this WHERE this.serialNumber in :param1"),
    @NamedQuery(name = AppleDepDevice.NQ_SELECT_BY_DEVICE_ID, query = "SELECT this FROM AppleDepDevice this WHERE this.device.deviceId=:param1"),
    @NamedQuery(name = AppleDepDevice.NQ_COUNT_BY_PROFILE, query = "select count(this.serialNumber) from AppleDepDevice this where this.depProfile.profileUUID=:param1") })
public class AppleDepDevice extends Base {

    private static final long serialVersionUID = -8011929193209331229L;
    // Both the annotations above and callers of createNamedQuery use these constants, so renaming
    // one value keeps the two sides in step.
    public static final String NQ_GET_BY_SERIAL_NUMBER = "AppleDepDevice.getBySerialNumber"; //$NON-NLS-1$
    public static final String NQ_SELECT_ALL_BY_CUSTOMERID = "AppleDepDevice.selectAllByCustomerId"; //$NON-NLS-1$
    public static final String NQ_DELETE_ALL_BY_CUSTOMERID = "AppleDepDevice.deleteAllByCustomerId"; //$NON-NLS-1$
    public static final String NQ_SELECT_ALL_BY_SERIAL_NUMBERS = "AppleDepDevice.selectAllBySerialNumbers"; //$NON-NLS-1$
    public static final String NQ_COUNT_BY_PROFILE = "AppleDepDevice.countByProfile"; //$NON-NLS-1$
    public static final String NQ_SELECT_BY_DEVICE_ID = "AppleDepDevice.selectByDeviceId"; //$NON-NLS-1$

    // The primary key has no @GeneratedValue, so the serial number must be set before persist.
    // Changing it on a managed entity does not move the row to a new key.
    @Id
    @Column(name = "serialnumber")
    private String serialNumber;

    @Column(name = "model")
    private String model;

    @Column(name = "description")
    private String description;

    @Column(name = "color")
    private String color;

    @Column(name = "assettag")
    private String assetTag;

    // Stored exactly as given, with no check on its value.
    @Column(name = "profilestatus")
    private String profileStatus;

    // Many devices can share one profile, and the join column is nullable, so a device may exist
    // with no profile. Eager fetching loads the profile with the device, which lets toString read
    // its UUID, id and name.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "profileid", nullable = true)
    private AppleDepProfile depProfile;

    // TIMESTAMP keeps both date and time of day in the column.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "profileassigntime")
    private Date profileAssignTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "profilepushtime")
    private Date profilePushTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "deviceassigneddate")
    private Date deviceAssignedDate;

    @Column(name = "deviceassignedby")
    private String deviceAssignedBy;

    @Column(name = "devicefamily")
    private String deviceFamily;

    @Column(name = "os")
    private String os;

    // Although this is mapped as one-to-one, unique = false lets many device rows point at the
    // same customer. nullable = false means a customer must be set before the entity is persisted.
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", unique = false, nullable = false)
    private Customer customer;

    // Optional link to the enrolled Device, loaded eagerly. The selectByDeviceId query navigates
    // this link.
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "deviceid", unique = false, nullable = true)
    private Device device;

    // JPA needs the no-argument constructor to create instances when loading rows.
    public AppleDepDevice() {

    }

    // Leaves deviceFamily, os and device null.
    public AppleDepDevice(String serialNumber, String model,
            String description, String color, String assetTag,
            String profileStatus, Date profileAssignTime, Date profilePushTime,
            Date deviceAssignedDate, String deviceAssignedBy, Customer customer,
            AppleDepProfile depProfile) {

        this.serialNumber = serialNumber;
        this.model = model;
        this.description = description;
        this.color = color;
        this.assetTag = assetTag;
        this.profileStatus = profileStatus;
        this.depProfile = depProfile;
        this.profileAssignTime = profileAssignTime;
        this.profilePushTime = profilePushTime;
        this.deviceAssignedDate = deviceAssignedDate;
        this.deviceAssignedBy = deviceAssignedBy;
        this.customer = customer;
    }

    // Same as the constructor above but also fills deviceFamily and os. The Device link still
    // stays null here.
    public AppleDepDevice(String serialNumber, String model,
            String description, String color, String assetTag,
            String profileStatus, Date profileAssignTime, Date profilePushTime,
            Date deviceAssignedDate, String deviceAssignedBy,
            Customer customer, AppleDepProfile depProfile, String deviceFamily, String os) {

        this.serialNumber = serialNumber;
        this.model = model;
        this.description = description;
        this.color = color;
        this.assetTag = assetTag;
        this.profileStatus = profileStatus;
        this.depProfile = depProfile;
        this.profileAssignTime = profileAssignTime;
        this.profilePushTime = profilePushTime;
        this.deviceAssignedDate = deviceAssignedDate;
        this.deviceAssignedBy = deviceAssignedBy;
        this.customer = customer;
        this.deviceFamily = deviceFamily;
        this.os = os;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber
     *            the serialNumber to set
     */
    public void setSerialNumber(String serialNumber) {
        // This is the entity's identity, so it should only be set on a new, not yet persisted
        // instance.
        this.serialNumber = serialNumber;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model
     *            the model to set
     */
    public void setModel(String model) {
        this.model = model;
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
     * @return the color
     */
    public String getColor() {
        return color;
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the assetTag
     */
    public String getAssetTag() {
        return assetTag;
    }

    /**
     * @param assetTag
     *            the assetTag to set
     */
    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    /**
     * @return the profileStatus
     */
    public String getProfileStatus() {
        return profileStatus;
    }

    /**
     * @param profileStatus
     *            the profileStatus to set
     */
    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    /**
     * @return the deviceAssignedBy
     */
    public String getDeviceAssignedBy() {
        return deviceAssignedBy;
    }

    /**
     * @param deviceAssignedBy
     *            the deviceAssignedBy to set
     */
    public void setDeviceAssignedBy(String deviceAssignedBy) {
        this.deviceAssignedBy = deviceAssignedBy;
    }

    /**
     * @return the profileAssignTime
     */
    public Date getProfileAssignTime() {
        return profileAssignTime;
    }

    /**
     * @param profileAssignTime
     *            the profileAssignTime to set
     */
    public void setProfileAssignTime(Date profileAssignTime) {
        this.profileAssignTime = profileAssignTime;
    }

    /**
     * @return the profilePushTime
     */
    public Date getProfilePushTime() {
        return profilePushTime;
    }

    /**
     * @param profilePushTime
     *            the profilePushTime to set
     */
    public void setProfilePushTime(Date profilePushTime) {
        this.profilePushTime = profilePushTime;
    }

    /**
     * @return the deviceAssignedDate
     */
    public Date getDeviceAssignedDate() {
        return deviceAssignedDate;
    }

    /**
     * @param deviceAssignedDate
     *            the deviceAssignedDate to set
     */
    public void setDeviceAssignedDate(Date deviceAssignedDate) {
        this.deviceAssignedDate = deviceAssignedDate;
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
        // Must not be null when the entity is flushed, because the customerid column is declared
        // non-nullable.
        this.customer = customer;
    }

    /**
     * @return the depProfile
     */
    public AppleDepProfile getDepProfile() {
        return depProfile;
    }

    /**
     * @param depProfile
     *            the depProfile to set
     */
    public void setDepProfile(AppleDepProfile depProfile) {
        // Passing null detaches the device from any profile, which removes it from that profile's
        // count query.
        this.depProfile = depProfile;
    }

    /**
     * @return the deviceFamily
     */
    public String getDeviceFamily() {
        return deviceFamily;
    }

    /**
     * @param deviceFamily
     *            the deviceFamily to set
     */
    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    /**
     * @return the os
     */
    public String getOs() {
        return os;
    }

    /**
     * @param os
     *            the os to set
     */
    public void setOs(String os) {
        this.os = os;
    }

    /**
     * @return the device
     */
    public Device getDevice() {
        return device;
    }

    /**
     * @param device
     *            the device to set
     */
    public void setDevice(Device device) {
        // This link is set only here. The constructors never fill it.
        this.device = device;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Each non-null field is written as name=value followed by ", ". For example, a record
        // with only serialNumber C02X, customer id 7 and no device yields "AppleDepDevice
        // [serialNumber=C02X, customer=7, ]".
        StringBuilder builder = new StringBuilder();
        builder.append("AppleDepDevice ["); //$NON-NLS-1$
        if (serialNumber != null) {
            builder.append("serialNumber="); //$NON-NLS-1$
            builder.append(serialNumber);
            builder.append(", "); //$NON-NLS-1$
        }
        if (model != null) {
            builder.append("model="); //$NON-NLS-1$
            builder.append(model);
            builder.append(", "); //$NON-NLS-1$
        }
        if (description != null) {
            builder.append("description="); //$NON-NLS-1$
            builder.append(description);
            builder.append(", "); //$NON-NLS-1$
        }
        if (color != null) {
            builder.append("color="); //$NON-NLS-1$
            builder.append(color);
            builder.append(", "); //$NON-NLS-1$
        }
        if (assetTag != null) {
            builder.append("assetTag="); //$NON-NLS-1$
            builder.append(assetTag);
            builder.append(", "); //$NON-NLS-1$
        }
        if (profileStatus != null) {
            builder.append("profileStatus="); //$NON-NLS-1$
            builder.append(profileStatus);
            builder.append(", "); //$NON-NLS-1$
        }
        if (depProfile != null) {
            builder.append("depProfile="); //$NON-NLS-1$
            // The profile is shown as UUID - id - name instead of by calling the profile's own
            // toString.
            builder.append(depProfile.getProfileUUID());
            builder.append(" - "); //$NON-NLS-1$
            builder.append(depProfile.getProfileId());
            builder.append(" - "); //$NON-NLS-1$
            builder.append(depProfile.getProfileName());
            builder.append(", "); //$NON-NLS-1$
        }
        if (profileAssignTime != null) {
            builder.append("profileAssignTime="); //$NON-NLS-1$
            builder.append(profileAssignTime);
            builder.append(", "); //$NON-NLS-1$
        }
        if (profilePushTime != null) {
            builder.append("profilePushTime="); //$NON-NLS-1$
            builder.append(profilePushTime);
            builder.append(", "); //$NON-NLS-1$
        }
        if (deviceAssignedDate != null) {
            builder.append("deviceAssignedDate="); //$NON-NLS-1$
            builder.append(deviceAssignedDate);
            builder.append(", "); //$NON-NLS-1$
        }
        if (deviceAssignedBy != null) {
            builder.append("deviceAssignedBy="); //$NON-NLS-1$
            builder.append(deviceAssignedBy);
            builder.append(", "); //$NON-NLS-1$
        }
        if (deviceFamily != null) {
            builder.append("deviceFamily="); //$NON-NLS-1$
            builder.append(deviceFamily);
            builder.append(", "); //$NON-NLS-1$
        }
        if (os != null) {
            builder.append("os="); //$NON-NLS-1$
            builder.append(os);
            builder.append(", "); //$NON-NLS-1$
        }
        if (customer != null) {
            builder.append("customer="); //$NON-NLS-1$
            // Only the customer id is printed, not the linked Customer object.
            builder.append(customer.getCustomerId());
            builder.append(", "); //$NON-NLS-1$
        }
        // The device id comes last and gets no trailing separator, so the string ends with "]"
        // right after it when a device is linked.
        if (device != null) {
            builder.append("device="); //$NON-NLS-1$
            builder.append(device.getDeviceId());
        }
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

}
