/*
 * Maps one row of the installedapp table: an application reported on a single device, with its
 * identifier, name, version, sizes, management flags, status text and owning device. Its named
 * queries answer three kinds of question. They find the distinct apps across one customer's
 * devices or all devices of a platform, the apps that can be removed from a chosen set of devices
 * or device groups, and the apps one device has by status or identifier. The aggregate queries
 * build partial instances through the two field constructors rather than loading whole rows, so
 * those results carry no id, sizes or device.
 */
package com.dalvavio.mobilecontrol.server.device.installedapp;

import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.jpa.Base;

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
import javax.persistence.Table;

/**
 * this class is the root object for the installed applications
 */
@Entity
@Table( name = "installedapp" )
@NamedQueries( {
                       // Callers look these queries up by the NQ_ constants below and must bind
                       // values under the names param1 to param3, in the roles each query gives
                       // them.
                       @NamedQuery(
                               name = InstalledApp.NQ_SELECT_UNIQUE_BY_PLATFORM,
                               query = "select new com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp(count(this.installedAppId), this.name, this.identifier, this.version)"
                                       + "from InstalledApp this "
                                       + "where this.device.deviceGroup.customer.customerId=:param1 and this.device.os.platform=:param2 "
                                       + "group by this.name, this.identifier, this.version "
                                       + "order by this.name asc"
                       ),
                       @NamedQuery(
                               name = InstalledApp.NQ_SELECT_UNIQUE_MTA_BY_PLATFORM,
                               query = "select new com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp(count(this.installedAppId), this.name, this.identifier, this.version) "
                                       + "from InstalledApp this "
                                       + "where this.device.os.platform=:param1 "
                                       + "group by this.name, this.identifier, this.version "
                                       + "order by this.name asc"
                       ),
                       @NamedQuery(
                               name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_APPS_BY_DEVICE_IDS,
                               query = "select new com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp(" +
                                       "this.identifier, " +
                                       "max(this.name)) " + // we cannot aggregate over the name, just select the highest
                                       "from InstalledApp this " +
                                       "where " +
                                       "(this.status is null or (lower(this.status) <> '" + InstalledApp.INSTALLED_APP_STATUS_SYSTEM + "'" +
                                       " AND lower(this.status) <> 'containernonremovable'" +
                                       ")) and " +
                                       "this.device.deviceId in :param1 and " +
                                       "this.device.deviceGroup.customer.customerId=:param2 and " +
                                       "this.device.os.platform=:param3 " +
                                       "group by this.identifier"
                       ),
                       @NamedQuery(
                               name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_APPS_BY_DEVICE_GROUP_IDS,
                               query = "select new com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp("
                                       + "this.identifier, "
                                       + "max(this.name)) " // we cannot aggregate over the name, just select the highest
                                       + "from InstalledApp this "
                                       + "where "
                                       + "(this.status is null or (lower(this.status) <> '" + InstalledApp.INSTALLED_APP_STATUS_SYSTEM + "'"
                                       + " AND lower(this.status) <> 'containernonremovable'"
                                       + ")) and "
                                       + "this.device.deviceGroup.deviceGroupId in :param1 and "
                                       + "this.device.deviceGroup.customer.customerId=:param2 and "
                                       + "this.device.os.platform=:param3 "
                                       + "group by this.identifier"
                       ),
                       @NamedQuery(
                               name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_IOS_APPS_BY_DEVICE_IDS,
                               query = "select new com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp(" +
                                       "this.identifier, " +
                                       "max(this.name)) " + // we cannot aggregate over the name, just select the highest
                                       "from InstalledApp this " +
                                       "where " +
                                       "lower(this.status) = 'managed' and " +
                                       "this.device.deviceId in :param1 and " +
                                       "this.device.deviceGroup.customer.customerId=:param2 and " +
                                       "this.device.os.platform=:param3 " +
                                       "group by this.identifier"
                       ),
                       @NamedQuery(
                               name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_IOS_APPS_BY_DEVICE_GROUP_IDS,
                               query = "select new com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp(" +
                                       "this.identifier, " +
                                       "max(this.name)) " + // we cannot aggregate over the name, just select the highest
                                       "from InstalledApp this " +
                                       "where " +
                                       "lower(this.status) = 'managed' and " +
                                       "this.device.deviceGroup.deviceGroupId in :param1 and " +
                                       "this.device.deviceGroup.customer.customerId=:param2 and " +
                                       "this.device.os.platform=:param3 " +
                                       "group by this.identifier"
                       ),
                       @NamedQuery(
                               name = InstalledApp.NQ_SELECT_ALL_BY_DEVICE_AND_STATUS,
                               query = "select this "
                                       + "from InstalledApp this "
                                       + "where this.device.deviceId=:param1 "
                                       + "and lower(this.status)=lower(:param2) "
                                       + "order by this.name asc"
                       ),
                       @NamedQuery(
                               name = InstalledApp.NQ_SELECT_BY_DEVICE_AND_IDENTIFIER,
                               query = "select this "
                                       + "from InstalledApp this "
                                       + "where this.device.deviceId=:param1 "
                                       + "and lower(this.identifier)=lower(:param2)"
                       )
               } )
public class InstalledApp extends Base {

    private static final long serialVersionUID = -8680295455208440830L;

    // Yields one row per distinct name, identifier and version among the apps on one customer's
    // devices (param1) of one platform (param2), ordered by name; e.g. the same app at version 1
    // on three devices and version 2 on one device gives two rows.
    public static final String NQ_SELECT_UNIQUE_BY_PLATFORM = "InstalledApp.select_unique_by_platform";

    // Same grouping and order as the per-customer query, but across all customers, filtered only
    // by the platform in param1.
    public static final String NQ_SELECT_UNIQUE_MTA_BY_PLATFORM = "InstalledApp.select_unique_mta_by_platform";

    // Returns full entities for one device (param1) whose status equals param2 ignoring case, so
    // "System" and "system" both match; rows with a null status never match.
    public static final String NQ_SELECT_ALL_BY_DEVICE_AND_STATUS = "InstalledApp.select_all_by_device_and_status";

    // Groups by identifier alone, so an app present in several versions or on several devices
    // appears once, and max keeps the alphabetically highest name, e.g. "Mail" and "Mail Pro"
    // yield "Mail Pro". A row is kept when its status is null or, lowercased, is neither system
    // nor containernonremovable; the explicit null test is needed because a comparison with null
    // is never true in SQL. param1 is a collection of device ids, param2 the customer, param3 the
    // platform.
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_APPS_BY_DEVICE_IDS =
            "InstalledApp.select_unique_removable_android_apps_by_device_ids";

    // Same filter and grouping as the per-device Android query, but param1 holds device group ids.
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_APPS_BY_DEVICE_GROUP_IDS =
            "InstalledApp.select_unique_removable_android_apps_by_device_groups_ids";

    // Unlike the Android variants, a row counts as removable only when its lowercased status
    // equals managed, so rows with a null status are excluded; parameters are device ids, customer
    // and platform.
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_IOS_APPS_BY_DEVICE_IDS =
            "InstalledApp.select_unique_removable_ios_apps_by_device_ids";

    // Same as the per-device iOS query, with param1 holding device group ids.
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_IOS_APPS_BY_DEVICE_GROUP_IDS =
            "InstalledApp.select_unique_removable_ios_apps_by_device_group_ids";

    // Matches one device (param1) and an identifier compared case-insensitively with param2.
    public static final String NQ_SELECT_BY_DEVICE_AND_IDENTIFIER = "InstalledApp.select_by_device_and_identifier";

    // The removable-app queries compare statuses lowercased, so the mixed-case
    // containerNonRemovable value is matched there by its lowercase spelling.
    public static final String INSTALLED_APP_STATUS_SYSTEM = "system";

    public static final String INSTALLED_APP_STATUS_USER = "installed";

    public static final String INSTALLED_APP_STATUS_CONTAINER = "container";

    public static final String INSTALLED_APP_STATUS_CONTAINER_SYSTEM = "containerNonRemovable";

    // Assigned by the database identity column on insert, so a new instance has a null id until it
    // is persisted and flushed.
    @Id @GeneratedValue( strategy = GenerationType.IDENTITY )
    @Column( name = "installedappid" ) private Long installedAppId;

    @Column( name = "identifier" ) private String identifier;

    @Column( name = "name" ) private String name;

    @Column( name = "version" ) private String version;

    @Column( name = "appsize" ) private Long appSize;

    @Column( name = "datasize" ) private Long dataSize;

    @Column( name = "managementflags" ) private Integer managementFlags;

    @Column( name = "status" ) private String status;

    // Loaded together with the app whenever the app is loaded; the queries navigate through it to
    // reach customer, device group and platform. With updatable=false the device id is written
    // only on insert.
    @ManyToOne( fetch = FetchType.EAGER )
    @JoinColumn( name = "deviceid", updatable = false ) private Device device;

    // Target of the per-platform select-new projections; sets only name, identifier and version,
    // and every other field stays null.
    public InstalledApp( Long countUnused, String name, String identifier, String version ) {
        this.name = name;
        this.identifier = identifier;
        this.version = version;
    }

    // Target of the removable-app projections, which pass the identifier first and the aggregated
    // name second.
    public InstalledApp( String identifier, String name ) {
        this.name = name;
        this.identifier = identifier;
    }

    // No-argument constructor that JPA needs to instantiate loaded rows.
    public InstalledApp() { }

    /*
     ******************************************************************************************************************************************
     * getter & setter methods for installed applications
     ******************************************************************************************************************************************
     */

    public Long getInstalledAppId() {
        return installedAppId;
    }

    public void setInstalledAppId( Long installedAppId ) {
        this.installedAppId = installedAppId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier( String identifier ) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion( String version ) {
        this.version = version;
    }

    public Long getAppSize() {
        return appSize;
    }

    public void setAppSize( Long appSize ) {
        this.appSize = appSize;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public void setDataSize( Long dataSize ) {
        this.dataSize = dataSize;
    }

    public Integer getManagementFlags() {
        return managementFlags;
    }

    public void setManagementFlags( Integer managementFlags ) {
        this.managementFlags = managementFlags;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus( String status ) {
        this.status = status;
    }

    public Device getDevice() {
        return device;
    }

    // Because the join column is not updatable, a different device set on an already stored app is
    // not written to the database.
    public void setDevice( Device device ) {
        this.device = device;
    }

    @Override
    public String toString() {
        // Appends only the non-null fields, each followed by a comma and space; tan is always
        // appended, even when it is null.
        StringBuilder builder = new StringBuilder();
        builder.append( "InstalledApp [" );

        if( installedAppId != null ) {
            builder.append( "installedAppId=" );
            builder.append( installedAppId );
            builder.append( ", " );
        }

        if( identifier != null ) {
            builder.append( "identifier=" );
            builder.append( identifier );
            builder.append( ", " );
        }

        if( name != null ) {
            builder.append( "name=" );
            builder.append( name );
            builder.append( ", " );
        }

        if( version != null ) {
            builder.append( "version=" );
            builder.append( version );
            builder.append( ", " );
        }

        if( appSize != null ) {
            builder.append( "appSize=" );
            builder.append( appSize );
            builder.append( ", " );
        }

        if( dataSize != null ) {
            builder.append( "dataSize=" );
            builder.append( dataSize );
            builder.append( ", " );
        }

        if( managementFlags != null ) {
            builder.append( "managementFlags=" );
            builder.append( managementFlags );
            builder.append( ", " );
        }

        if( status != null ) {
            builder.append( "status=" );
            builder.append( status );
            builder.append( ", " );
        }

        // Prints only the device id rather than the whole device, keeping the string to this
        // entity's own data.
        if( device != null ) {
            builder.append( "deviceId=" );
            builder.append( device.getDeviceId() );
            builder.append( ", " );
        }

        // tan, updateDate, insertDate, insertedBy and updatedBy are inherited from Base.
        builder.append( "tan=" );
        builder.append( tan );
        builder.append( ", " );

        if( updateDate != null ) {
            builder.append( "updateDate=" );
            builder.append( updateDate );
            builder.append( ", " );
        }

        if( insertDate != null ) {
            builder.append( "insertDate=" );
            builder.append( insertDate );
            builder.append( ", " );
        }

        if( insertedBy != null ) {
            builder.append( "insertedby=" );
            builder.append( insertedBy );
            builder.append( ", " );
        }

        if( updatedBy != null ) {
            builder.append( "updatedby=" );
            builder.append( updatedBy );
        }

        builder.append( "]" );
        return builder.toString();
    }
}
