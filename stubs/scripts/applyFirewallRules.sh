#!/bin/sh
# Stand-in for the appliance's applyFirewallRules.sh (not in the repository).
# On the appliance it rewrites the firewall rules for out-of-band management (the interface of
# the main services, the OAM interface, SSH blocked or not, remote debugging) and the default
# route. This machine keeps no firewall rules or routes for it, so the stand-in records the
# options it was given, for whatever sends the traffic to consult, in $FIREWALL_RULES_FILE
# (default: firewall-rules in the temp directory), and answers as the appliance's script does:
# the firewall result on the first line, the default route result on the second.
#   applyFirewallRules.sh [--rdebug=y] --custom=<interface> --oam=<interface> [--block_ssh=n]
FILE="${FIREWALL_RULES_FILE:-${TMPDIR:-/tmp}/firewall-rules}"
: > "$FILE" || exit 1
for option in "$@"; do
    [ -n "$option" ] && echo "$option" >> "$FILE"
done
echo "success"
echo "noupdated"
