-- Schema and settings rows for the data layer. Load with:
--   mysql -h127.0.0.1 -uroot < conf/schema.sql
-- Every dbid (ZDesk, ZKM, ZQC) points at database zdesk on the local server.
CREATE DATABASE IF NOT EXISTS zdesk DEFAULT CHARACTER SET utf8mb4;
USE zdesk;

CREATE TABLE IF NOT EXISTS DataItemAllocation (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  peizhiItem VARCHAR(100) NOT NULL,
  peizhiItemValue VARCHAR(500) NOT NULL DEFAULT '',
  bItem VARCHAR(50) NOT NULL,
  productionId VARCHAR(100) NOT NULL,
  UNIQUE KEY uk_item (bItem, productionId, peizhiItem)
);

INSERT IGNORE INTO DataItemAllocation (peizhiItem, peizhiItemValue, bItem, productionId) VALUES
  ('userName', 'root', 'database', 'ZDesk'), ('password', '', 'database', 'ZDesk'),
  ('dbip', '127.0.0.1', 'database', 'ZDesk'), ('name', 'zdesk', 'database', 'ZDesk'),
  ('port', '3306', 'database', 'ZDesk'), ('type', 'mysql', 'database', 'ZDesk'),
  ('userName', 'root', 'database', 'ZKM'), ('password', '', 'database', 'ZKM'),
  ('dbip', '127.0.0.1', 'database', 'ZKM'), ('name', 'zdesk', 'database', 'ZKM'),
  ('port', '3306', 'database', 'ZKM'), ('type', 'mysql', 'database', 'ZKM'),
  ('userName', 'root', 'database', 'ZQC'), ('password', '', 'database', 'ZQC'),
  ('dbip', '127.0.0.1', 'database', 'ZQC'), ('name', 'zdesk', 'database', 'ZQC'),
  ('port', '3306', 'database', 'ZQC'), ('type', 'mysql', 'database', 'ZQC'),
  ('conCode', 'utf8', 'conf', 'ZDesk'),
  ('isSaveLog', 'true', 'conf', 'ZDesk'),
  ('suSecurityRole', 'roles', 'dynamicField', 'logTable');

CREATE TABLE IF NOT EXISTS DB_DockerPools (
  id VARCHAR(100) PRIMARY KEY,
  dbip VARCHAR(100) NOT NULL,
  `name` VARCHAR(100) NOT NULL,
  `password` VARCHAR(200) NOT NULL DEFAULT '',
  `port` VARCHAR(10) NOT NULL,
  `type` VARCHAR(20) NOT NULL,
  userName VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS chatWorkflow_binding (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  zdeskUserLoginName VARCHAR(100) NOT NULL,
  cardUrl VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS cardUser (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  cardUrl VARCHAR(200) NOT NULL,
  companyId VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS MH_ZDeskUserCompany (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  loginName VARCHAR(100) NOT NULL,
  companyId VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS SU_QC_SOURCE_RECORD_DATA (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  plan_id INT, srn_name VARCHAR(100), channel INT,
  begin_time DATETIME, end_time DATETIME,
  call_number VARCHAR(50), caller_number VARCHAR(50), phone_number VARCHAR(50),
  channel_state INT, file_exist INT, file_size INT, record_length INT,
  associated_sg VARCHAR(100), file_name VARCHAR(255), file_location VARCHAR(100),
  generate_time DATETIME, business_type VARCHAR(100),
  alias1 VARCHAR(100), alias2 VARCHAR(100), alias3 VARCHAR(100), alias6 VARCHAR(100),
  is_mp3 VARCHAR(10), client_name VARCHAR(100), email_adresse VARCHAR(100),
  quartier VARCHAR(100), client_satisfy VARCHAR(50), texte_longueur INT,
  client_attendre_length INT, repeter_numero INT, ip_adresse VARCHAR(50)
);

-- DataWindow saves: the ids that a batch of inserts made, and the modify log
CREATE TABLE IF NOT EXISTS Z_LAST_ID (
  batchId VARCHAR(64) NOT NULL,
  lastId BIGINT NOT NULL,
  KEY idx_batch (batchId)
);

CREATE TABLE IF NOT EXISTS Z_DBModifyLog (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  optName VARCHAR(50), optTable VARCHAR(100), optTableName VARCHAR(100),
  optUser VARCHAR(100), ip VARCHAR(50),
  optTime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- menus and permissions (page caidanbianji)
CREATE TABLE IF NOT EXISTS suSecurityPermission (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  `name` VARCHAR(100) NOT NULL UNIQUE,
  attrIndex INT, iconCls VARCHAR(100), modleId VARCHAR(100), modleName VARCHAR(100),
  parentIndex VARCHAR(100), subType VARCHAR(50), typeName VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS suSecurityRole (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  `name` VARCHAR(100) NOT NULL UNIQUE,
  remark VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS suSecurityRoleMapPermission (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  roleName VARCHAR(100) NOT NULL, `name` VARCHAR(100) NOT NULL,
  modleId VARCHAR(100), typeName VARCHAR(50), isEnabled CHAR(1) NOT NULL DEFAULT '1'
);

CREATE TABLE IF NOT EXISTS suSecurityUser (
  id INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment',
  loginName VARCHAR(100) NOT NULL UNIQUE, roleName VARCHAR(100), phone_number VARCHAR(50)
);
