/*
 * History record of a Windows desktop profile, stored in table windesktopprofilerevision. It keeps
 * the profile fields through ManagedObjectRevision and points at the MdmFile the profile had when
 * the copy was made.
 */
package com.dalvavio.mobilecontrol.server.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "windesktopprofilerevision")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_WINDESKTOPPROFILE)
public class WindowsDesktopProfileRevision extends ManagedObjectRevision {
    private static final long serialVersionUID = 3410253723553332577L;

    /**
     * ManyToOne because several revisions can point at one file. With no cascade, the file must
     * already be persisted when a revision is saved.
     */
    @ManyToOne(targetEntity = MdmFile.class)
    private MdmFile           mdmFile;

    public WindowsDesktopProfileRevision() {
    }

    public WindowsDesktopProfileRevision(WindowsDesktopProfile managedObject) {
        super( managedObject );
        // Stores a reference to the profile's own MdmFile, so changes saved to that file row show
        // in every revision that points at it.
        this.mdmFile = managedObject.getMdmFile();
    }

    /**
     * @return the mdmFile
     */
    public MdmFile getMdmFile() {
        return this.mdmFile;
    }

    /**
     * @param mdmFile
     *            the mdmFile to set
     */
    public void setMdmFile( MdmFile mdmFile ) {
        this.mdmFile = mdmFile;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "WindowsDesktopProfileRevision [" );
        builder.append( super.toString() );
        if ( this.mdmFile != null ) {
            builder.append( "mdmFile=" );
            builder.append( this.mdmFile );
        }
        builder.append( "]" );
        return builder.toString();
    }

}
