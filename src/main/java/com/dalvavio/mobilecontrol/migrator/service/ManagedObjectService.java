/*
 * Swaps duplicate operating systems in each managed object's OS list for the master OS recorded in
 * MigrationUtil's duplicate map. migrate loads all managed objects and passes each to
 * removeDuplicateOsFromManagedObject, which edits the list in place. Only the changed objects are
 * updated, all in one transaction, with a flush every BATCH_SIZE updates.
 */
package com.dalvavio.mobilecontrol.migrator.service;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.migrator.dao.smc5.ManagedObjectDAO;
import com.dalvavio.mobilecontrol.migrator.util.MigrationUtil;
import com.dalvavio.mobilecontrol.migrator.util.SetupLogger;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.os.Os;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Remove the duplicate os from managed object
 * 
 */
public class ManagedObjectService extends GenericService<ManagedObject, ManagedObjectDAO> {

    final static int BATCH_SIZE = 10000;

    public ManagedObjectService(DBConfig dbConfigSmc5) throws Exception {
        super(new ManagedObjectDAO(dbConfigSmc5));
        logger = Logger.getLogger(ManagedObjectService.class);
    }

    ManagedObjectService() {
    }

    @Override
    public void migrate() throws Exception {
        // When OsService.migrate found no duplicates there is nothing to replace, and a zero count
        // is logged for this step.
        if (MigrationUtil.getDuplicateOss().isEmpty()) {
            SetupLogger.log("3", 0, "managed objects");
            return;
        }

        int count = 0;
        List<ManagedObject> managedObjects = dao5.getList();
        SetupLogger.log("3", managedObjects.size(), "managed objects");

        // All updates share one transaction, so nothing from this loop is committed if it fails
        // before the commit.
        dao5.getEntityManager().getTransaction().begin();
        for (ManagedObject managedObject : managedObjects) {

            boolean foundDuplicateOs = removeDuplicateOsFromManagedObject(managedObject);
            if (foundDuplicateOs) {
                dao5.updateSpecificWithoutOwnTransaction(managedObject);
                logger.info("update managed object: " + managedObject);
                count++;
                // count grows only for changed objects, so a flush happens after every 10000th
                // update.
                if (count % BATCH_SIZE == 0) {
                    dao5.getEntityManager().flush();
                }
            }
        }
        dao5.getEntityManager().getTransaction().commit();
    }

    /**
     * Returns true when at least one entry in the object's OS list was replaced; each master in
     * the duplicate map is checked against the whole list in turn.
     */
    boolean removeDuplicateOsFromManagedObject(ManagedObject managedObject) {
        boolean managedObjectChange = false;
        Set<Map.Entry<Os, List<Os>>> duplicateOss = MigrationUtil.getDuplicateOss().entrySet();
        List<Os> managedObjectOss = managedObject.getOss();

        if (managedObjectOss.isEmpty()) {
            return false;
        }

        for (Map.Entry<Os, List<Os>> entry : duplicateOss) {
            boolean removedOssFromManagedObject = false;
            Os masterOs = entry.getKey();
            List<Os> toRemove = new ArrayList<>();

            for (Os managedObjectOs : managedObjectOss) {
                if (OsService.isOsEqualButNotSame(masterOs, managedObjectOs)) {
                    removedOssFromManagedObject = true;
                    managedObjectChange = true;
                    logger.info("found duplicate for os: " + managedObjectOs.getName() + " from managed object: " + managedObject);
                    toRemove.add(managedObjectOs);
                } else {
                    // Entries that already carry the master's id are also collected, so the master
                    // appears in the list once after it is appended below.
                    if (masterOs.getOsId().equals(managedObjectOs.getOsId())) {
                        toRemove.add(managedObjectOs);
                    }
                }
            }

            // Example: the list [D, M], with D a duplicate of master M, gives toRemove [D, M];
            // after removeAll and add, the list is [M].
            if (removedOssFromManagedObject) {
                managedObjectOss.removeAll(toRemove);
                managedObjectOss.add(masterOs);
            }
        }

        return managedObjectChange;
    }

}
