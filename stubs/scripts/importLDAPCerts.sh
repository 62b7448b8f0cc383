#!/bin/sh
# Stand-in for the appliance's importLDAPCerts.sh (not in the repository).
# Imports a directory server's certificate (PEM) into the trust store of the program that runs it
# (its parent JVM: javax.net.ssl.trustStore, .trustStorePassword and .trustStoreType, read with jcmd
# VM.system_properties), with keytool, under the alias ldap_<directory id>; a certificate already
# under that alias is replaced. Without a directory id (a directory not saved yet) the alias is
# ldap_<SHA-256 fingerprint of the certificate>.
#   importLDAPCerts.sh <PEM file> [<directory id>]
# Exit 0 when imported, else 1 with keytool's error on stderr.
. "$(dirname "$0")/jvm-setting.sh"
[ -f "$1" ] || { echo "importLDAPCerts.sh: no such certificate file: $1" >&2; exit 1; }
STORE="$(setting javax.net.ssl.trustStore)"
PASSWORD="$(setting javax.net.ssl.trustStorePassword)"
TYPE="$(setting javax.net.ssl.trustStoreType)"
[ -f "$STORE" ] || { echo "importLDAPCerts.sh: no trust store (javax.net.ssl.trustStore of the calling program): '$STORE'" >&2; exit 1; }
ALIAS="ldap_$2"
if [ -z "$2" ]; then
    ALIAS="ldap_$("$JDK_BIN/keytool" -printcert -file "$1" 2>/dev/null | sed -n 's/^[[:space:]]*SHA256: //p' | head -1 | tr -d ':')"
fi
"$JDK_BIN/keytool" -delete -alias "$ALIAS" -keystore "$STORE" -storepass "$PASSWORD" -storetype "${TYPE:-JKS}" >/dev/null 2>&1
"$JDK_BIN/keytool" -importcert -noprompt -alias "$ALIAS" -file "$1" -keystore "$STORE" -storepass "$PASSWORD" \
    -storetype "${TYPE:-JKS}" >&2 || exit 1
echo "Certificate imported into $STORE as $ALIAS"
