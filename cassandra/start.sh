#!/bin/sh
# Starts a single-node Apache Cassandra 5.0.x (jars from Maven Central) on 127.0.0.1:9042, Java 17.
set -e
D=$(cd "$(dirname "$0")" && pwd)
S=$D
DATA=${CASS_DATA:-$D/data}
JAVA=${JAVA:-java}  # Java 17: Cassandra 5.0 fails on Java 18+
[ -d "$S/lib" ] || mvn -q -B -Dstyle.color=never -f "$S/pom.xml" dependency:copy-dependencies -DoutputDirectory="$S/lib" -DincludeScope=runtime
mkdir -p "$DATA"
${CASS_WRAP} "$JAVA" ${CASS_HEAP:--Xms256m -Xmx512m} -XX:+UseG1GC -XX:+ExitOnOutOfMemoryError \
  @"$S/jvm17.args" \
  -Dcassandra-foreground=yes \
  -Dcassandra.config=file://"$S/cassandra.yaml" \
  -Dcassandra.storagedir="$DATA" \
  -Dcassandra.jmx.local.port=7199 \
  -Dcassandra.shutdown_announce_in_ms=0 \
  -Dlogback.configurationFile="$S/logback.xml" \
  -cp "$S/lib/*" org.apache.cassandra.service.CassandraDaemon > "$D/cassandra.log" 2>&1 &
echo $! > "$D/cassandra.pid"
i=0  # wait until CQL is up (max 120 s)
until grep -q 'Starting listening for CQL clients' "$D/cassandra.log"; do
  kill -0 "$(cat "$D/cassandra.pid")" 2>/dev/null || { echo "cassandra died, see $D/cassandra.log" >&2; exit 1; }
  i=$((i+1)); [ $i -le 240 ] || { echo "timeout waiting for CQL, see $D/cassandra.log" >&2; exit 1; }
  sleep 0.5
done
echo "cassandra up on 127.0.0.1:9042, pid $(cat "$D/cassandra.pid")"
