/*
 * JPA entity for an app reputation: a named app list for one platform, owned by one customer and
 * linkable to more customers through the appreputationcustomerrel join table. The named queries
 * find the reputations a customer can see by checking that table, either in a subquery on
 * AppReputationCustomerRel or by joining assignedCustomers. None of them read the owning customer
 * column. Callers such as AppReputationList look up the queries by the NQ_ constants and bind
 * param1 to param3.
 */
package com.dalvavio.mobilecontrol.server.appreputation;

import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * This object represent an app reputation.
 *
 */
@Entity
@Table(name = "appreputation")
@NamedQueries({
   // What each parameter means differs per query. Here param1 is the customer id and param2 the
   // platform, and results are sorted by name ascending. In NQ_GET, param1 is the reputation id
   // and param2 the customer id. In the name query, param1 is the name, param2 the platform and
   // param3 the customer id.
   @NamedQuery(name = AppReputation.NQ_FIND_ALL_FOR_CUSTOMER_AND_PLATFORM, query = "select this from AppReputation this where this.platform=:param2 and this.appReputationId in (Select rel.id.appReputationId from AppReputationCustomerRel rel where rel.id.customerID=:param1) ORDER BY this.name ASC"),
   @NamedQuery(name = AppReputation.NQ_GET, query = "SELECT this From AppReputation this where this.appReputationId=:param1 and this.appReputationId in (Select rel.id.appReputationId from AppReputationCustomerRel rel where rel.id.customerID=:param2)"),
   @NamedQuery(name = AppReputation.NQ_FIND_ALL_BY_NAME_AND_PLATFORM_AND_CUSTOMER, query = "SELECT this From AppReputation this where this.name=:param1 and this.platform=:param2 and this.appReputationId in (Select rel.id.appReputationId from AppReputationCustomerRel rel where rel.id.customerID=:param3)"),
   @NamedQuery(name = AppReputation.NQ_LIST_BY_ASSIGNED_CUSTOMER, query = "select this from AppReputation this left outer join this.assignedCustomers assignedCustomers where assignedCustomers.customerId=:param1")
})
public class AppReputation extends Base {
	private static final long serialVersionUID = 1534241689145554294L;

	// Each constant must equal the name in its @NamedQuery, because callers pass it to
	// createNamedQuery.
	public static final String NQ_FIND_ALL_FOR_CUSTOMER_AND_PLATFORM = "AppReputation.find_all_for_customer_and_platform";
	public static final String NQ_GET = "AppReputation.get";
	public static final String NQ_FIND_ALL_BY_NAME_AND_PLATFORM_AND_CUSTOMER = "AppReputation.find_all_for_name_and_platform_and_customer";
	public static final String NQ_LIST_BY_ASSIGNED_CUSTOMER = "AppReputation.listByAssignedCustomer";

	public static final long MAX_APPS_PER_APP_REPUTATION = 10000;

	// Set by the database identity column on insert, so it is null on a new entity that has not
	// been saved.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "appreputationid")
	protected Long appReputationId;

	@Column(name = "name", nullable = false)
	@Size(max = 255)
	@NotNull
	private String name;

	// The whole app list is stored in one text column. The lazy fetch is only a hint to the JPA
	// provider.
	@Column(name = "applist", nullable = true)
	@Basic(fetch = FetchType.LAZY)
	private String appList;

	// Stored as the enum constant's name, so renaming an OsPlatform constant would no longer match
	// stored rows or the platform parameter in the queries.
	@Enumerated(EnumType.STRING)
	@NotNull
	@Column(name = "platform", nullable = false)
	private OsPlatform platform;

	// The owning customer is required on insert and is loaded with every reputation. Because of
	// updatable = false, a later setCustomer is never written to the row.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
	protected Customer customer;

	// Maps the same join table that the named queries read through AppReputationCustomerRel.
	// Adding a customer here is what makes the reputation appear in those queries for that
	// customer.
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "appreputationcustomerrel", joinColumns = @JoinColumn(name = "appreputationid", referencedColumnName = "appreputationid"), inverseJoinColumns = @JoinColumn(name = "customerid", referencedColumnName = "customerid"))
	protected List<Customer> assignedCustomers;

  // Inverse side, owned by ComplianceCriteria.appReputation. With orphan removal, criteria removed
  // from this list are deleted when the change is flushed.
  @OneToMany(mappedBy = "appReputation", fetch = FetchType.LAZY, orphanRemoval = true)
  private List<ComplianceCriteria> complianceCriteria;

	// The column is required, but the Long field can be null until it is set, and toString then
	// leaves it out.
	@Column(name = "size", nullable = false)
	private Long size;

	/**
	 * @return the appReputationId
	 */
	public Long getAppReputationId() {
		return appReputationId;
	}

	/**
	 * @param appReputationId
	 *            the appReputationId to set
	 */
	public void setAppReputationId(Long appReputationId) {
		this.appReputationId = appReputationId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the appList
	 */
	public String getAppList() {
		return appList;
	}

	/**
	 * @param appList
	 *            the appList to set
	 */
	public void setAppList(String appList) {
		this.appList = appList;
	}

	/**
	 * @return the platform
	 */
	public OsPlatform getPlatform() {
		return platform;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public void setPlatform(OsPlatform platform) {
		this.platform = platform;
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
	 * @return the assignedCustomers
	 */
	public List<Customer> getAssignedCustomers() {
		return assignedCustomers;
	}

	/**
	 * @param assignedCustomers
	 *            the assignedCustomers to set
	 */
	public void setAssignedCustomers(List<Customer> assignedCustomers) {
		this.assignedCustomers = assignedCustomers;
	}

	/**
	 * @return the size
	 */
	public Long getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(Long size) {
		this.size = size;
	}

  public List<ComplianceCriteria> getComplianceCriteria() {
    return complianceCriteria;
  }

  public void setComplianceCriteria(List<ComplianceCriteria> complianceCriteria) {
    this.complianceCriteria = complianceCriteria;
  }

  // Appends ", " after each non-null field and prints insertDate last with no separator. It leaves
  // out appList, customer and both collections, so logging does not touch lazily fetched data. For
  // id 5 and name "A", the text begins "AppReputation [appReputationId=5, name=A, tan=".
  @Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("AppReputation ["); //$NON-NLS-1$
		if (appReputationId != null) {
			builder.append("appReputationId="); //$NON-NLS-1$
			builder.append(appReputationId);
			builder.append(", "); //$NON-NLS-1$
		}
		if (name != null) {
			builder.append("name="); //$NON-NLS-1$
			builder.append(name);
			builder.append(", "); //$NON-NLS-1$
		}
		if (platform != null) {
			builder.append("platform="); //$NON-NLS-1$
			builder.append(platform);
			builder.append(", "); //$NON-NLS-1$
		}
		if(size != null) {
			builder.append("size="); //$NON-NLS-1$
			builder.append(size);
			builder.append(", "); //$NON-NLS-1$
		}
		// tan, updateDate and insertDate come from Base. tan is appended without the null check
		// used for the other fields.
		builder.append("tan="); //$NON-NLS-1$
		builder.append(tan);
		builder.append(", "); //$NON-NLS-1$
		if (updateDate != null) {
			builder.append("updateDate="); //$NON-NLS-1$
			builder.append(updateDate);
			builder.append(", "); //$NON-NLS-1$
		}
		if (insertDate != null) {
			builder.append("insertDate="); //$NON-NLS-1$
			builder.append(insertDate);
		}
		builder.append("]"); //$NON-NLS-1$

		return builder.toString();
	}

}
