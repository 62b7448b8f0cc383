#!/bin/sh
# Starts a local PostgreSQL on 127.0.0.1:${PG_PORT:-15432} holding the replicated System Manager
# tables (database "smgr", user "aads", trust auth on localhost), loaded from smgr.sql on first
# start. Everything it writes goes under $PG_RUN (default /tmp/acs-postgres), where the
# postgres user can always write.
set -e
D=$(cd "$(dirname "$0")" && pwd)
RUN=${PG_RUN:-/tmp/acs-postgres}
PORT=${PG_PORT:-15432}
BIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)
if [ -z "$BIN" ] || [ ! -x "$BIN/pg_ctl" ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
  BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
fi
# the server refuses to run as root: run it as the postgres user when we are root
if [ "$(id -u)" = 0 ]; then AS="runuser -u postgres --"; else AS=""; fi
mkdir -p "$RUN"
[ "$(id -u)" = 0 ] && chown postgres "$RUN"
if [ -f "$RUN/data/postmaster.pid" ] && kill -0 "$(head -1 "$RUN/data/postmaster.pid")" 2>/dev/null; then
  echo "postgres already running, pid $(head -1 "$RUN/data/postmaster.pid")"; exit 0
fi
FRESH=no
if [ ! -f "$RUN/data/PG_VERSION" ]; then
  $AS "$BIN/initdb" -D "$RUN/data" -U postgres -A trust -E UTF8 >"$RUN/initdb.log" 2>&1
  FRESH=yes
fi
$AS "$BIN/pg_ctl" -D "$RUN/data" -l "$RUN/postgres.log" -w -t 60 \
  -o "-p $PORT -c listen_addresses=127.0.0.1 -k $RUN" start >/dev/null
if [ $FRESH = yes ]; then
  $AS "$BIN/psql" -q -h 127.0.0.1 -p "$PORT" -U postgres -c "CREATE USER aads" -c "CREATE DATABASE smgr OWNER aads"
  $AS "$BIN/psql" -q -h 127.0.0.1 -p "$PORT" -U aads -d smgr -v ON_ERROR_STOP=1 < "$D/smgr.sql" >/dev/null
fi
echo "postgres up on 127.0.0.1:$PORT, pid $(head -1 "$RUN/data/postmaster.pid")"
