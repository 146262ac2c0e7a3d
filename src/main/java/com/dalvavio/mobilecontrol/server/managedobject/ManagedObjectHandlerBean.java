/*
 * Records an audit revision each time a managed object is created, updated or deleted. Each public
 * method checks the object's concrete type against a fixed instanceof chain, builds the matching
 * revision entity from the object, and stamps it with the user, the current time and the action
 * through a private helper. It then persists the revision through the injected entity manager.
 * Because the bean requires an existing transaction, the revision is committed or rolled back
 * together with the caller's change to the object. An object whose type is not in the chain
 * produces no revision and no error.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.managedobject.manageddocument.ManagedDocumentRevision;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.managedobject.revision.RevisionAction;
import com.dalvavio.mobilecontrol.server.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.managedobject.taskbundle.TaskBundleRevision;
import com.dalvavio.mobilecontrol.server.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.managedobject.windesktopprofile.WindowsDesktopProfileRevision;
import com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile.WindowsPhoneProfileRevision;

import java.io.Serializable;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * EJB for Handling ManagedObject ( Revision Handling )
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class ManagedObjectHandlerBean implements Serializable {

    /**
     * Fixed serial version for this Serializable bean; changing it makes previously serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = -5508057598617048746L;

    /**
     * The Entity Manager Instance.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * sets data for update revision of a managed object revision
     *
     * @param r the revision to be filled
     * @param o the object that is revised
     */
    private void setUpdateRevisionData(final ManagedObjectRevision r, final ManagedObject o) {
        // The revision's author is the object's last updater, so the caller must set updatedBy on
        // the object before calling createUpdateRevision, or the change is credited to the
        // previous editor.
        r.setInsertedBy(o.getUpdatedBy());
        // The timestamp is taken when the revision is built, not copied from any date stored on
        // the object.
        r.setInsertDate(new Date());
        // This action value, and where the user is read from, are the only differences between
        // this helper and the persist and delete helpers.
        r.setRevisionAction(RevisionAction.updated);
    }

    /**
     * creates a revision of an object after it has been updated
     *
     * @param object the managed object that has been updated
     */
    public void createUpdateRevision(final ManagedObject object) {
        // Only the first matching branch runs, so each call persists at most one revision; a null
        // object matches no branch and the method returns without persisting anything.
        if (object instanceof AndroidProfile) {
            final AndroidProfile ap = (AndroidProfile) object;
            final AndroidProfileRevision revision = new AndroidProfileRevision(ap);
            setUpdateRevisionData(revision, object);
            // persist only queues the insert in the caller's transaction; the row is written at
            // flush or commit.
            em.persist(revision);
        } else if (object instanceof IosProfile) {
            final IosProfile ip = (IosProfile) object;
            final IosProfileRevision irev = new IosProfileRevision(ip);
            setUpdateRevisionData(irev, object);
            em.persist(irev);
        } else if (object instanceof App) {
            final App app = (App) object;
            final AppRevision appRevision = new AppRevision(app);
            setUpdateRevisionData(appRevision, object);
            em.persist(appRevision);
        } else if (object instanceof WindowsPhoneProfile) {
            final WindowsPhoneProfile revProfile = (WindowsPhoneProfile) object;
            final WindowsPhoneProfileRevision wprev = new WindowsPhoneProfileRevision(revProfile);
            setUpdateRevisionData(wprev, object);
            em.persist(wprev);
        } else if (object instanceof WindowsDesktopProfile) {
            final WindowsDesktopProfile wdProfile = (WindowsDesktopProfile) object;
            final WindowsDesktopProfileRevision wdProfileRevision = new WindowsDesktopProfileRevision(wdProfile);
            setUpdateRevisionData(wdProfileRevision, object);
            em.persist(wdProfileRevision);
        } else if (object instanceof TaskBundle) {
            final TaskBundle taskBundle = (TaskBundle) object;
            // The task bundle revision also receives the updater through its constructor; the
            // helper then sets insertedBy to the same value.
            final TaskBundleRevision taskBundleRevision = new TaskBundleRevision(taskBundle, object.getUpdatedBy());
            setUpdateRevisionData(taskBundleRevision, object);
            em.persist(taskBundleRevision);
        } else if (object instanceof ManagedDocument) {
            final ManagedDocument document = (ManagedDocument) object;
            final ManagedDocumentRevision documentRevision = new ManagedDocumentRevision(document);
            setUpdateRevisionData(documentRevision, object);
            em.persist(documentRevision);
        }
    }

    /**
     * Fills data for the insert/persist revision of a revision
     *
     * @param r         the revision to be filled
     * @param insertedBy the name of the user who inserted the object
     */
    private void setPersistRevisionData(final ManagedObjectRevision r, final String insertedBy) {
        // Unlike the update and delete helpers, the author comes from the caller rather than from
        // the object.
        r.setInsertedBy(insertedBy);
        r.setInsertDate(new Date());
        // Marks the revision as the creation entry, distinct from the updated and deleted entries
        // written by the other helpers.
        r.setRevisionAction(RevisionAction.created);
    }

    /**
     * Creates a revision for persist (INSERT) action
     *
     * @param object the object that has been inserted into the database
     */
    public void createPersistRevision(final ManagedObject object) {
        // Delegates with the object's own insertedBy; a null object throws NullPointerException
        // here, whereas the two-argument form does nothing for null.
        createPersistRevision(object, object.getInsertedBy());
    }

    /**
     * Creates a revision for persist (INSERT) action
     *
     * @param object     the object that has been inserted into the database
     * @param insertedBy the name of the user who inserted the object
     */
    public void createPersistRevision(final ManagedObject object, final String insertedBy) {

        // Uses the same dispatch order as the update and delete methods; all three chains must be
        // kept in step when a managed object type is added, or the new type gets revisions for
        // some actions but not others.
        if (object instanceof AndroidProfile) {
            final AndroidProfile ap = (AndroidProfile) object;
            final AndroidProfileRevision arev = new AndroidProfileRevision(ap);
            setPersistRevisionData(arev, insertedBy);
            em.persist(arev);

        } else if (object instanceof IosProfile) {
            final IosProfile ip = (IosProfile) object;
            final IosProfileRevision irev = new IosProfileRevision(ip);
            setPersistRevisionData(irev, insertedBy);
            em.persist(irev);

        } else if (object instanceof App) {
            final App app = (App) object;
            final AppRevision appRev = new AppRevision(app);
            setPersistRevisionData(appRev, insertedBy);
            em.persist(appRev);

        } else if (object instanceof WindowsPhoneProfile) {
            final WindowsPhoneProfile revProfile = (WindowsPhoneProfile) object;
            final WindowsPhoneProfileRevision wprev = new WindowsPhoneProfileRevision(revProfile);
            setPersistRevisionData(wprev, insertedBy);
            em.persist(wprev);

        } else if (object instanceof WindowsDesktopProfile) {
            final WindowsDesktopProfile wdProfile = (WindowsDesktopProfile) object;
            final WindowsDesktopProfileRevision wdProfileRevision = new WindowsDesktopProfileRevision(wdProfile);
            setPersistRevisionData(wdProfileRevision, insertedBy);
            em.persist(wdProfileRevision);

        } else if (object instanceof TaskBundle) {
            final TaskBundle taskBundle = (TaskBundle) object;
            // The same user is passed to both the constructor and the helper, so both values
            // agree.
            final TaskBundleRevision taskBundleRevision = new TaskBundleRevision(taskBundle, insertedBy);
            setPersistRevisionData(taskBundleRevision, insertedBy);
            em.persist(taskBundleRevision);

        } else if (object instanceof ManagedDocument) {
            final ManagedDocument document = (ManagedDocument) object;
            final ManagedDocumentRevision documentRevision = new ManagedDocumentRevision(document);
            setPersistRevisionData(documentRevision, insertedBy);
            em.persist(documentRevision);
        }
    }

    /**
     * Sets data for the delete revision for the object revision
     *
     * @param r the revision to be filled
     * @param o the object that is deleted
     */
    private void setDeleteRevisionData(final ManagedObjectRevision r, final ManagedObject o) {
        // The deleting user is read from updatedBy, so it must be set on the object before this is
        // called; the revision's insertedBy then names who deleted the object.
        r.setInsertedBy(o.getUpdatedBy());
        r.setInsertDate(new Date());
        r.setRevisionAction(RevisionAction.deleted);
    }

    /**
     * Creates a revision for a delete action
     *
     * @param object the object that has been deleted from the database
     */
    public void createDeleteRevision(final ManagedObject object) {
        // If no branch matches, including for null, nothing is persisted and no error is raised,
        // so deleting an object of an unlisted type leaves no delete revision.
        if (object instanceof AndroidProfile) {
            final AndroidProfile ap = (AndroidProfile) object;
            final AndroidProfileRevision revision = new AndroidProfileRevision(ap);
            setDeleteRevisionData(revision, object);
            em.persist(revision);
        } else if (object instanceof IosProfile) {
            final IosProfile ip = (IosProfile) object;
            final IosProfileRevision irev = new IosProfileRevision(ip);
            setDeleteRevisionData(irev, object);
            em.persist(irev);
        } else if (object instanceof App) {
            final App app = (App) object;
            final AppRevision appRevision = new AppRevision(app);
            setDeleteRevisionData(appRevision, object);
            em.persist(appRevision);
        } else if (object instanceof WindowsPhoneProfile) {
            final WindowsPhoneProfile revProfile = (WindowsPhoneProfile) object;
            final WindowsPhoneProfileRevision wprev = new WindowsPhoneProfileRevision(revProfile);
            setDeleteRevisionData(wprev, object);
            em.persist(wprev);
        } else if (object instanceof WindowsDesktopProfile) {
            final WindowsDesktopProfile wdProfile = (WindowsDesktopProfile) object;
            final WindowsDesktopProfileRevision wdProfileRevision = new WindowsDesktopProfileRevision(wdProfile);
            setDeleteRevisionData(wdProfileRevision, object);
            em.persist(wdProfileRevision);
        } else if (object instanceof TaskBundle) {
            final TaskBundle taskBundle = (TaskBundle) object;
            // As in the update path, the task bundle revision gets the user from updatedBy rather
            // than from insertedBy.
            final TaskBundleRevision taskBundleRevision = new TaskBundleRevision(taskBundle, object.getUpdatedBy());
            setDeleteRevisionData(taskBundleRevision, object);
            em.persist(taskBundleRevision);
        } else if (object instanceof ManagedDocument) {
            final ManagedDocument document = (ManagedDocument) object;
            final ManagedDocumentRevision documentRevision = new ManagedDocumentRevision(document);
            setDeleteRevisionData(documentRevision, object);
            em.persist(documentRevision);
        }
    }

}
