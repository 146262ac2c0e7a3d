/*
 * Entity callbacks for WindowsDesktopProfile that copy the profile's audit user onto its MdmFile
 * before the row is written.
 */
package com.dalvavio.mobilecontrol.server.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

public class WindowsDesktopProfileListener extends
                                       AbstractManagedObjectListener<WindowsDesktopProfile, WindowsDesktopProfileRevision> implements
                                                                                                                          Serializable {

    private static final long serialVersionUID = 615727360087353608L;

    public WindowsDesktopProfileListener() {
        // The logger field belongs to the base listener and is bound here to the concrete listener
        // class.
        this.logger = Logger.getLogger( this.getClass() );
    }

    @PreUpdate
    public void preUpdateEntity( WindowsDesktopProfile wdProfile ) {
        // The profile must have an MdmFile at this point. The MERGE cascade then writes the file
        // with the same updatedBy.
        wdProfile.getMdmFile().setUpdatedBy( wdProfile.getUpdatedBy() );
    }

    @PrePersist
    public void prePersitEntity( WindowsDesktopProfile wdProfile ) {
        wdProfile.getMdmFile().setInsertedBy( wdProfile.getInsertedBy() );
    }

}
