# Sourced by the script stand-ins that need a folder only the program knows: setting <name> prints
# the system property <name> of the program that runs the script (its parent JVM), read with jcmd.
JDK_BIN="$(dirname "$(readlink -f /proc/$PPID/exe)")"
setting() {
    "$JDK_BIN/jcmd" "$PPID" VM.system_properties 2>/dev/null \
        | awk -v k="$1=" 'index($0, k) == 1 { print substr($0, length(k) + 1); exit }' | sed 's/\\\(.\)/\1/g'
}
