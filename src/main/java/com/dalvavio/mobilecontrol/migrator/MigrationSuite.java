/*
 * Reads the MDM properties, builds one shared database configuration, and then runs the migration
 * services one after another against it. The order is fixed: load the MDM system, then migrate
 * OSs, managed objects, revisions and devices, and finally run a second OS pass that removes
 * duplicates. Each service gets the same static SMC5_DB_CONFIG, runs, and is closed before the
 * next one is created. That field stays null until prepareEnviroment has run, so main must call
 * that method first. A failure in any step logs a fatal error and exits with code -1.
 */
package com.dalvavio.mobilecontrol.migrator;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.migrator.service.DeviceService;
import com.dalvavio.mobilecontrol.migrator.service.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.migrator.service.ManagedObjectService;
import com.dalvavio.mobilecontrol.migrator.service.MdmSystemService;
import com.dalvavio.mobilecontrol.migrator.service.OsService;
import com.dalvavio.mobilecontrol.migrator.util.MigrationUtil;

import java.util.Properties;

import org.apache.log4j.Logger;

public class MigrationSuite {

    // smc5 db config
    private static DBConfig SMC5_DB_CONFIG;

    // configuration parameter keys
    // smc5
    public static final String DRIVER = "driver";
    /**
     * These are property keys looked up in the loaded MDM properties, not the values themselves.
     */
    public static final String URL = "url";
    public static final String USERNAME = "MDM_DB_USER";
    public static final String PASSWORD = "MDM_DB_PASS";

    public static final String MASTER_URL = "masterurl";
    public static final String DATABASE = "database";

    // used db value
    private static final String DRIVER_CLASS_AUTO = "auto";
    /**
     * The fully qualified JDBC driver class names that the "auto" driver setting resolves to.
     */
    private static final String DRIVER_CLASS_MYSQL = "com.mysql.jdbc.Driver";
    private static final String DRIVER_CLASS_MYSQL_IDENTIFIER = "mysql";
    private static final String DRIVER_CLASS_MSSQL = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    private static final String DRIVER_CLASS_MARIADB_IDENTIFIER = "mariadb";
    private static final String DRIVER_CLASS_MARIA_DB = "org.mariadb.jdbc.Driver";

    // migrator version
    private static final String MIGRATORVERSION = "6.1.12";

    // prepare properties, configs, environment
    private static void prepareEnviroment() {
        // refresh the logging configuration
        MigrationUtil.getInstance().refreshLoggingConfig();
        // load properties
        // properties for smc5
        Properties prop = MigrationUtil.loadMdmProperties();
        // create db configs

        // smc5
        SMC5_DB_CONFIG = new DBConfig();
        // Any missing key falls back to an empty string, so a blank url, user or password is
        // passed on rather than null.
        SMC5_DB_CONFIG.setDatabaseUrl(prop.getProperty(URL, ""));
        SMC5_DB_CONFIG.setUserName(prop.getProperty(USERNAME, ""));
        SMC5_DB_CONFIG.setPassword(prop.getProperty(PASSWORD, ""));
        SMC5_DB_CONFIG.setPersistenceUnitName("smc5_jpa");
        // The "auto" check ignores case, so "AUTO" or "Auto" also triggers detection from the URL.
        if (prop.getProperty(DRIVER, "").toLowerCase().equals(DRIVER_CLASS_AUTO)) {
            if (prop.getProperty(URL, "").toLowerCase().contains(DRIVER_CLASS_MYSQL_IDENTIFIER)) {
                SMC5_DB_CONFIG.setDriver(DRIVER_CLASS_MYSQL);
            } else if (prop.getProperty(URL, "").toLowerCase().contains(DRIVER_CLASS_MARIADB_IDENTIFIER)) {
                SMC5_DB_CONFIG.setDriver(DRIVER_CLASS_MARIA_DB);
            } else {
                SMC5_DB_CONFIG.setDriver(DRIVER_CLASS_MSSQL);
            }
        } else {
            // Any value other than "auto" is used as the driver class name exactly as written, and
            // an empty string if the key is missing.
            SMC5_DB_CONFIG.setDriver(prop.getProperty(DRIVER, ""));
        }
        // prepare connections 
        MigrationUtil.getInstance().prepareDatabaseConnectionsAndEntityManagers(SMC5_DB_CONFIG);
    }

    public static void main(String[] args) {
        // The start time is taken before environment setup, so the reported duration includes
        // loading the configuration and opening connections.
        Long startTime = System.currentTimeMillis();
        // prepare database and other to start migration
        prepareEnviroment();

        String startLog = "Start migrator V: " + MIGRATORVERSION;
        Logger.getLogger(MigrationSuite.class).info(startLog);
        System.out.println(startLog);
        try {
            // mdm system
            MdmSystemService mdmSystemService = new MdmSystemService(SMC5_DB_CONFIG);
            // migrate mdm
            mdmSystemService.loadMdmSystem();
            // Each service is closed and its reference dropped before the next one is built, so
            // only one service at a time holds resources on the shared config.
            mdmSystemService.close();
            mdmSystemService = null;
            // oss
            OsService osService = new OsService(SMC5_DB_CONFIG);
            // migrate oss
            osService.migrate();
            osService.close();
            osService = null;
            // managed objects
            ManagedObjectService managedObjectService = new ManagedObjectService(SMC5_DB_CONFIG);
            // migrate managed objects
            managedObjectService.migrate();
            managedObjectService.close();
            managedObjectService = null;
            // revisions
            ManagedObjectRevisionService managedObjectRevisionService = new ManagedObjectRevisionService(SMC5_DB_CONFIG);
            // migrate revisions
            managedObjectRevisionService.migrate();
            managedObjectRevisionService.close();
            managedObjectRevisionService = null;
            // devices
            DeviceService deviceService = new DeviceService(SMC5_DB_CONFIG);
            // migrate devices
            deviceService.migrate();
            deviceService.close();
            deviceService = null;
            // oss cleanup
            osService = new OsService(SMC5_DB_CONFIG);
            // remove oss duplicates
            osService.removeDuplicateOss();
            osService.close();
            osService = null;
        } catch (Exception e) {
            // The error is both logged and printed, and the process then exits with -1 instead of
            // reaching the timing output.
            Logger.getLogger(MigrationSuite.class).fatal("Unexpected error happened, Migration aborted.", e);
            e.printStackTrace();
            // exit with an error code
            System.exit(-1);
        } finally {
            // On success this closes the connections and entity managers that prepareEnviroment
            // opened, before the duration is printed.
            MigrationUtil.getInstance().closeDbConnectionsAndEntityManagers();
        }
        // This is the elapsed time in milliseconds since the start of main.
        Long finalTime = System.currentTimeMillis() - startTime;
        printMigrationTime(finalTime);
        System.exit(0);
    }

    private static void printMigrationTime(Long finalTime) {
        // Each unit is taken from the whole milliseconds and wrapped to its range. For example,
        // 3,725,000 ms gives second 3725 % 60 = 5, minute 62 % 60 = 2 and hour 1, so the output is
        // "01:02:05". Hours wrap at 24, so runs of a day or more lose the whole days.
        long second = (finalTime / 1000) % 60;
        long minute = (finalTime / (1000 * 60)) % 60;
        long hour = (finalTime / (1000 * 60 * 60)) % 24;

        // Each field is zero-padded to two digits.
        String time = String.format("%02d:%02d:%02d", hour, minute, second, finalTime);
        Logger.getLogger(MigrationSuite.class).info("Migration finished in: " + time);
        System.out.println("Migration finished in: " + time);
    }

}
