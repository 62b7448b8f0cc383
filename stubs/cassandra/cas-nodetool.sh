#!/bin/sh
# Stand-in for the appliance's cassandra/cas-nodetool.sh (not in the repository).
# Runs the real nodetool of the project's Cassandra (jars in <repo>/cassandra/lib, put there by
# cassandra/start.sh) against the local node's JMX port (7199, or $CASSANDRA_JMX_PORT).
#   cas-nodetool.sh <nodetool arguments...>     e.g. cas-nodetool.sh repair --full -iuk
HERE=$(cd "$(dirname "$0")" && pwd)
CASS=${CASSANDRA_HOME:-$HERE/../../cassandra}
[ -d "$CASS/lib" ] || { echo "cas-nodetool.sh: no Cassandra jars in $CASS/lib" >&2; exit 1; }
WORK=${TMPDIR:-/tmp}/cas-nodetool
mkdir -p "$WORK"
exec "${JAVA:-java}" @"$CASS/jvm17.args" -Dcassandra.logdir="$WORK" -Duser.home="$WORK" \
    -cp "$CASS/lib/*" org.apache.cassandra.tools.NodeTool -h 127.0.0.1 -p "${CASSANDRA_JMX_PORT:-7199}" "$@"
