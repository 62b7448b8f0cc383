#!/bin/sh
# Stops the slapd started by start.sh (by its pid). "stop.sh clean" also drops its data.
D=$(cd "$(dirname "$0")" && pwd)
RUN=$D/run
if [ -f "$RUN/slapd.pid" ]; then
  P=$(cat "$RUN/slapd.pid")
  kill "$P" 2>/dev/null
  i=0; while kill -0 "$P" 2>/dev/null && [ $i -lt 50 ]; do sleep 0.2; i=$((i+1)); done
  rm -f "$RUN/slapd.pid"
fi
[ "$1" = clean ] && rm -rf "$RUN"
exit 0
