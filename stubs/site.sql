-- Sample site SITE01 for trying the jobs against stubs/ProductApiStub.java on localhost:8090.
-- Load with: mariadb es_product < stubs/site.sql (it replaces SITE01's rows)
SET NAMES utf8mb4;
DELETE FROM site_config WHERE site_code = 'SITE01';
DELETE FROM site_attribute WHERE site_code = 'SITE01';
DELETE FROM product_lib_category WHERE site_code = 'SITE01';
INSERT INTO site_config (site_code, config_key, config_value) VALUES ('SITE01', 'urlConfig', '{"productUrl":"http://localhost:8090/"}');
INSERT INTO site_attribute (site_code, attr_key_code, attr_value) VALUES ('SITE01', 'urlConfig', '{"productUrl":"http://localhost:8090/"}');
INSERT INTO product_lib_category (parent_id, category_name, site_code) VALUES (0, '汽车用户', 'SITE01');
SET @car = LAST_INSERT_ID();
INSERT INTO product_lib_category (parent_id, category_name, site_code) VALUES (@car, '维修保养', 'SITE01');
SET @upkeep = LAST_INSERT_ID();
INSERT INTO product_lib_category (parent_id, category_name, site_code) VALUES (@upkeep, '轮胎', 'SITE01'), (@upkeep, '机油', 'SITE01');
INSERT INTO product_lib_category (parent_id, category_name, site_code) VALUES (@car, '汽车服务', 'SITE01');
INSERT INTO product_lib_category (parent_id, category_name, site_code) VALUES (LAST_INSERT_ID(), '汽车贴膜', 'SITE01');
