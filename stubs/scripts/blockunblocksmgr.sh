#!/bin/sh
# Stand-in for the appliance's blockunblocksmgr.sh (not in the repository).
# On the appliance it blocks or unblocks the traffic to System Manager (firewall rules) when
# System Manager's certificate is found revoked or valid again. This machine keeps no firewall
# rules for it, so the stand-in records the state it was asked for, for whatever sends the
# traffic to consult, in $SMGR_BLOCK_STATE_FILE (default: smgr-block-state in the temp directory):
#   blockunblocksmgr.sh block|unblock
FILE="${SMGR_BLOCK_STATE_FILE:-${TMPDIR:-/tmp}/smgr-block-state}"
case "$1" in
    block|unblock)
        echo "$1" > "$FILE" || exit 1
        echo "System Manager traffic ${1}ed"
        ;;
    *)
        echo "usage: blockunblocksmgr.sh block|unblock" >&2
        exit 2
        ;;
esac
