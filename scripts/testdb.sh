#!/bin/sh
# Starts and stops a throwaway MariaDB (Debian's mariadb-server) for tests and tries.
#
#   scripts/testdb.sh start        start it (installs mariadb-server with apt-get when missing)
#   scripts/testdb.sh stop         stop it and delete its data
#   scripts/testdb.sh run CMD...   start it, run CMD with the settings below, stop it; exits with CMD's status
#
# It listens on 127.0.0.1:$MDM_TEST_DB_PORT (default 33306) with an empty database "mdm", user "mdm",
# password "mdm". The tests read MDM_TEST_DB_PORT from the environment.
set -e
PORT=${MDM_TEST_DB_PORT:-33306}
DIR=${MDM_TEST_DB_DIR:-/tmp/mdm-testdb-$PORT}
SOCK=$DIR/mysqld.sock

start() {
	if ! command -v mariadbd >/dev/null 2>&1; then
		apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
	fi
	stop
	mkdir -p "$DIR/data"
	mariadb-install-db --no-defaults --datadir="$DIR/data" --user="$(id -un)" --auth-root-authentication-method=normal >"$DIR/install.log" 2>&1
	mariadbd --no-defaults --datadir="$DIR/data" --socket="$SOCK" --pid-file="$DIR/mysqld.pid" \
		--port="$PORT" --bind-address=127.0.0.1 --user="$(id -un)" --lower-case-table-names=1 \
		--skip-log-bin >"$DIR/server.log" 2>&1 &
	i=0
	until mariadb --no-defaults -S "$SOCK" -uroot -e 'SELECT 1' >/dev/null 2>&1; do
		i=$((i + 1)); [ $i -lt 60 ] || { cat "$DIR/server.log"; exit 1; }
		sleep 1
	done
	mariadb --no-defaults -S "$SOCK" -uroot -e "CREATE DATABASE mdm; CREATE USER 'mdm'@'%' IDENTIFIED BY 'mdm';
		GRANT ALL ON *.* TO 'mdm'@'%'; CREATE USER 'mdm'@'localhost' IDENTIFIED BY 'mdm'; GRANT ALL ON *.* TO 'mdm'@'localhost';"
	echo "MariaDB on 127.0.0.1:$PORT, database mdm, user mdm/mdm"
}

stop() {
	if [ -f "$DIR/mysqld.pid" ]; then
		kill "$(cat "$DIR/mysqld.pid")" 2>/dev/null || true
		while [ -f "$DIR/mysqld.pid" ] && kill -0 "$(cat "$DIR/mysqld.pid")" 2>/dev/null; do sleep 1; done
	fi
	rm -rf "$DIR"
}

case "$1" in
	start) start ;;
	stop) stop ;;
	run)
		shift
		start
		export MDM_TEST_DB_PORT=$PORT
		set +e
		"$@"
		rc=$?
		stop
		exit $rc ;;
	*) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
