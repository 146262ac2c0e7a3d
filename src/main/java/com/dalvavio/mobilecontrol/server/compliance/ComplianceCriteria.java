/*
 * JPA entity for a single compliance rule row. It is keyed by a database-generated id and
 * optionally linked to an app reputation, which is loaded together with it.
 */
package com.dalvavio.mobilecontrol.server.compliance;

import com.dalvavio.mobilecontrol.server.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One compliance rule; a rule about apps refers to the app reputation list it checks against.
 */
@Entity
@Table(name = "compliancecriteria")
public class ComplianceCriteria extends Base {

	private static final long serialVersionUID = 8846371021570460317L;

	/**
	 * IDENTITY, so the id stays null until the row is inserted and the database assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "compliancecriteriaid")
	private Long complianceCriteriaId;

	/**
	 * A nullable column. EAGER makes every load of a rule bring its reputation with it.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "appreputationid", nullable = true)
	private AppReputation appReputation;
}
