#!/bin/sh
# Stand-in for the appliance's restartContainers.sh (not in the repository).
# On the appliance it restarts the application containers (optionally "all" of them) so that
# changed certificates or settings are picked up. Here the application runs as one process that
# its starter owns, so the stand-in records the restart request for that starter (or a person) to
# act on, in $RESTART_REQUEST_FILE (default: restart-requested under the system temp directory):
#   restartContainers.sh [all]
FILE="${RESTART_REQUEST_FILE:-${TMPDIR:-/tmp}/restart-requested}"
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) restart ${1:-application} requested" >> "$FILE" || exit 1
echo "Restart of ${1:-application} containers requested ($FILE)"
