/*
 * Finds operating systems that share platform, name and version under different ids and records
 * them in MigrationUtil as a map from a master OS to its duplicates. removeDuplicateOss later
 * deletes those duplicates. migrate fills the map that the other services and removeDuplicateOss
 * read.
 */
package com.dalvavio.mobilecontrol.migrator.service;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.migrator.dao.smc5.OsDAO;
import com.dalvavio.mobilecontrol.migrator.util.MigrationUtil;
import com.dalvavio.mobilecontrol.migrator.util.SetupLogger;
import com.dalvavio.mobilecontrol.server.os.Os;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class OsService extends GenericService<Os, OsDAO> {

	/**
	 * This is a field rather than a local because the lambda in removeDuplicateOss cannot assign
	 * to a captured local variable.
	 */
	int numberOfOss = 0;
	
	public OsService(DBConfig dbConfigSmc5) throws Exception {
		super(new OsDAO(dbConfigSmc5));
		logger = Logger.getLogger(OsService.class);
	}
	
	OsService() {
	}

	/**
	 * Removes all duplicate operating systems from the database.
	 */
	public void removeDuplicateOss() {
	    numberOfOss = 0;
	    if (MigrationUtil.getDuplicateOss().isEmpty()) {
	        SetupLogger.log("6", 0, "operating systems");
	        return;
	    }

	    Set<Map.Entry<Os, List<Os>>> set = MigrationUtil.getDuplicateOss().entrySet();
	    
	    dao5.getEntityManager().getTransaction().begin();
	
	    set.stream().map(p -> p.getValue())
	    .flatMap(List::stream)
	    .forEach(p -> { 
		    	// Each duplicate is looked up again by id in this entity manager before it is
		    	// removed.
		    	dao5.remove(dao5.findSpecific(Os.class, p.getOsId()));
		    	logger.info("remove duplicate os: " + p);
		    	numberOfOss ++;
		    });
	    
	    // The count is logged before commit, so it counts removals issued, not committed.
	    SetupLogger.log("6", numberOfOss, "operating systems");
	    dao5.getEntityManager().getTransaction().commit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void migrate() throws Exception {
		logger.info("migrate()");
		List<Os> oss = dao5.getList();
		Set<Long> osIdsToSkip = new HashSet<>();
		Map<Os, List<Os>> duplicateOs = new HashMap<>();
		int numberOfOss = 0;
		
		// The first OS in list order becomes the master. Example: ids 1, 2 and 5 with equal
		// platform, name and version give {1: [2, 5]}, and 2 and 5 are then skipped as later
		// candidates.
		for (Os os1 : oss) {
			if (osIdsToSkip.contains(os1.getOsId())) {
				continue;
			}
			
			List<Os> listDuplicateOs = new ArrayList<>();
			
			for (Os os2 : oss) {
			    if (!osIdsToSkip.contains(os1.getOsId())) {
                    if (isOsEqualButNotSame(os1, os2)) {
                        osIdsToSkip.add(os2.getOsId());
                        listDuplicateOs.add(os2);
                        logger.info("duplicate os: " + os2 + ", master-os: " + os1);
                        numberOfOss++;
                    }
                }
			}
			if (listDuplicateOs.size() > 0) {
				osIdsToSkip.add(os1.getOsId());
				duplicateOs.put(os1, listDuplicateOs);
			}
		}
		
		MigrationUtil.setDuplicateOss(duplicateOs);
		SetupLogger.log("2", numberOfOss, "operating systems");
	}

	/**
	 * The ids must differ, and platform, name and version are compared with equals; the first OS's
	 * values must be non-null where they are reached.
	 */
	public static boolean isOsEqualButNotSame(Os os1, Os os2) {
		if (!os1.getOsId().equals(os2.getOsId()) && os1.getPlatform().equals(os2.getPlatform()) && os1.getName().equals(os2.getName()) && os1.getVersion().equals(os2.getVersion())) {
			return true;
		}
		return false;
	}
}
