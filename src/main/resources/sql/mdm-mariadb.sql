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
