#!/bin/sh
# Stops the PostgreSQL started by start.sh (by its pid). "stop.sh clean" also drops its data.
D=$(cd "$(dirname "$0")" && pwd)
RUN=${PG_RUN:-/tmp/acs-postgres}
if [ -f "$RUN/data/postmaster.pid" ]; then
  P=$(head -1 "$RUN/data/postmaster.pid")
  kill -INT "$P" 2>/dev/null
  i=0; while kill -0 "$P" 2>/dev/null && [ $i -lt 100 ]; do sleep 0.2; i=$((i+1)); done
fi
[ "$1" = clean ] && rm -rf "$RUN"
exit 0
