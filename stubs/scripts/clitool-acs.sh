#!/bin/sh
# Stand-in for the appliance's clitool-acs.sh (not in the repository): the same commands as clitool.sh.
exec sh "$(dirname "$0")/clitool.sh" "$@"
