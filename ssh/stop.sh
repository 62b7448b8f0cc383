#!/bin/sh
# Stops the sshd that ssh/start.sh started.
RUN=$(cd "$(dirname "$0")" && pwd)/run
if [ -f "$RUN/sshd.pid" ]; then
  kill "$(cat "$RUN/sshd.pid")" 2>/dev/null || true
  rm -f "$RUN/sshd.pid"
fi
