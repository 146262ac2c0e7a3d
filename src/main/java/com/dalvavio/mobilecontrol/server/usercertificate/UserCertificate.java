/*
 * JPA entity that stores certificate bytes for one user name and system id within a customer, with
 * an optional password and external id. The table's unique constraint on customer, system id and
 * user name matches the count query that UserCertificateGateway runs before inserting, so a
 * duplicate is rejected in code with a readable message before the database would refuse it. Every
 * named query filters by customer id. Insert date and the inserted-by and updated-by values used
 * by the gateway are inherited from Base.
 */
package com.dalvavio.mobilecontrol.server.usercertificate;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@NamedQueries({
	// Parameters are named param1 to param3 by their position in each where clause, so the
	// customer id is param1 here but param2 or param3 in the other queries; callers must bind them
	// in that order.
	@NamedQuery(name = UserCertificate.NQ_SELECT_ALL, query = "select this from UserCertificate this where this.customer.customerId=:param1 order by this.userName asc"),
	@NamedQuery(name = UserCertificate.NQ_SELECT_ALL_WITH_SYSTEMID, query = "select this from UserCertificate this where this.systemId=:param1 and this.customer.customerId=:param2 order by this.userName asc"),
	@NamedQuery(name = UserCertificate.NQ_SELECT_BY_USERNAME, query = "select this from UserCertificate this where this.userName=:param1 and this.customer.customerId=:param2"),
	@NamedQuery(name = UserCertificate.NQ_COUNT_BY_USERNAME_AND_SYSTEMID, query = "select COUNT(this.userName) from UserCertificate this where this.userName=:param1 and this.systemId=:param2 and this.customer.customerId=:param3"),
	@NamedQuery(name = UserCertificate.NQ_SELECT_BY_USERNAME_AND_SYSTEMID, query = "select this from UserCertificate this where this.userName=:param1 and this.systemId=:param2 and this.customer.customerId=:param3 order by this.userName asc"),
})
@Entity
@Table(name = "usercertificate", uniqueConstraints = @UniqueConstraint(columnNames = { "customerid", "systemid", "username" }))
public class UserCertificate extends Base
{
	// Keys for the named queries above, passed to createNamedQuery by the gateway and the list
	// bean.
	public final static String NQ_SELECT_ALL = "UserCertificate.selectAll";
	public final static String NQ_SELECT_ALL_WITH_SYSTEMID = "UserCertificate.selectAllWithSystemId";
	public final static String NQ_COUNT_BY_USERNAME_AND_SYSTEMID = "UserCertificate.countByUserNameAndSystemId";
	public final static String NQ_SELECT_BY_USERNAME = "UserCertificate.selectByUserName";
	public final static String NQ_SELECT_BY_USERNAME_AND_SYSTEMID = "UserCertificate.selectByUserNameAndSystemId";

	private static final long serialVersionUID = -4320495181353847675L;

	// Stays null until the database assigns it from the identity column on insert.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "usercertificateid")
	private Long usercertificateId;

	// With systemId and customer, this forms the unique key; Bean Validation rejects null or more
	// than 255 characters before the row is written.
	@Column(nullable = false, name = "username")
	@NotNull
	@Size(max = 255)
	private String userName;

	@Column(nullable = false, name = "systemid")
	@NotNull
	@Size(max = 255)
	private String systemId;

	// The customer is fetched with each certificate; updatable=false keeps the customerid column
	// fixed after insert, so changing the customer later is not written on update.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", insertable = true, updatable = false)
	private Customer customer;

	// Stored as a large object and marked for lazy fetch, so list queries need not read the bytes,
	// though lazy basic fetch is only a hint the provider may ignore.
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "certificatedata")
	private byte[] certificateData;

	// Optional and unchecked for null; toString masks it rather than printing it.
	@Column(name = "password", nullable = true)
	@Size(max = 255)
	private String password;

	@Column(name = "externalid", nullable = true)
	@Size(max = 255)
	private String externalId;

	/**
	 * @return the customer
	 */
	public Customer getCustomer()
	{
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}

	/**
	 * @return the certificateData
	 */
	public byte[] getCertificateData()
	{
		// Returns the stored array itself, so changing its contents changes the entity.
		return certificateData;
	}

	/**
	 * @param certificateData the certificateData to set
	 */
	public void setCertificateData(byte[] certificateData)
	{
		// Keeps the given array without copying it.
		this.certificateData = certificateData;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * @return the externalId
	 */
	public String getExternalId()
	{
		return externalId;
	}

	/**
	 * @param externalId the externalId to set
	 */
	public void setExternalId(String externalId)
	{
		this.externalId = externalId;
	}

	/**
	 * @return the usercertificateId
	 */
	public Long getUsercertificateId()
	{
		return usercertificateId;
	}

	/**
	 * @param usercertificateId the usercertificateId to set
	 */
	public void setUsercertificateId(Long usercertificateId)
	{
		this.usercertificateId = usercertificateId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * @return the systemId
	 */
	public String getSystemId()
	{
		return systemId;
	}

	/**
	 * @param systemId the systemId to set
	 */
	public void setSystemId(String systemId)
	{
		this.systemId = systemId;
	}

	@Override
	public String toString()
	{
		// Only non-null id, password and external id are shown; user name, system id, customer and
		// certificate bytes never appear. For example id 7 with external id "x" and no password
		// gives "UserCertificate [usercertificateId=7, externalId=x]".
		final StringBuilder builder = new StringBuilder();
		builder.append("UserCertificate [");
		if (usercertificateId != null)
			builder.append("usercertificateId=").append(usercertificateId).append(", ");
		// The password value is replaced by a fixed mask, so only its presence shows.
		if (password != null)
			builder.append("password=").append("********").append(", ");
		if (externalId != null)
			builder.append("externalId=").append(externalId);
		builder.append("]");
		return builder.toString();
	}


}
