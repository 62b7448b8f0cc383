#!/bin/sh
# Stand-in for the appliance's collectLogs.sh (not in the repository), run through invokeAsAdmin.sh.
# Collects the log files of this machine (the only node here) into a zip archive and keeps the lock
# that holds off a new collection while an archive is being downloaded. Where the appliance script
# knows the appliance's folders, the stand-in reads the same setting from the program that runs it
# (its parent JVM, jcmd VM.system_properties): the log folder com.jaltatia.cas.log.dir. Archives and
# locks go to collectedlogs/ beside the log folder.
#   collectLogs.sh -script collect -ip <address> [-n <count>]
#       zips the *.log files and the newest <count> rolled files of each (*.log.gz, *.log.gz.enc;
#       all without -n) into collectedlogs/logs_<address>_<time>.zip, in place of the last archive
#   collectLogs.sh -script status        the last archive, when it is still there
#   collectLogs.sh -script lock          the same, and takes the download lock
#   collectLogs.sh -script unlock [-all] releases the download lock (-all: also a collection's)
# Output, first line: success,<address>,<archive> | busy,<address>,<archive or empty> (exit 1)
# | invocation-error or system-error, the reason on stderr (exit 1).
. "$(dirname "$0")/jvm-setting.sh"
fail() {
    echo "$1"
    echo "collectLogs.sh: $2" >&2
    exit 1
}
[ "$1" = "-script" ] || fail invocation-error "usage: collectLogs.sh -script collect|status|lock|unlock ..."
LOG_DIR="$(setting com.jaltatia.cas.log.dir)"
[ -d "$LOG_DIR" ] || fail system-error "no log folder (com.jaltatia.cas.log.dir of the calling program): '$LOG_DIR'"
WORK="$(dirname "$LOG_DIR")/collectedlogs"
mkdir -p "$WORK" || fail system-error "cannot make $WORK"
LAST="$(cat "$WORK/last" 2>/dev/null)"
case "$2" in
    collect)
        [ "$3" = "-ip" ] && [ -n "$4" ] || fail invocation-error "collect needs -ip <address>"
        COUNT=100000
        [ "$5" = "-n" ] && COUNT="$6"
        [ -d "$WORK/download.lock" ] && fail "busy,$LAST" "an archive is being downloaded"
        mkdir "$WORK/collecting" 2>/dev/null || fail "busy,$4," "a collection is running"
        trap 'rmdir "$WORK/collecting" 2>/dev/null' EXIT
        cd "$LOG_DIR" || fail system-error "cannot read $LOG_DIR"
        FILES=""
        for log in *.log; do
            [ -f "$log" ] || continue
            FILES="$FILES $log $(ls -t "${log%.log}"-*.log.gz "${log%.log}"-*.log.gz.enc 2>/dev/null | head -n "$COUNT")"
        done
        [ -n "$FILES" ] || fail system-error "no log files in $LOG_DIR"
        ARCHIVE="$WORK/logs_$4_$(date +%Y%m%d%H%M%S).zip"
        "$JDK_BIN/jar" --create --no-manifest --file "$ARCHIVE" $FILES >&2 || fail system-error "cannot write $ARCHIVE"
        [ -n "$LAST" ] && [ "${LAST#*,}" != "$ARCHIVE" ] && rm -f "${LAST#*,}"
        echo "$4,$ARCHIVE" > "$WORK/last"
        echo "success,$4,$ARCHIVE"
        ;;
    status|lock)
        [ -n "$LAST" ] && [ -f "${LAST#*,}" ] || exit 0
        if [ "$2" = lock ]; then
            mkdir "$WORK/download.lock" 2>/dev/null || fail "busy,$LAST" "an archive is being downloaded"
            [ -d "$WORK/collecting" ] && { rmdir "$WORK/download.lock"; fail "busy,${LAST%%,*}," "a collection is running"; }
        fi
        echo "success,$LAST"
        ;;
    unlock)
        rmdir "$WORK/download.lock" 2>/dev/null
        [ "$3" = "-all" ] && rmdir "$WORK/collecting" 2>/dev/null
        exit 0
        ;;
    *)
        fail invocation-error "unknown operation '$2'"
        ;;
esac
