/*
 * Runs a one-shot database migration from the command line. main reads the driver, URL,
 * credentials and installation directory from mdm.properties in the working directory, and
 * resolves an "auto" driver setting from the URL. It then opens one connection with auto-commit
 * off and runs the APK fingerprint, NAC type and Wi-Fi MAC migrators in that order on it. The work
 * is committed once, after all three succeed. A failing stage prints a stack trace and ends the
 * process with its own negative exit code, and a successful run exits with 0.
 */
package com.dalvavio.smc.migrator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class Main {

    private static final String PROPERTIES_FILE = "mdm.properties";
    private static final String PROPERTY_INST_DIR = "MDM_INSTDIR";

    private static final String KEY_DATABASE_URL = "url";
    private static final String KEY_DRIVER_CLASS = "driver";
    private static final String KEY_DATABASE_USERNAME = "MDM_DB_USER";
    private static final String KEY_DATABASE_PASSWORD = "MDM_DB_PASS";

    private static final String DRIVER_CLASS_AUTO = "auto";
    private static final String DRIVER_CLASS_MYSQL = "com.mysql.jdbc.Driver";
    private static final String DRIVER_CLASS_MARIADB = "org.mariadb.jdbc.Driver";
    private static final String DRIVER_CLASS_MYSQL_IDENTIFIER = "mysql";
    private static final String DRIVER_CLASS_MARIADB_IDENTIFIER = "mariadb";
    private static final String DRIVER_CLASS_MSSQL = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    /**
     * Process exit statuses, one per stage that can fail, passed to System.exit by main.
     */
    private static final int ERROR_CODE_NO_ERROR = 0;
    private static final int ERROR_CODE_CONFIG_FAILED = -1;
    private static final int ERROR_CODE_CONNECTION_FAILED = -2;
    private static final int ERROR_CODE_MIGRATION_FAILED = -3;

    /**
     * the main method
     *
     * @param args the command line arguments - none supported
     */
    public static void main(String[] args) {

        String className = "";
        String databaseUrl = "";
        String username = "";
        String password = "";
        String installationDir = "";

        // read configuration
        System.out.println("read config");
        InputStream in = null;

        try {
            in = new FileInputStream(PROPERTIES_FILE);
            Properties props = new Properties();

            props.load(in);

            // Missing keys become empty strings, except the installation directory, which stays
            // null when absent.
            className = props.getProperty(KEY_DRIVER_CLASS, "");
            databaseUrl = props.getProperty(KEY_DATABASE_URL, "");
            username = props.getProperty(KEY_DATABASE_USERNAME, "");
            password = props.getProperty(KEY_DATABASE_PASSWORD, "");
            installationDir = props.getProperty(PROPERTY_INST_DIR);
            if (className.toLowerCase().equals(DRIVER_CLASS_AUTO)) {
                System.out.println("driverclass is auto, finding out driver identifier");
                //try to get the correct driver class from the database url
                if (databaseUrl.toLowerCase().contains(DRIVER_CLASS_MYSQL_IDENTIFIER)) {
                    className = DRIVER_CLASS_MYSQL;
                } else if (databaseUrl.toLowerCase().contains(DRIVER_CLASS_MARIADB_IDENTIFIER)) {
                    className = DRIVER_CLASS_MARIADB;
                } else {
                    className = DRIVER_CLASS_MSSQL;
                }
                System.out.println("using driverclass: " + className);
            }
        } catch (Exception e) {
            System.err.println("could not read config file");
            e.printStackTrace();
            // Once reading the config fails, the process ends here and no connection is attempted.
            System.exit(ERROR_CODE_CONFIG_FAILED);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // do the migration
        System.out.println("start migration");
        Connection databaseCon = null;

        try {
            try {
                System.out.println("connect to db");
                // Loading the class by name lets the driver register itself with DriverManager, so
                // className must name a driver that is on the classpath.
                Class.forName(className);
                databaseCon = DriverManager.getConnection(databaseUrl,
                        username, password);
                // With auto-commit off, the three migrators share one transaction, and their
                // writes are committed together only after the last one finishes.
                databaseCon.setAutoCommit(false);
            } catch (Exception e) {
                System.err.println("failed to connect to db");
                e.printStackTrace();
                System.exit(ERROR_CODE_CONNECTION_FAILED);
            }

            try {
                System.out.println("start db migration");
                System.out.println("smc apk fingerprint migration started");
                // The flag is true when className is exactly the MySQL or the MariaDB driver class.
                // Every other driver class gets the non-MySQL query variants.
                SMCAndroidAPKFingerprintMigrator fpMigrator =
                        new SMCAndroidAPKFingerprintMigrator(databaseCon, installationDir, DRIVER_CLASS_MYSQL.equals(className) || DRIVER_CLASS_MARIADB.equals(className));
                fpMigrator.doMigrate();
                System.out.println("smc nac type migration started");
                SMCNacTypeMigrator nacMigrator =
                        new SMCNacTypeMigrator(databaseCon, DRIVER_CLASS_MYSQL.equals(className) || DRIVER_CLASS_MARIADB.equals(className));
                nacMigrator.doMigrate();
                System.out.println("smc wifi mac address migration started");
                SMCWiFiMacMigrator wifiMigrator =
                        new SMCWiFiMacMigrator(databaseCon);
                wifiMigrator.doMigrate();
                databaseCon.commit();
            } catch (Exception e) {
                System.err.println("failed to migrate db");
                e.printStackTrace();
                // Exiting here skips the commit below, so this code commits none of the
                // migration's changes.
                System.exit(ERROR_CODE_MIGRATION_FAILED);
            }
        } finally {
            if (databaseCon != null) {
                try {
                    databaseCon.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        System.exit(ERROR_CODE_NO_ERROR);
    }
}
