#!/bin/sh
# Stand-in for the appliance's invokeRemote.sh (not in the repository).
# On the appliance it runs a script on another cluster node over ssh:
#   invokeRemote.sh <node address> script <script under the install dir> [args...]
# This machine is a single node without ssh access to others: a command for this node
# (127.0.0.1, localhost, ::1 or one of its own addresses) runs locally through invokeAsAdmin.sh;
# any other node is reported unreachable (exit 255, like ssh).
if [ $# -lt 2 ]; then
    echo "usage: invokeRemote.sh <node> <command> [args...]" >&2
    exit 2
fi
NODE="$1"
shift
LOCAL=no
case "$NODE" in
    127.0.0.1|localhost|::1|"$(hostname)"|"$(hostname -f 2>/dev/null)") LOCAL=yes ;;
esac
if [ "$LOCAL" = no ] && hostname -I 2>/dev/null | tr ' ' '\n' | grep -qx "$NODE"; then
    LOCAL=yes
fi
if [ "$LOCAL" = no ]; then
    echo "invokeRemote.sh: node $NODE is not reachable from this machine" >&2
    exit 255
fi
case "$1" in
    script|*/invokeAsAdmin.sh|invokeAsAdmin.sh) shift ;;
esac
exec sh "$(dirname "$0")/invokeAsAdmin.sh" "$@"
