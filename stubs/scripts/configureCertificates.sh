#!/bin/sh
# Stand-in for the appliance's configureCertificates.sh (not in the repository).
# On the appliance it enrols the node's certificates with System Manager's certificate authority
# and installs them in the node's key stores (then restarts the containers), or only the licensing
# certificate:
#   configureCertificates.sh all <SMGR address> <SMGR port> <enrolment password> <front-end FQDN>
#                                <node address> <keystore password> [<additional SANs>]
#   configureCertificates.sh licensing <SMGR address> <SMGR port> <keystore password>
# No System Manager enrols certificates here: the stand-in records what it received (passwords as
# ***) in $CONFIGURE_CERTIFICATES_FILE (default: configureCertificates.log under the system
# temporary directory) and reports success.
FILE="${CONFIGURE_CERTIFICATES_FILE:-${TMPDIR:-/tmp}/configureCertificates.log}"
case "$1" in
    all) ARGS="$1 $2 $3 ${4:+***} $5 $6 ${7:+***} $8" ;;
    licensing) ARGS="$1 $2 $3 ${4:+***}" ;;
    *) echo "usage: configureCertificates.sh all|licensing <SMGR address> <SMGR port> ..." >&2; exit 2 ;;
esac
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) configureCertificates.sh $ARGS" >> "$FILE" || exit 1
echo "Certificates configured ($1) with System Manager $2:$3"
