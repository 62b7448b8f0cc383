#!/bin/sh
# Stand-in for the appliance's spiritConfigWithRestart.sh (not in the repository).
# On the appliance it points the serviceability agent at System Manager, enrols it with the
# enrolment password and restarts the agent:
#   spiritConfigWithRestart.sh <SMGR address> <SMGR port> <enrolment password>
# No serviceability agent runs here: the stand-in records what it received (the password as ***)
# in $SPIRIT_CONFIG_FILE (default: spiritConfigWithRestart.log under the system temporary
# directory) and reports success.
FILE="${SPIRIT_CONFIG_FILE:-${TMPDIR:-/tmp}/spiritConfigWithRestart.log}"
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) spiritConfigWithRestart.sh $1 $2 ${3:+***}" >> "$FILE" || exit 1
echo "Serviceability agent configured with System Manager $1:$2 and restarted"
