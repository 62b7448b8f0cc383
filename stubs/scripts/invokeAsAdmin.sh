#!/bin/sh
# Stand-in for the appliance's invokeAsAdmin.sh (not in the repository).
# On the appliance it runs one of the appliance's admin scripts with elevated rights. Here the
# application already runs with the rights it needs, so the stand-in runs the named script as is:
#   invokeAsAdmin.sh <script> [args...]
# A script that is not found where named (e.g. "misc/x.sh" relative to the install dir) is
# looked up by its file name beside this stand-in.
if [ $# -lt 1 ]; then
    echo "usage: invokeAsAdmin.sh <script> [args...]" >&2
    exit 2
fi
SCRIPT="$1"
shift
if [ ! -f "$SCRIPT" ]; then
    SCRIPT="$(dirname "$0")/$(basename "$SCRIPT")"
fi
if [ ! -f "$SCRIPT" ]; then
    echo "invokeAsAdmin.sh: no such script: $SCRIPT" >&2
    exit 127
fi
exec sh "$SCRIPT" "$@"
