/*
 * Builds a whitelist of Android app fingerprints for each customer and stores it as JSON in that
 * customer's customerproperty row. doMigrate walks customer ids in ascending order and loads each
 * customer's APK records by joining rcsmanagedobject with file. Each APK is located under the
 * installation directory and fingerprinted with AppFingerPrintSD. Fingerprints of customers with
 * ids of zero or below form a shared set, which is also copied into the list of each later
 * positive customer. The list is serialized with Jackson and updated or inserted; useMySQl picks
 * the quoting and timestamp syntax, and no commit happens here.
 */
package com.dalvavio.smc.migrator;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvavio.appfingerprint.AppFingerPrintSD;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.NameNotFoundException;

public class SMCAndroidAPKFingerprintMigrator {

    private static final String propertyKey = "smsec.android.appReputation.systemWhitelist";
    /**
     * Used only as an existence test: a returned row means the property gets updated, and no row
     * means it gets inserted.
     */
    private static final String SELECT_CUSTOMER_PROP = "SELECT PropertyKey from customerproperty WHERE customerid=? AND PropertyKey='smsec.android.appReputation.systemWhitelist'";
    /**
     * Inserts with Tan 0 and the server's current time; this variant uses CURRENT_TIMESTAMP, and
     * the MySQL variant below uses NOW().
     */
    private static final String INSERT_CUSTOMER_PROP_MS = "INSERT INTO customerproperty (CustomerId, PropertyKey, Value, Tan, InsertDate) VALUES (?, 'smsec.android.appReputation.systemWhitelist' , ?, 0, CURRENT_TIMESTAMP)";
    private static final String INSERT_CUSTOMER_PROP_MY = "INSERT INTO customerproperty (CustomerId, PropertyKey, Value, Tan, InsertDate) VALUES (?, 'smsec.android.appReputation.systemWhitelist' , ?, 0, NOW())";
    private static final String UPDATE_CUSTOMER_PROP = "UPDATE customerproperty SET Value=? WHERE PropertyKey='smsec.android.appReputation.systemWhitelist' AND customerid=?";
    /**
     * Selects files by the Android package MIME type and joins them to their managed object by
     * rcsobjectid. Square brackets quote the file table and column for SQL Server, and the MY
     * variant uses backticks instead.
     */
    private static final String SELECT_RCSMO_STATEMENT_MS = "SELECT m.customerid, m.internalversion, m.internalname, m.rcsobjectid, m.name, f.[file] FROM rcsmanagedobject m, [file] f WHERE f.MimeType='application/vnd.android.package-archive' AND m.rcsobjectid = f.rcsobjectid and m.customerid = ?";
    private static final String SELECT_RCSMO_STATEMENT_MY = "SELECT m.customerid, m.internalversion, m.internalname, m.rcsobjectid, m.name, f.`file` FROM rcsmanagedobject m, `file` f WHERE f.MimeType='application/vnd.android.package-archive' AND m.rcsobjectid = f.rcsobjectid and m.customerid = ?";
    /**
     * Sorted ascending so that ids of zero or below come before positive ids; doMigrate relies on
     * this to have the shared set filled before it is copied.
     */
    private static final String SELECT_CUSTOMER_IDS = "SELECT customerid FROM customer ORDER BY customerid";

    private Connection databaseCon = null;
    private String installationDir = null;
    /**
     * True selects the MySQL/MariaDB statement variants, and false selects the SQL Server ones.
     */
    private boolean useMySQl = false;

    public SMCAndroidAPKFingerprintMigrator(Connection databaseCon, String installationDir, boolean useMySQl) {
        super();
        this.databaseCon = databaseCon;
        this.installationDir = installationDir;
        this.useMySQl = useMySQl;
    }

    public void doMigrate() throws Exception {
        // Lives across the whole loop: ids of zero or below fill it and positive ids copy from it,
        // so its contents at each step depend on the ascending order of customerIds.
        Set<FingerprintInfo> mtaFingerPrints = new HashSet<SMCAndroidAPKFingerprintMigrator.FingerprintInfo>();
        System.out.println("get all customer ids");
        List<Integer> customerIds = selectAllCustomerIds();
        System.out.println("found " + customerIds.size() + " customerIds");
        for (Integer id : customerIds) {
            // A fresh set for each customer, so one customer's APKs never reach another customer's
            // list; only the shared set carries over between iterations.
            Set<FingerprintInfo> customerFingerPrints = new HashSet<SMCAndroidAPKFingerprintMigrator.FingerprintInfo>();
            // Example: for ids -1, 3 and 7, the APKs of -1 go into the shared set, which is stored
            // as -1's whitelist. Customers 3 and 7 each then get the shared fingerprints plus
            // their own.
            if (id > 0) {
                //add MtA fingerprints to customer
                customerFingerPrints.addAll(mtaFingerPrints);
            }
            System.out.println("get all APKs and create fingerprints for customer with id: " + id);
            //create fingerprints of all APKs of this customer
            List<RcsMoInfo> rcsmos = selectAllApkFileInfosForCustomer(id);
            System.out.println("found " + rcsmos.size() + " APK files");
            for (RcsMoInfo apkInfo : selectAllApkFileInfosForCustomer(id)) {
                FingerprintInfo fpi = createFingerPrintInfo(apkInfo);
                // An APK whose fingerprint could not be created is left out of the list and does
                // not stop the migration.
                if (fpi == null) {
                    continue;
                }
                if (id > 0) {
                    customerFingerPrints.add(fpi);
                } else {
                    //for the mta customer add the fingerprints to the list of all fingerprints of all customers
                    mtaFingerPrints.add(fpi);
                }
            }
            System.out.println("create fingerprint data for customer with id: " + id);
            FingerprintInfoData fpid = new FingerprintInfoData();
            // A non-positive id stores the shared set itself, which by then holds every
            // fingerprint gathered from non-positive ids so far.
            if (id > 0) {
                fpid.setFingerprints(customerFingerPrints);
            } else {
                fpid.setFingerprints(mtaFingerPrints);
            }
            //finally insert data into database
            insertFingerprints(id, fpid);
        }

        System.out.println("smc apk fingerprint migration finished");
    }

    /**
     * Upserts the JSON whitelist. A scrollable query tests for an existing row, and first() is
     * true only if at least one row came back. Any failure is logged and rethrown, so doMigrate
     * stops at the first customer whose property cannot be written.
     */
    private void insertFingerprints(Integer customerId, FingerprintInfoData fpid) throws Exception {
        System.out.println("update/insert fingerprints for customer with id: " + customerId);
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            stmt = databaseCon.prepareStatement(SELECT_CUSTOMER_PROP, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stmt.setInt(1, customerId);
            result = stmt.executeQuery();
            if (result.first()) {
                System.out.println("update customer property for customer with id: " + customerId);
                // The select statement is closed before stmt is reassigned, so the finally block
                // only needs to close the update or insert statement.
                stmt.close();
                stmt = databaseCon.prepareStatement(UPDATE_CUSTOMER_PROP);
                // The parameter order differs between the two statements: UPDATE takes the value
                // first and the id second, and INSERT takes them the other way round.
                stmt.setString(1, fpid.toJsonString());
                stmt.setInt(2, customerId);
                stmt.executeUpdate();
            } else {
                System.out.println("insert customer property for customer with id: " + customerId);
                stmt.close();
                if (useMySQl) {
                    stmt = databaseCon.prepareStatement(INSERT_CUSTOMER_PROP_MY);
                } else {
                    stmt = databaseCon.prepareStatement(INSERT_CUSTOMER_PROP_MS);
                }
                stmt.setInt(1, customerId);
                stmt.setString(2, fpid.toJsonString());
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            System.err.println("could not update/insert app fingerprints for customer with id: " + customerId);
            e.printStackTrace();
            throw e;
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds installationDir/RCS/RCSFiles/customerId/internalName/internalVersion/fileName with
     * the platform separator. For example, customer 3, internal name "app", version 12 and file
     * "a.apk" under /opt/mdm give /opt/mdm/RCS/RCSFiles/3/app/12/a.apk on Unix.
     */
    private FingerprintInfo createFingerPrintInfo(RcsMoInfo info) {
        String pathname = installationDir + File.separator + "RCS" + File.separator + "RCSFiles"
                + File.separator + info.getCustomerId() + File.separator + info.getInternalName() + File.separator
                + info.getInternalVersion() + File.separator + info.getFileName();
        AppFingerPrintSD appFingerprintSd = new AppFingerPrintSD();
        FingerprintInfo fpi = null;
        // Only NameNotFoundException is caught here; any unchecked exception from fingerprinting
        // propagates out through doMigrate.
        try {
            System.out.println("create fingerprint for file: " + info.getFileName());
            String[] fingerprint = appFingerprintSd.createCoreFingerPrint(pathname);
            // Every entry made here has an empty identifier, byAdmin false and threat type
            // "CLEAN", and takes the managed object's name as its fileName.
            fpi = new FingerprintInfo(info.getName(), "", fingerprint, false, "CLEAN");
        } catch (NameNotFoundException e) {
            //not all APKs can be found or read; such files are skipped and null is returned
            System.err.println("Could not get fingerprint from file: " + info.getFileName() + " : " + e);
        }

        return fpi;
    }

    /**
     * Returns the ids in the ascending order that doMigrate needs. Errors are logged and rethrown,
     * and the finally block closes the result set and the statement.
     */
    private List<Integer> selectAllCustomerIds() throws Exception {
        List<Integer> customerIds = new ArrayList<Integer>();
        ResultSet result = null;
        PreparedStatement stmt = null;
        try {
            stmt = databaseCon.prepareStatement(SELECT_CUSTOMER_IDS,
                    ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            result = stmt.executeQuery();
            while (result.next()) {
                customerIds.add(result.getInt("customerid"));
            }
        } catch (Exception e) {
            System.err.println("could not get list of customer ids");
            e.printStackTrace();
            throw e;
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return customerIds;
    }

    /**
     * Maps each joined row to an RcsMoInfo. The customer id comes from the argument, not from the
     * row, and the file column becomes the file name used in the on-disk path.
     */
    private List<RcsMoInfo> selectAllApkFileInfosForCustomer(Integer customerId) throws Exception {
        List<RcsMoInfo> rcsMos = new ArrayList<RcsMoInfo>();
        ResultSet result = null;
        PreparedStatement stmt = null;
        try {
            if (useMySQl) {
                stmt = databaseCon.prepareStatement(SELECT_RCSMO_STATEMENT_MY,
                        ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            } else {
                stmt = databaseCon.prepareStatement(SELECT_RCSMO_STATEMENT_MS,
                        ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
            stmt.setInt(1, customerId);
            result = stmt.executeQuery();
            while (result.next()) {
                Integer custId = customerId;
                // JDBC getInt returns 0 for SQL NULL, so a missing version yields the directory
                // name "0" in the path.
                Integer internalVersion = result.getInt("internalversion");
                String internalName = result.getString("internalname");
                String name = result.getString("name");
                Integer rcsobjectId = result.getInt("rcsobjectid");
                String fileName = result.getString("file");
                rcsMos.add(new RcsMoInfo(custId, rcsobjectId, internalVersion, internalName, name, fileName));
            }
        } catch (Exception e) {
            System.err.println("could not get list of apk files for customer with id: " + customerId);
            e.printStackTrace();
            throw e;
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return rcsMos;
    }

    /**
     * JSON wrapper stored as the property value; ignoreUnknown lets readFromBytes accept JSON that
     * has extra fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private class FingerprintInfoData {
        Set<FingerprintInfo> fingerprints = new HashSet<SMCAndroidAPKFingerprintMigrator.FingerprintInfo>();


        /**
         * used to deserialize data from json
         */
        public FingerprintInfoData() {
            super();
        }

        /**
         * Parses the JSON into a new instance rather than filling this one, and wraps any Jackson
         * error with a fixed message.
         */
        public FingerprintInfoData readFromBytes(byte[] bytes) throws Exception {
            ObjectMapper mapper = new ObjectMapper();

            try {
                return mapper.readValue(bytes, FingerprintInfoData.class);
            } catch (Exception e) {
                throw new Exception("could not read fingerprintinfo data from json", e);
            }
        }

        /**
         * Serializes through the public getters, producing an object with a "fingerprints" array;
         * a serialization error is wrapped with a fixed message.
         */
        public String toJsonString() throws Exception {
            ObjectMapper mapper = new ObjectMapper();
            StringWriter sw = new StringWriter();
            try {
                mapper.writeValue(sw, this);
            } catch (Exception e) {
                throw new Exception("could not write json string", e);
            }
            return sw.toString();
        }

        public Set<FingerprintInfo> getFingerprints() {
            return fingerprints;
        }

        public void setFingerprints(Set<FingerprintInfo> fingerprints) {
            this.fingerprints = fingerprints;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("FingerprintInfoData [");
            if (fingerprints != null) {
                builder.append("params=[");
                for (FingerprintInfo fpi : fingerprints) {
                    builder.append(fpi);
                    builder.append("; ");
                }
                builder.append("];");
            }
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * One whitelist entry as stored in the JSON, filled by the migrator from the managed object's
     * name and the fingerprint strings of its APK.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    private class FingerprintInfo {

        private String fileName;

        private String identifier;

        private String[] fingerPrints;

        private Boolean byAdmin;

        private String threatType;

        public FingerprintInfo() {
            super();
        }

        public FingerprintInfo(String fileName, String identifier, String[] fingerPrints, Boolean byAdmin,String threatType) {
            this.fileName = fileName;
            this.identifier = identifier;
            this.fingerPrints = fingerPrints;
            this.byAdmin = byAdmin;
            this.threatType = threatType;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String[] getFingerPrints() {
            return fingerPrints;
        }

        public void setFingerPrints(String[] fingerPrints) {
            this.fingerPrints = fingerPrints;
        }

        public Boolean isByAdmin() {
            return byAdmin;
        }

        public void setByAdmin(Boolean byAdmin) {
            this.byAdmin = byAdmin;
        }

        public String getThreatType() {
            return threatType;
        }

        public void setThreatType(String threatType) {
            this.threatType = threatType;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("FingerprintInfo [");
            if (fileName != null) {
                builder.append("fileName=");
                builder.append(fileName);
                builder.append(", ");
            }
            if (identifier != null) {
                builder.append("identifier=");
                builder.append(identifier);
                builder.append(", ");
            }
            if (fingerPrints != null) {
                builder.append("fingerPrint=");
                builder.append(fingerPrints);
                builder.append(", ");
            }
            if (byAdmin != null) {
                builder.append("byAdmin=");
                builder.append(byAdmin);
            }
            if (threatType != null) {
                builder.append("threatType=");
                builder.append(threatType);
            }
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * One row of the APK query, carrying the parts used to find the APK on disk and to name its
     * fingerprint entry.
     */
    private class RcsMoInfo {

        private Integer customerId;
        private Integer rcsMoId;
        private Integer internalVersion;
        private String internalName;
        private String name;
        private String fileName;

        public RcsMoInfo(Integer customerId, Integer rcsMoId, Integer internalVersion, String internalName, String name, String fileName) {
            this.customerId = customerId;
            this.rcsMoId = rcsMoId;
            this.internalVersion = internalVersion;
            this.internalName = internalName;
            this.name = name;
            this.fileName = fileName;
        }

        public Integer getInternalVersion() {
            return internalVersion;
        }

        public void setInternalVersion(Integer internalVersion) {
            this.internalVersion = internalVersion;
        }

        public String getInternalName() {
            return internalName;
        }

        public void setInternalName(String internalName) {
            this.internalName = internalName;
        }

        public Integer getCustomerId() {
            return customerId;
        }

        public void setCustomerId(Integer customerId) {
            this.customerId = customerId;
        }

        public Integer getRcsMoId() {
            return rcsMoId;
        }

        public void setRcsMoId(Integer rcsMoId) {
            this.rcsMoId = rcsMoId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("RcsMoInfo [");
            if (customerId != null) {
                builder.append("customerId=");
                builder.append(customerId);
                builder.append(", ");
            }
            if (rcsMoId != null) {
                builder.append("rcsMoId=");
                builder.append(rcsMoId);
                builder.append(", ");
            }
            if (internalVersion != null) {
                builder.append("internalVersion=");
                builder.append(internalVersion);
                builder.append(", ");
            }
            if (internalName != null) {
                builder.append("internalName=");
                builder.append(internalName);
                builder.append(",");
            }
            if (name != null) {
                builder.append("name=");
                builder.append(name);
                builder.append(",");
            }
            if (fileName != null) {
                builder.append("fileName=");
                builder.append(fileName);
            }
            builder.append("]");
            return builder.toString();
        }
    }
}
