#!/usr/bin/env bash
# Installs Debian's mariadb-server when it is missing, starts it, and creates the database and
# user that the tests and the example use. The SqlService stand-in in stubs/ runs on this server.
set -euo pipefail
DB=${SQLSERVICE_DB:-jdbctest}
DB_USER=${SQLSERVICE_USER:-jdbc}
DB_PASSWORD=${SQLSERVICE_PASSWORD:-jdbc}

if ! command -v mariadbd >/dev/null 2>&1 && ! [ -x /usr/sbin/mariadbd ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q mariadb-server
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld
  chown mysql:mysql /run/mysqld
  (mysqld_safe --user=mysql >/dev/null 2>&1 &)
  for _ in $(seq 1 60); do
    mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
  done
  mariadb-admin ping --silent
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';
SQL
echo "MariaDB is up: database $DB, user $DB_USER"
