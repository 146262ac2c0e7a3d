/*
 * Points every device whose OS is a listed duplicate at that duplicate's master OS, using the
 * duplicate map that OsService.migrate stores in MigrationUtil. Devices are looked up per
 * duplicate and changed in place, so the updates reach the database when each transaction commits.
 */
package com.dalvavio.mobilecontrol.migrator.service;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.migrator.dao.smc5.DeviceDAO;
import com.dalvavio.mobilecontrol.migrator.util.MigrationUtil;
import com.dalvavio.mobilecontrol.migrator.util.SetupLogger;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.device.Device_;
import com.dalvavio.mobilecontrol.server.os.Os;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Remove the duplicate os from devices
 *
 */
public class DeviceService extends GenericService<Device, DeviceDAO> {

    public DeviceService(DBConfig dbConfigSmc5) throws Exception {
        super(new DeviceDAO(dbConfigSmc5));
        logger = Logger.getLogger(DeviceService.class);
    }

    DeviceService() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void migrate() throws Exception {
        // With no duplicates, no device can reference one, and a zero count is still logged for
        // this step.
        if (MigrationUtil.getDuplicateOss().isEmpty()) {
            SetupLogger.log("5", 0, "devices");
            return;
        }

        Set<Map.Entry<Os, List<Os>>> entries = MigrationUtil.getDuplicateOss().entrySet();
        Integer numberOfDevices = 0;
        for (Map.Entry<Os, List<Os>> entry : entries) {
            for (Os duplicateOs : entry.getValue()) {
                // One transaction per duplicate OS; the loaded devices are managed entities, so
                // setOs below is written at commit without an explicit update call.
                dao5.getEntityManager().getTransaction().begin();
                List<Device> devices = dao5.getListBySingularAttribute(Device.class, Device_.os, duplicateOs);
                for (Device device : devices) {
                    device.setOs(entry.getKey());
                    logger.info("set os: " + entry.getKey() + " for device: " + device);
                    numberOfDevices++;
                }
                dao5.getEntityManager().getTransaction().commit();
            }
        }
        SetupLogger.log("5", numberOfDevices, "devices");
    }

}
