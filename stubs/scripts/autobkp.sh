#!/bin/sh
# Stand-in for the appliance's autobkp.sh (not in the repository).
# On the appliance it runs a backup script and answers its prompts from /tmp/autobkp.txt.
#   autobkp.sh <backup script> <backup directory> <backup file name>
# Here it does the same: the backup script reads its answers from the answers file on stdin.
if [ $# -lt 3 ]; then
    echo "usage: autobkp.sh <backup script> <backup directory> <backup file name>" >&2
    exit 2
fi
ANSWERS="${AUTOBKP_ANSWERS:-/tmp/autobkp.txt}"
SCRIPT="$1"
if [ ! -f "$SCRIPT" ]; then
    SCRIPT="$(dirname "$0")/$(basename "$SCRIPT")"
fi
[ -f "$SCRIPT" ] || { echo "autobkp.sh: no such backup script: $1" >&2; exit 127; }
[ -r "$ANSWERS" ] || { echo "autobkp.sh: answers file $ANSWERS missing" >&2; exit 1; }
sh "$SCRIPT" "$2" "$3" < "$ANSWERS"
