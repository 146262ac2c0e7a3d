/*
 * Replaces duplicate operating systems in the OS lists of managed object revisions with their
 * master OS, using the duplicate map from MigrationUtil. migrate loads every revision and lets
 * removeDuplicateOsFromManagedObjectRevision edit each OS list in place. It then saves only the
 * changed revisions inside a single transaction that is flushed every BATCH_SIZE updates.
 */
package com.dalvavio.mobilecontrol.migrator.service;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.migrator.dao.smc5.ManagedObjectRevisionDAO;
import com.dalvavio.mobilecontrol.migrator.util.MigrationUtil;
import com.dalvavio.mobilecontrol.migrator.util.SetupLogger;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.os.Os;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Remove the duplicate os from managed object revision
 * 
 */
public class ManagedObjectRevisionService extends GenericService<ManagedObjectRevision, ManagedObjectRevisionDAO> {

	/**
	 * Number of updated revisions between flushes; each flush pushes pending updates to the
	 * database ahead of the single commit.
	 */
	final static int BATCH_SIZE = 10000;

	public ManagedObjectRevisionService(DBConfig dbConfigSmc5) throws Exception {
		super(new ManagedObjectRevisionDAO(dbConfigSmc5));
		logger = Logger.getLogger(ManagedObjectRevisionService.class);
	}
	
	ManagedObjectRevisionService() {
	}

    @Override
    public void migrate() throws Exception {
        if (MigrationUtil.getDuplicateOss().isEmpty()) {
            SetupLogger.log("4", 0, "managed object revisions");
            return;
        }
       
    	int count = 0;
    	List<ManagedObjectRevision> managedObjectRevisions = dao5.getList();
        // The logged number is the count of revisions loaded, not of those later changed.
        SetupLogger.log("4", managedObjectRevisions.size(), "managed object revisions");

        dao5.getEntityManager().getTransaction().begin();
        for (ManagedObjectRevision managedObjectRevision : managedObjectRevisions) {
            boolean foundDuplicateOs = removeDuplicateOsFromManagedObjectRevision(managedObjectRevision);
            if (foundDuplicateOs) {
                dao5.updateSpecificWithoutOwnTransaction(managedObjectRevision);
                logger.info("update managed object revision: " + managedObjectRevision);
                count++;
                // With 25000 changed revisions, flushes happen at counts 10000 and 20000, and the
                // rest is written at commit.
                if(count % BATCH_SIZE == 0) {
                	dao5.getEntityManager().flush();
                }
            }
        }
        dao5.getEntityManager().getTransaction().commit();
    }

    /**
     * Returns true if any OS in the revision's list matched a master by platform, name and version
     * under a different id; the list returned by getOss is edited directly.
     */
    boolean removeDuplicateOsFromManagedObjectRevision(ManagedObjectRevision managedObjectRevision) {
        boolean managedObjectChange = false;
        Set<Map.Entry<Os, List<Os>>> duplicateOss = MigrationUtil.getDuplicateOss().entrySet();
        List<Os> managedObjectRevisionOss = managedObjectRevision.getOss();
        
        // An empty OS list cannot hold a duplicate, so the scan is skipped.
        if(managedObjectRevisionOss.isEmpty()) {
        	return false;
        }
        
        for (Map.Entry<Os, List<Os>> entry : duplicateOss) {
        	boolean removedOssFromManagedObjectRevision = false;     
            Os masterOs = entry.getKey();
            List<Os> toRemove = new ArrayList<>();
        	for (Os managedObjectOs : managedObjectRevisionOss) {
	            if (OsService.isOsEqualButNotSame(masterOs, managedObjectOs)) {
	                removedOssFromManagedObjectRevision = true;
	                managedObjectChange = true;
	                logger.info("found duplicate for os: " + managedObjectOs.getName() + " from managed object revision: " + managedObjectRevision);
                    toRemove.add(managedObjectOs);
                } else {
                    // An entry with the master's id is queued as well, so removing it before the
                    // master is appended keeps a single master entry.
                    if (masterOs.getOsId().equals(managedObjectOs.getOsId())) {
                        toRemove.add(managedObjectOs);
                    }
                }
            }
        	
        	// The list is rewritten only when a real duplicate was found; a list that holds just
        	// the master stays untouched.
        	if(removedOssFromManagedObjectRevision) {
        		managedObjectRevisionOss.removeAll(toRemove);
        		managedObjectRevisionOss.add(masterOs);
        		
        	}	
        }
        
        return managedObjectChange;
    }
}
