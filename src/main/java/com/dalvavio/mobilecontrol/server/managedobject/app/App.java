/*
 * An entity describes an app record, and its named JPQL queries list, fetch or check apps within
 * one customer's scope. Most queries count an app as the customer's when a
 * ManagedObjectCustomerRel row links the app id to that customer id. Those queries then narrow by
 * type, by a set of types, or by name and version. The category query instead joins the assigned
 * customers and matches a prefix. The constructor sets the managed-object type to app and sets
 * managed to false. Installer files and recommended device groups are kept in join tables and
 * loaded lazily. toString prints only the scalar fields that are not null.
 */
package com.dalvavio.mobilecontrol.server.managedobject.app;

import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * App data
 * 
 */
@Entity
@EntityListeners(AppListener.class)
@NamedQueries({
		// An app linked to several customers appears in each of their lists. param1 is the
		// customer id, and results are sorted by name.
		@NamedQuery(name = App.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this "
				+ "From App this where this.managedObjectId in (Select rel.id.managedObjectId "
				+ "from ManagedObjectCustomerRel rel "
				+ "where rel.id.customerID=:param1) order by this.name"),
		@NamedQuery(name = App.NQ_GET, query = "SELECT this "
				+ "From App this where this.managedObjectId=:param1 and this.managedObjectId in (Select rel.id.managedObjectId "
				+ "from ManagedObjectCustomerRel rel "
				+ "where rel.id.customerID=:param2)"),
		@NamedQuery(name = App.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE, query = "SELECT this "
				+ "From App this where this.managedObjectId in (Select rel.id.managedObjectId "
				+ "from ManagedObjectCustomerRel rel "
				+ "where rel.id.customerID=:param1) "
				+ "and this.appType=:param2 order by this.name"),
		@NamedQuery(name = App.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPES, query = "SELECT this From "
				+ "App this where this.managedObjectId in (Select rel.id.managedObjectId "
				+ "from ManagedObjectCustomerRel rel "
				+ "where rel.id.customerID=:param1) "
				+ "and this.appType in :param2 order by this.name"),
		@NamedQuery(name = App.NQ_SELECT_APPS_BY_NAME_VERSION, query = "SELECT this "
				+ "From App this where this.name=:param1 and this.version=:param2 "
				+ "and this.managedObjectId in (Select rel.id.managedObjectId "
				+ "from ManagedObjectCustomerRel rel "
				+ "where rel.id.customerID=:param3)"),
		@NamedQuery(name = App.NQ_SELECT_APPS_BY_NAME_VERSION_TYPES, query = "SELECT this "
				+ "From App this where this.name=:param1 and this.version=:param2 "
				+ "and this.managedObjectId in (Select rel.id.managedObjectId "
				+ "from ManagedObjectCustomerRel rel "
				+ "where rel.id.customerID=:param3) "
				+ "and this.appType in :param4"),
		@NamedQuery(name = App.NQ_SELECT_APP_CATEGROY_SUGGESTION, query = "SELECT DISTINCT this.category "
				+ "FROM App this "
				+ "left join this.assignedCustomers "
				+ "assignedCustomer WHERE assignedCustomer.customerId = :customerId "
				+ "AND this.category IS NOT NULL AND this.category <> '' "
				+ "AND this.category LIKE :query") })
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_APP)
@Table(name = "app")
public class App extends ManagedObject {

	/** serialVersionUID */
	private static final long serialVersionUID = -5871789457708137678L;

	/** Named query identifier to select all App objects for a specified customer id. */
	public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "App.select_all_for_customer";
	
	// This is like the customer list, but also filters on a single AppType passed as param2.
	public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE = "App.select_all_for_customer_by_type";

	// This one filters on a collection of AppTypes through IN, passed as param2.
	public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPES = "App.select_all_for_customer_by_types";

	/** Named query identifier to select the App object for a specified id and customer id. */
	public static final String NQ_GET = "App.get";
	
	// This matches apps by exact name (param1) and version (param2) within customer param3.
	public static final String NQ_SELECT_APPS_BY_NAME_VERSION = "App.select_profiles_by_name_version";
	// This is the same match as name and version, with a collection of AppTypes in param4 added.
	// The gateway uses it to find duplicates within one platform family.
	public static final String NQ_SELECT_APPS_BY_NAME_VERSION_TYPES = "App.select_profiles_by_name_version_types";

	// This query uses the named placeholders :customerId and :query rather than param1.. It skips
	// null and empty categories, and it uses LIKE, so the caller must supply any wildcard, for
	// example "Gam%" matches "Games".
	public static final String NQ_SELECT_APP_CATEGROY_SUGGESTION = "App.select_app_category_suggestion";

	public static final String MANAGED_OBJECT_TYPE_APP = "App";

	public static final String CATEGORY_RECOMMENDED = "Recommended";

	public static final String CATEGORY_REQUIRED = "Required";
	
	/** MDM File */
	@OneToMany(cascade = { CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH }, targetEntity = MdmFile.class, fetch = FetchType.LAZY)
    @JoinTable(name = "appmdmfilerel", joinColumns = @JoinColumn(name = "managedobjectid", referencedColumnName = "managedobjectid"), inverseJoinColumns = @JoinColumn(name = "mdmfileid", referencedColumnName = "mdmfileid"))
    protected List<MdmFile> mdmFiles;

	/** Path to the application installer file or an external url, depending on the {AppType}. */
	@Column(name = "fileurl", nullable = true)
	@Size(max = 255)
	private String fileUrl;
	
	/** Type of the application file.*/
	@Basic
	@Column(name = "apptype", nullable=false)
	@Enumerated(EnumType.STRING)
	private AppType appType;
	
	/** App identifier of the application. */
	@Column(name="identifier", nullable=true)
	@Size(max=255)
	private String identifier;
	
	/** Optional category. */
	@Column(name="category", nullable=true)
	@Size(max=255)
	private String category;

	/** Indicates if this app has to be managed. */
	@Column(name="managed", nullable=false)
	private Boolean managed;

	// There is no cascade, so adding a group to this list links an existing group row and never
	// persists a new group. The lazy list can only be read while a persistence context is open.
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "appdevicegrouprel", joinColumns = @JoinColumn(name = "managedobjectid", referencedColumnName = "managedobjectid"), inverseJoinColumns = @JoinColumn(name = "devicegroupid", referencedColumnName = "devicegroupid"))
	protected List<DeviceGroup> assignedRecommendedDeviceGroups;

	/**
	 * Constructor.
	 */
	public App() {
		// The superclass constructor runs first, so the type and flag set below are not
		// overwritten by it.
		super();

		setManagedObjectType(ManagedObjectType.app);
		// The managed column is non-null, so new apps start with false to give it a value before
		// they are persisted.
		managed = false;
	}
	
	/**
	 * @return the mdmFiles
	 */
	public List<MdmFile> getMdmFiles() {
		// This returns the entity's own list, not a copy, so changes made through it alter the
		// persisted relation.
		return this.mdmFiles;
	}

	/**
	 * @param mdmFiles
	 *            the mdmFiles to set
	 */
	public void setMdmFiles(List<MdmFile> mdmFiles) {
		this.mdmFiles = mdmFiles;
	}

	/**
	 * @return the fileUrl
	 */
	public String getFileUrl() {
		return this.fileUrl;
	}

	/**
	 * @param fileUrl
	 *            the fileUrl to set
	 */
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * @return the appType
	 */
	public AppType getAppType() {
		return this.appType;
	}

	/**
	 * @param appType
	 *            the appType to set
	 */
	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 * @param identifier
	 *            the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * @return the assignedRecommendedDeviceGroups
	 */
	public List<DeviceGroup> getAssignedRecommendedDeviceGroups() {
		// This returns the live collection. AppGateway.saveGroupAssigment adds and removes groups
		// through it in place.
		return this.assignedRecommendedDeviceGroups;
	}

	/**
	 * @param assignedRecommendedDeviceGroups
	 *            the assignedRecommendedDeviceGroups to set
	 */
	public void setAssignedRecommendedDeviceGroups(
			List<DeviceGroup> assignedRecommendedDeviceGroups) {
		this.assignedRecommendedDeviceGroups = assignedRecommendedDeviceGroups;
	}

	/* (non-Javadoc)
	 * @see com.dalvavio.mobilecontrol.server.managedobject.ManagedObject#toString()
	 */
	@Override
	public String toString() {
		// The lazy file and device-group collections are left out, so logging an app does not load
		// them.
		final StringBuilder sb = new StringBuilder();
		sb.append("App [");
		sb.append(super.toString());
		
		if (fileUrl != null) {
			sb.append("fileUrl=").append(fileUrl).append(", ");
		}
		
		if (appType != null) {
			sb.append("appType=").append(appType).append(", ");
		}
		
		if (identifier != null) {
			sb.append("identifier=").append(identifier).append(", ");
		}
		
		if (category != null) {
			sb.append("category=").append(category);
		}
		
		if (managed != null) {
			sb.append("managed=").append(managed);
		}
		
		sb.append("]");
		return sb.toString();
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}

	// The wrapper type can hold null even though the column is non-null, so saving an app after
	// setManaged(null) fails at the database.
	public Boolean getManaged() {
		return managed;
	}

	public void setManaged(Boolean managed) {
		this.managed = managed;
	}

}
