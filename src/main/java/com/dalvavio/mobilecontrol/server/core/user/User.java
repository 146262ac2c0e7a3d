/*
 * JPA entity for a user row tied to one customer, with a generated id and an optional display
 * name. Its named queries count a customer's users, count the property rows carrying the
 * keyring-sync key, and delete all such rows. The key is concatenated into the query text from
 * UserPropertyKeys as a compile-time constant.
 */
package com.dalvavio.mobilecontrol.server.core.user;

import com.dalvavio.mobilecontrol.server.customer.Customer;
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
import javax.validation.constraints.Size;

/**
 * A device user of a customer. The keyring-sync flag is a user property, see {@link UserPropertyKeys}.
 */
@Entity
@Table(name = "users")
@NamedQueries({
	// The sync-flag queries run on UserProperty, not User, so the count is of property rows with
	// that key. The delete is a bulk JPQL statement that bypasses the persistence context, so
	// UserProperty objects already loaded are not updated.
	@NamedQuery(name = User.NQ_COUNT, query = "select count(this.userId) from User this where this.customer.customerId=:param1"),
	@NamedQuery(name = User.NQ_COUNT_USER_WITH_SGN_SYNC_FLAG, query = "select count(prop.user) from UserProperty prop where prop.id.propertyKey='"
			+ UserPropertyKeys.SGN_KEYRING_SYNC + "'"),
	@NamedQuery(name = User.NQ_DELETE_SGN_SYNC_FLAG, query = "delete from UserProperty prop where prop.id.propertyKey='"
			+ UserPropertyKeys.SGN_KEYRING_SYNC + "'")
})
public class User extends Base {

	private static final long serialVersionUID = -6408914338221548407L;

	public static final String NQ_COUNT = "User.count";
	public static final String NQ_COUNT_USER_WITH_SGN_SYNC_FLAG = "User.countUserWithSgnSyncFlag";
	public static final String NQ_DELETE_SGN_SYNC_FLAG = "User.deleteSgnSyncFlag";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "userid")
	private Long userId;

	// customerid is required and not updatable, so setCustomer after the insert does not move the
	// stored user to another customer.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false, updatable = false)
	private Customer customer;

	@Column(name = "displayname")
	@Size(max = 255)
	private String displayName;

	public Long getUserId() {
		return userId;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return "User [userId=" + userId + ", displayName=" + displayName + ", " + super.toString() + "]";
	}
}
