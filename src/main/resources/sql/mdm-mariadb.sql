-- The MDM database schema for MariaDB (lower-case table names), in its plainest working form.
-- Tables of the JDBC migration tools.
CREATE TABLE customer (customerid INT NOT NULL PRIMARY KEY);
CREATE TABLE customerproperty (customerid INT NOT NULL, propertykey VARCHAR(255) NOT NULL,
  value MEDIUMTEXT NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL,
  PRIMARY KEY (customerid, propertykey));
CREATE TABLE mdm_system (paramkey VARCHAR(255) NOT NULL PRIMARY KEY, value VARCHAR(4000) NULL);
CREATE TABLE rcsmanagedobject (rcsobjectid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerid INT NOT NULL, name VARCHAR(255) NOT NULL, internalname VARCHAR(255) NULL,
  internalversion INT NULL);
CREATE TABLE os (osid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, platform VARCHAR(50) NOT NULL);
CREATE TABLE rcsobjectosrel (rcsobjectid INT NOT NULL, osid INT NOT NULL, PRIMARY KEY (rcsobjectid, osid));
CREATE TABLE clientcommand (commandid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, position INT NOT NULL,
  type INT NOT NULL, foreignid INT NOT NULL, name VARCHAR(255) NOT NULL, result TEXT NULL,
  insertdate DATETIME NULL, updatedate DATETIME NULL, tan INT NOT NULL DEFAULT 0);
CREATE TABLE clientcommandparameter (commandid INT NOT NULL, position INT NOT NULL,
  name VARCHAR(255) NOT NULL, textvalue TEXT NULL, numericvalue BIGINT NULL, insertdate DATETIME NULL,
  updatedate DATETIME NULL, tan INT NOT NULL DEFAULT 0, PRIMARY KEY (commandid, position));
CREATE TABLE `file` (fileid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, rcsobjectid INT NOT NULL,
  `file` VARCHAR(255) NOT NULL, mimetype VARCHAR(255) NOT NULL);
CREATE TABLE deviceproperty (deviceid INT NOT NULL, propertykey VARCHAR(255) NOT NULL,
  value VARCHAR(4000) NULL, PRIMARY KEY (deviceid, propertykey));
CREATE TABLE rcsmanagedobjectproperty (rcsobjectid INT NOT NULL, propertykey VARCHAR(255) NOT NULL,
  value VARCHAR(4000) NULL, PRIMARY KEY (rcsobjectid, propertykey));

-- Tables of the JPA data model (persistence unit smc5_jpa). Every entity extends jpa.Base, whose
-- columns are tan (the version), insertdate, updatedate, insertedby and updatedby. The tables above
-- that the model maps too get its columns as nullable or defaulted ones, so the tools' INSERTs work.
-- customerid becomes AUTO_INCREMENT: an INSERT of customer 0 (the MTA customer) needs the session's
-- sql_mode to contain NO_AUTO_VALUE_ON_ZERO, as the migrator's GenericDAO sets it.
ALTER TABLE customer MODIFY customerid INT NOT NULL AUTO_INCREMENT,
  ADD disabled TINYINT(1) NOT NULL DEFAULT 0, ADD externalid VARCHAR(100) NOT NULL DEFAULT '',
  ADD name VARCHAR(100) NULL UNIQUE, ADD description VARCHAR(500) NOT NULL DEFAULT '',
  ADD validuntil DATETIME NULL, ADD smclicenses BIGINT NULL, ADD advancedlicense TINYINT(1) NULL,
  ADD tan INT NOT NULL DEFAULT 0, ADD insertdate DATETIME NULL, ADD updatedate DATETIME NULL,
  ADD insertedby VARCHAR(255) NULL, ADD updatedby VARCHAR(255) NULL;
ALTER TABLE customerproperty ADD type VARCHAR(50) NULL, ADD updatedate DATETIME NULL,
  ADD insertedby VARCHAR(255) NULL, ADD updatedby VARCHAR(255) NULL;
ALTER TABLE mdm_system ADD tan INT NOT NULL DEFAULT 0, ADD insertdate DATETIME NULL,
  ADD updatedate DATETIME NULL, ADD insertedby VARCHAR(255) NULL, ADD updatedby VARCHAR(255) NULL;
ALTER TABLE os ADD version VARCHAR(255) NOT NULL DEFAULT '', ADD name VARCHAR(255) NOT NULL DEFAULT '',
  ADD tan INT NOT NULL DEFAULT 0, ADD insertdate DATETIME NULL, ADD updatedate DATETIME NULL,
  ADD insertedby VARCHAR(255) NULL, ADD updatedby VARCHAR(255) NULL;
ALTER TABLE deviceproperty ADD type VARCHAR(50) NULL, ADD tan INT NOT NULL DEFAULT 0,
  ADD insertdate DATETIME NULL, ADD updatedate DATETIME NULL, ADD insertedby VARCHAR(255) NULL,
  ADD updatedby VARCHAR(255) NULL;

CREATE TABLE users (userid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, customerid INT NOT NULL,
  displayname VARCHAR(255) NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL,
  updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE userproperty (userid INT NOT NULL, propertykey VARCHAR(255) NOT NULL, value VARCHAR(4000) NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL, PRIMARY KEY (userid, propertykey));
CREATE TABLE mdm_user (mdmuserid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, customerid INT NOT NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE internalusergroup (internalusergroupid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerid INT NOT NULL, name VARCHAR(255) NOT NULL, tan INT NOT NULL DEFAULT 0,
  insertdate DATETIME NULL, updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE compliancecriteriaset (compliancecriteriasetid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerid INT NOT NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE compliancecriteria (compliancecriteriaid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  appreputationid INT NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE devicegroup (devicegroupid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, customerid INT NOT NULL,
  name VARCHAR(255) NOT NULL, corporatecompliancecriteriasetid INT NULL, employeecompliancecriteriasetid INT NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE device (deviceid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, osid INT NULL, devicegroupid INT NULL,
  userid INT NULL, nacstate VARCHAR(50) NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL,
  updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL,
  FOREIGN KEY (osid) REFERENCES os (osid));
CREATE TABLE installedapp (installedappid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, deviceid INT NULL,
  identifier VARCHAR(255) NULL, name VARCHAR(255) NULL, version VARCHAR(255) NULL, appsize BIGINT NULL,
  datasize BIGINT NULL, managementflags INT NULL, status VARCHAR(255) NULL, tan INT NOT NULL DEFAULT 0,
  insertdate DATETIME NULL, updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE usercertificate (usercertificateid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerid INT NULL, username VARCHAR(255) NOT NULL, systemid VARCHAR(255) NOT NULL,
  certificatedata LONGBLOB NULL, password VARCHAR(255) NULL, externalid VARCHAR(255) NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL, UNIQUE (customerid, systemid, username));
CREATE TABLE appreputation (appreputationid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, customerid INT NOT NULL,
  name VARCHAR(255) NOT NULL, applist LONGTEXT NULL, platform VARCHAR(50) NOT NULL, size BIGINT NOT NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE appreputationcustomerrel (appreputationid INT NOT NULL, customerid INT NOT NULL,
  PRIMARY KEY (appreputationid, customerid));
CREATE TABLE mdmfile (mdmfileid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, size BIGINT NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);

-- Managed objects: one row in managedobject plus one in the table of its type (discriminator 0 app,
-- 1 iosprofile, 2 androidprofile, 3 winphoneprofile, 4 taskbundle, 5 manageddocument,
-- 6 windesktopprofile). The profile tables name their file in the column mdmfile_mdmfileid.
CREATE TABLE managedobject (managedobjectid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, discriminator INT NOT NULL,
  customerid INT NOT NULL, name VARCHAR(255) NOT NULL, description VARCHAR(4000) NOT NULL,
  version VARCHAR(255) NULL, managedobjecttype VARCHAR(50) NULL, revision BIGINT NOT NULL,
  checksum VARCHAR(65) NOT NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL,
  updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE managedobjectosrel (managedobjectid INT NOT NULL, osid INT NOT NULL, KEY (managedobjectid),
  FOREIGN KEY (osid) REFERENCES os (osid));
CREATE TABLE managedobjectcustomerrel (managedobjectid INT NOT NULL, customerid INT NOT NULL,
  PRIMARY KEY (managedobjectid, customerid));
CREATE TABLE managedobjectproperty (managedobjectid INT NOT NULL, propertykey VARCHAR(255) NOT NULL,
  value VARCHAR(4000) NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL, PRIMARY KEY (managedobjectid, propertykey));
CREATE TABLE app (managedobjectid INT NOT NULL PRIMARY KEY, fileurl VARCHAR(255) NULL,
  apptype VARCHAR(50) NOT NULL, identifier VARCHAR(255) NULL, category VARCHAR(255) NULL,
  managed TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE appmdmfilerel (managedobjectid INT NOT NULL, mdmfileid INT NOT NULL,
  PRIMARY KEY (managedobjectid, mdmfileid));
CREATE TABLE appdevicegrouprel (managedobjectid INT NOT NULL, devicegroupid INT NOT NULL,
  PRIMARY KEY (managedobjectid, devicegroupid));
CREATE TABLE iosprofile (managedobjectid INT NOT NULL PRIMARY KEY);
CREATE TABLE androidprofile (managedobjectid INT NOT NULL PRIMARY KEY, mdmfile_mdmfileid INT NULL,
  androidprofileidentifier VARCHAR(255) NOT NULL, androidprofiletype VARCHAR(50) NOT NULL);
CREATE TABLE winphoneprofile (managedobjectid INT NOT NULL PRIMARY KEY, mdmfile_mdmfileid INT NULL);
CREATE TABLE taskbundle (managedobjectid INT NOT NULL PRIMARY KEY, usableascomplianceaction TINYINT(1) NOT NULL);
CREATE TABLE manageddocument (managedobjectid INT NOT NULL PRIMARY KEY, mdmfile_mdmfileid INT NULL,
  category VARCHAR(255) NULL);
CREATE TABLE windesktopprofile (managedobjectid INT NOT NULL PRIMARY KEY, mdmfile_mdmfileid INT NULL);
-- Also the join table of ManagedObject.taskBundles, hence the defaults.
CREATE TABLE taskbundletask (taskbundletaskid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  taskbundleid INT NOT NULL, managedobjectid INT NULL, position INT NOT NULL DEFAULT 0, name VARCHAR(255) NULL,
  transitiontype VARCHAR(50) NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL,
  updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);

-- Revisions: the same split, with the discriminator of the object type.
CREATE TABLE managedobjectrevision (managedobjectrevisionid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  discriminator INT NOT NULL, managedobjectid INT NULL, revisionaction VARCHAR(20) NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE managedobjectrevisionosrel (managedobjectrevisionid INT NOT NULL, osid INT NOT NULL,
  KEY (managedobjectrevisionid), FOREIGN KEY (osid) REFERENCES os (osid));
CREATE TABLE apprevision (managedobjectrevisionid INT NOT NULL PRIMARY KEY, fileurl VARCHAR(255) NULL,
  apptype VARCHAR(50) NOT NULL, identifier VARCHAR(255) NULL, category VARCHAR(255) NULL,
  managed TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE apprevisionmdmfilerel (managedobjectrevisionid INT NOT NULL, mdmfileid INT NOT NULL,
  PRIMARY KEY (managedobjectrevisionid, mdmfileid));
CREATE TABLE iosprofilerevision (managedobjectrevisionid INT NOT NULL PRIMARY KEY);
CREATE TABLE androidprofilerevision (managedobjectrevisionid INT NOT NULL PRIMARY KEY, mdmfile_mdmfileid INT NULL,
  androidprofileidentifier VARCHAR(255) NOT NULL, androidprofiletype VARCHAR(50) NOT NULL);
CREATE TABLE winphoneprofilerevision (managedobjectrevisionid INT NOT NULL PRIMARY KEY, mdmfile_mdmfileid INT NULL);
CREATE TABLE taskbundlerevision (managedobjectrevisionid INT NOT NULL PRIMARY KEY);
CREATE TABLE manageddocumentrevision (managedobjectrevisionid INT NOT NULL PRIMARY KEY,
  mdmfile_mdmfileid INT NULL, category VARCHAR(255) NULL);
CREATE TABLE windesktopprofilerevision (managedobjectrevisionid INT NOT NULL PRIMARY KEY, mdmfile_mdmfileid INT NULL);

CREATE TABLE assignedobject (assignedobjectid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, deviceid INT NOT NULL,
  managedobjecttype VARCHAR(50) NOT NULL, managedobjectid INT NULL, tan INT NOT NULL DEFAULT 0,
  insertdate DATETIME NULL, updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE activeassignedobject (assignedobjectid INT NOT NULL, component VARCHAR(255) NOT NULL,
  managedobjectrevisionid INT NULL, error VARCHAR(50) NOT NULL, tan INT NOT NULL DEFAULT 0,
  insertdate DATETIME NULL, updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL,
  PRIMARY KEY (assignedobjectid, component));
CREATE TABLE appledepprofile (profileid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, profileuuid VARCHAR(255) NULL UNIQUE,
  customerid INT NOT NULL, name VARCHAR(100) NOT NULL, description VARCHAR(512) NULL, devicegroupid INT NOT NULL,
  json LONGTEXT NOT NULL, userauthentication TINYINT(1) NOT NULL, installclientafterenrollment TINYINT(1) NOT NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE appledepdevice (serialnumber VARCHAR(255) NOT NULL PRIMARY KEY, model VARCHAR(255) NULL,
  description VARCHAR(255) NULL, color VARCHAR(255) NULL, assettag VARCHAR(255) NULL,
  profilestatus VARCHAR(255) NULL, profileid INT NULL, profileassigntime DATETIME NULL,
  profilepushtime DATETIME NULL, deviceassigneddate DATETIME NULL, deviceassignedby VARCHAR(255) NULL,
  devicefamily VARCHAR(255) NULL, os VARCHAR(255) NULL, customerid INT NOT NULL, deviceid INT NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL);
CREATE TABLE vpplicensecache (licenseid VARCHAR(255) NOT NULL, stokenhash VARCHAR(255) NOT NULL,
  adamid VARCHAR(255) NOT NULL, status VARCHAR(255) NOT NULL, pricingparam VARCHAR(255) NULL,
  producttypename VARCHAR(255) NULL, isirrevocable TINYINT(1) NOT NULL DEFAULT 0,
  clientuseridstr VARCHAR(255) NULL, userid VARCHAR(255) NULL, serialnumber VARCHAR(255) NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL, PRIMARY KEY (licenseid, stokenhash));
CREATE TABLE vppusercache (clientuseridstr VARCHAR(255) NOT NULL, stokenhash VARCHAR(255) NOT NULL,
  userid VARCHAR(255) NULL, email VARCHAR(255) NULL, status VARCHAR(255) NOT NULL, inviteurl VARCHAR(255) NULL,
  tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL, updatedate DATETIME NULL,
  insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL, PRIMARY KEY (clientuseridstr, stokenhash));
CREATE TABLE vppmtokencache (sincemodifiedtokenrequest VARCHAR(50) NOT NULL, stokenhash VARCHAR(255) NOT NULL,
  sincemodifiedtoken VARCHAR(4000) NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL,
  updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL,
  PRIMARY KEY (sincemodifiedtokenrequest, stokenhash));
CREATE TABLE nodeinformation (nodename VARCHAR(255) NOT NULL PRIMARY KEY, lastconnect DATETIME NOT NULL,
  version VARCHAR(100) NULL, hostname VARCHAR(255) NULL, processmaxmemorymbyte BIGINT NULL,
  javavendor VARCHAR(255) NULL, javaversion VARCHAR(255) NULL, osdescription VARCHAR(255) NULL,
  osarch VARCHAR(255) NULL, ospatchlevel VARCHAR(255) NULL);
CREATE TABLE devicemodel (devicemodelid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, platform VARCHAR(50) NOT NULL,
  manufacturer VARCHAR(100) NOT NULL, model VARCHAR(100) NOT NULL, displayname VARCHAR(100) NULL,
  manufacturername VARCHAR(100) NULL, tan INT NOT NULL DEFAULT 0, insertdate DATETIME NULL,
  updatedate DATETIME NULL, insertedby VARCHAR(255) NULL, updatedby VARCHAR(255) NULL,
  UNIQUE (platform, manufacturer, model));
-- The master-node entry of the server's cluster election (ClusterNodeController); old enough for
-- the first node to claim it.
INSERT INTO mdm_system (paramkey, value, updatedate) VALUES ('core.masterNode', NULL, '1970-01-01 00:00:00');
