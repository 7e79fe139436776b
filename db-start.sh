#!/usr/bin/env bash
# Installs MariaDB when absent, starts it on 127.0.0.1:3306 when it is not running, and creates the
# database and the user that settings.conf names.
set -e
cd "$(dirname "$0")"
setting() { sed -n "s/^$1=//p" settings.conf; }
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
	for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
db=$(setting db_url); db=${db##*/}
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$db\`;
	CREATE USER IF NOT EXISTS '$(setting db_user)'@'127.0.0.1' IDENTIFIED BY '$(setting db_pass)';
	GRANT ALL ON \`$db\`.* TO '$(setting db_user)'@'127.0.0.1';"
