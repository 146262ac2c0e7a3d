/*
 * Entity for a document managed object: an uploaded file plus an optional free-text category, kept
 * in its own table. Every named query is limited to one customer through ManagedObjectCustomerRel.
 * They list the customer's documents by name, list the distinct non-empty categories in use, and
 * find a document by its name. The constructor stamps the managed-object type, so new instances
 * are classed as documents.
 */
package com.dalvavio.mobilecontrol.server.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * A document handed out to devices: its file and an optional category. Discriminator 5 like
 * ManagedDocumentRevision. Names are unique per customer.
 */
@Entity
@Table(name = "manageddocument")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_MANAGED_DOCUMENT)
@NamedQueries({
	// The first two queries take the customer id as param1; the get-by-name query takes the name
	// as param1 and the customer id as param2, so callers must bind them in that order. The
	// category query drops null and empty categories.
	@NamedQuery(name = ManagedDocument.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this From ManagedDocument this"
			+ " where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
			+ " where rel.id.customerID=:param1) order by this.name"),
	@NamedQuery(name = ManagedDocument.NQ_SELECT_ALL_CATEGORY_FOR_CUSTOMER, query = "SELECT DISTINCT this.category From ManagedDocument this"
			+ " where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
			+ " where rel.id.customerID=:param1) and this.category IS NOT NULL and this.category <> '' order by this.category"),
	@NamedQuery(name = ManagedDocument.NQ_GET_BY_NAME, query = "SELECT this From ManagedDocument this where this.name=:param1"
			+ " and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
			+ " where rel.id.customerID=:param2)")
})
public class ManagedDocument extends ManagedObject {

	private static final long serialVersionUID = -2210420006457000640L;

	public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "ManagedDocument.select_all_for_customer";
	public static final String NQ_SELECT_ALL_CATEGORY_FOR_CUSTOMER = "ManagedDocument.select_all_category_for_customer";
	public static final String NQ_GET_BY_NAME = "ManagedDocument.get_by_name";

	// REMOVE is not cascaded, so revisions can keep referring to the file.
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH }, targetEntity = MdmFile.class)
	private MdmFile mdmFile;

	// Nullable, and the category list query skips null or empty values, so a document with a blank
	// category adds no entry to that list.
	@Column(name = "category", nullable = true)
	@Size(max = 255)
	private String category;

	public ManagedDocument() {
		super();
		// New instances start out typed as managed documents.
		setManagedObjectType(ManagedObjectType.managedDocument);
	}

	public MdmFile getMdmFile() {
		return mdmFile;
	}

	public void setMdmFile(MdmFile mdmFile) {
		this.mdmFile = mdmFile;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ManagedDocument [").append(super.toString());
		if (mdmFile != null) {
			sb.append("mdmFileId=").append(mdmFile.getMdmFileId()).append(", ");
		}
		sb.append("category=").append(category).append("]");
		return sb.toString();
	}
}
