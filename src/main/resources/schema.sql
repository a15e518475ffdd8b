-- 商品调整任务的表 (MariaDB, utf8mb4)

CREATE TABLE IF NOT EXISTS product_adjust_seller_goods_record (
	record_id INT NOT NULL AUTO_INCREMENT,
	site_code VARCHAR(32) NOT NULL,
	record_code VARCHAR(32) NOT NULL,
	info_type_id TINYINT,
	status TINYINT,
	execute_status TINYINT,
	create_user VARCHAR(64),
	create_date DATETIME,
	last_update_user VARCHAR(64),
	last_update_date DATETIME,
	PRIMARY KEY (record_id),
	KEY idx_record_code (site_code, record_code)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS product_adjust_seller_goods_goods (
	id INT NOT NULL AUTO_INCREMENT,
	record_id INT NOT NULL,
	product_sys_code VARCHAR(64) NOT NULL,
	new_value TEXT,
	status TINYINT,
	PRIMARY KEY (id),
	KEY idx_record_id (record_id)
) DEFAULT CHARSET = utf8mb4;

-- 商品库分类树: parent_id 为 0 的是一级分类
CREATE TABLE IF NOT EXISTS product_lib_category (
	category_id INT NOT NULL AUTO_INCREMENT,
	parent_id INT NOT NULL DEFAULT 0,
	category_name VARCHAR(128) NOT NULL,
	site_code VARCHAR(32) NOT NULL,
	PRIMARY KEY (category_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS site_config (
	site_code VARCHAR(32) NOT NULL,
	config_key VARCHAR(64) NOT NULL,
	config_value TEXT,
	PRIMARY KEY (site_code, config_key)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS site_attribute (
	site_code VARCHAR(32) NOT NULL,
	attr_key_code VARCHAR(64) NOT NULL,
	attr_value TEXT,
	PRIMARY KEY (site_code, attr_key_code)
) DEFAULT CHARSET = utf8mb4;
