#!/bin/sh
# Stand-in for the appliance's glusterVolumeStatus.sh (not in the repository).
# The appliance prints one line per brick of the content-store GlusterFS volume: Y when the brick
# is online, N when it is down. This machine has no GlusterFS: the local file system holding the
# content store stands for the only brick. It is online when it can be read and written.
# GLUSTER_BRICK_DIR names that directory (default: the system temp directory).
BRICK="${GLUSTER_BRICK_DIR:-${TMPDIR:-/tmp}}"
if [ -d "$BRICK" ] && [ -r "$BRICK" ] && [ -w "$BRICK" ] && df -P "$BRICK" >/dev/null 2>&1; then
    echo "Y"
else
    echo "N"
fi
