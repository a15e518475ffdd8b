#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it, creates the database es_product
# with its JDBC user (see src/main/resources/jdbc.properties) and loads the schema. Safe to run twice.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadb >/dev/null || [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS es_product CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'es_product'@'localhost' IDENTIFIED BY 'es_product';
CREATE USER IF NOT EXISTS 'es_product'@'127.0.0.1' IDENTIFIED BY 'es_product';
GRANT ALL ON es_product.* TO 'es_product'@'localhost';
GRANT ALL ON es_product.* TO 'es_product'@'127.0.0.1';
SQL
mariadb es_product < src/main/resources/schema.sql
