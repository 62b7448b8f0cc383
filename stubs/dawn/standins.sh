#!/bin/bash
# Starts or stops the local stand-ins of the mail/calendar servers the 045_dawn library talks to
# (OfficeIntegration.xml and Assistant.properties point at them):
#   Exchange EWS  127.0.0.1:18931  standin.dawn.EwsStandIn (mailboxes from $DAWN_MAILBOXES)
#   Exchange 2003 WebDAV 127.0.0.1:18932  standin.dawn.WebDavStandIn
#   Google Calendar (GData) 127.0.0.1:18933  standin.dawn.GoogleCalendarStandIn
#   SMTP sink     127.0.0.1:25     standin.dawn.SmtpSink (needs root; mails kept as .eml in $RUN/mails)
# The tests start their own in-process; this is for running the program by hand.
# Usage: stubs/dawn/standins.sh start|stop   (CLASSES: compiled classes, default target/classes)
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
CLASSES=${CLASSES:-$ROOT/target/classes}
RUN=${DAWN_STANDIN_RUN:-/tmp/dawn-standins}
MAILBOXES=${DAWN_MAILBOXES:-$ROOT/src/test/resources/dawn/mailboxes.xml}
mkdir -p "$RUN/mails"

start_one() {   # name main-class args...
  local name=$1; shift
  if [ -f "$RUN/$name.pid" ] && kill -0 "$(cat "$RUN/$name.pid")" 2>/dev/null; then
    echo "$name already running"; return
  fi
  nohup java -cp "$CLASSES" "$@" > "$RUN/$name.log" 2>&1 &
  echo $! > "$RUN/$name.pid"
  echo "$name started (pid $!)"
}

stop_one() {
  local name=$1
  if [ -f "$RUN/$name.pid" ]; then
    kill "$(cat "$RUN/$name.pid")" 2>/dev/null || true
    rm -f "$RUN/$name.pid"
    echo "$name stopped"
  fi
}

case "$1" in
  start)
    start_one ews standin.dawn.EwsStandIn 18931 "$MAILBOXES"
    start_one webdav standin.dawn.WebDavStandIn 18932
    start_one google standin.dawn.GoogleCalendarStandIn 18933
    start_one smtp standin.dawn.SmtpSink 25 "$RUN/mails"
    ;;
  stop)
    for n in ews webdav google smtp; do stop_one $n; done
    ;;
  *)
    echo "usage: $0 start|stop"; exit 1 ;;
esac
