#!/bin/sh
# Stand-in for the appliance's exportConfigForSilentInstall.sh (not in the repository), run through
# invokeAsAdmin.sh. Writes the configuration for a silent install of this machine (the only node
# here): the install answers of its config/install.properties, into the folder the console's
# download servlet serves. Where the appliance script knows the appliance's folders, the stand-in
# reads the same settings from the program that runs it (its parent JVM, jcmd
# VM.system_properties): com.jaltatia.cas.config.dir and export.configuration.dir.
#   exportConfigForSilentInstall.sh -script generate -ip <address>
#       writes <export dir>/silentInstall_<address>.properties; prints success,<address>,<file>
# On failure it prints invocation-error or system-error, the reason on stderr, and exits 1.
. "$(dirname "$0")/jvm-setting.sh"
fail() {
    echo "$1"
    echo "exportConfigForSilentInstall.sh: $2" >&2
    exit 1
}
[ "$1 $2 $3" = "-script generate -ip" ] && [ -n "$4" ] || fail invocation-error "usage: exportConfigForSilentInstall.sh -script generate -ip <address>"
INSTALL_PROPERTIES="$(setting com.jaltatia.cas.config.dir)/install.properties"
EXPORT_DIR="$(setting export.configuration.dir)"
[ -f "$INSTALL_PROPERTIES" ] || fail system-error "no install answers at $INSTALL_PROPERTIES"
[ -n "$EXPORT_DIR" ] && mkdir -p "$EXPORT_DIR" || fail system-error "no export folder (export.configuration.dir of the calling program)"
FILE="$EXPORT_DIR/silentInstall_$4.properties"
{
    echo "# Configuration for a silent install of node $4 ($(hostname)), exported $(date -u +%Y-%m-%dT%H:%M:%SZ)"
    grep -v '^[[:space:]]*#' "$INSTALL_PROPERTIES" | grep -v '^[[:space:]]*$'
} > "$FILE" || fail system-error "cannot write $FILE"
echo "success,$4,$FILE"
