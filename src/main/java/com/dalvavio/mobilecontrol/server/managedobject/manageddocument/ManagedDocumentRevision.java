/*
 * Revision entity for managed documents. Besides the shared revision fields, it records the file
 * and the category the document had when the revision was taken. Both are set only in the copying
 * constructor and are exposed read-only.
 */
package com.dalvavio.mobilecontrol.server.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * Snapshot of a managed document. Discriminator 5 matches the document entity.
 */
@Entity
@Table(name = "manageddocumentrevision")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_MANAGED_DOCUMENT)
public class ManagedDocumentRevision extends ManagedObjectRevision {

	private static final long serialVersionUID = 4795271264063932925L;

	// Successive revisions can point at the same file.
	@ManyToOne(targetEntity = MdmFile.class)
	private MdmFile mdmFile;

	@Column(name = "category", nullable = true)
	@Size(max = 255)
	private String category;

	/**
	 * Used by the persistence provider when it loads rows.
	 */
	public ManagedDocumentRevision() {
	}

	public ManagedDocumentRevision(ManagedDocument document) {
		super(document);
		// Copies the file reference, not the file, so the revision points at the same MdmFile row
		// the document did; if the document later switches files, this revision keeps the old one.
		this.mdmFile = document.getMdmFile();
		this.category = document.getCategory();
	}

	public MdmFile getMdmFile() {
		return mdmFile;
	}

	public String getCategory() {
		return category;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ManagedDocumentRevision [").append(super.toString());
		if (mdmFile != null) {
			sb.append("mdmFileId=").append(mdmFile.getMdmFileId()).append(", ");
		}
		sb.append("category=").append(category).append("]");
		return sb.toString();
	}
}
