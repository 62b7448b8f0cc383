#!/bin/sh
# Starts a local OpenLDAP slapd on 127.0.0.1:${LDAP_PORT:-10389} (suffix dc=acs,dc=test,
# bind cn=admin,dc=acs,dc=test / secret), loaded from data.ldif on first start.
# Everything it writes goes under ldap/run/.
set -e
D=$(cd "$(dirname "$0")" && pwd)
RUN=$D/run
PORT=${LDAP_PORT:-10389}
if [ ! -x /usr/sbin/slapd ] || [ ! -x /usr/bin/ldapsearch ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q slapd ldap-utils
fi
if [ -f "$RUN/slapd.pid" ] && kill -0 "$(cat "$RUN/slapd.pid")" 2>/dev/null; then
  echo "slapd already running, pid $(cat "$RUN/slapd.pid")"; exit 0
fi
mkdir -p "$RUN/db"
sed "s|@RUN@|$RUN|g" "$D/slapd.conf" > "$RUN/slapd.conf"
if [ ! -f "$RUN/db/data.mdb" ]; then
  /usr/sbin/slapadd -q -f "$RUN/slapd.conf" -l "$D/data.ldif"
fi
/usr/sbin/slapd -f "$RUN/slapd.conf" -h "ldap://127.0.0.1:$PORT/" > "$RUN/slapd.log" 2>&1
i=0
until ldapsearch -x -H "ldap://127.0.0.1:$PORT/" -b dc=acs,dc=test -s base dn >/dev/null 2>&1; do
  i=$((i+1)); [ $i -le 60 ] || { echo "slapd did not come up, see $RUN/slapd.log" >&2; exit 1; }
  sleep 0.5
done
echo "slapd up on 127.0.0.1:$PORT, pid $(cat "$RUN/slapd.pid")"
