#!/bin/sh
# Stand-in for the appliance's backupAADS.sh (not in the repository).
# The appliance script backs up the application's data and configuration after asking for a
# confirmation and the backup password twice. This stand-in asks the same questions on stdin and
# writes <backup directory>/<backup file name>.tar.gz holding a manifest and, when it exists, the
# configuration directory ($BACKUP_SOURCE, default ${INSTALL_DIR:-/opt/Jaltatia}/config).
#   backupAADS.sh <backup directory> <backup file name>
[ $# -ge 2 ] || { echo "usage: backupAADS.sh <backup directory> <backup file name>" >&2; exit 2; }
read CONFIRM || exit 1
read PASSWORD || exit 1
read PASSWORD_AGAIN || exit 1
[ "$CONFIRM" = "Yes" ] || { echo "backup not confirmed" >&2; exit 1; }
[ -n "$PASSWORD" ] && [ "$PASSWORD" = "$PASSWORD_AGAIN" ] || { echo "backup passwords missing or differ" >&2; exit 1; }
SOURCE="${BACKUP_SOURCE:-${INSTALL_DIR:-/opt/Jaltatia}/config}"
WORK="$(mktemp -d)" || exit 1
trap 'rm -rf "$WORK"' EXIT
echo "backup of $(hostname) at $(date -u +%Y-%m-%dT%H:%M:%SZ)" > "$WORK/MANIFEST"
[ -d "$SOURCE" ] && cp -r "$SOURCE" "$WORK/config"
mkdir -p "$1" || exit 1
tar -czf "$1/$2.tar.gz" -C "$WORK" . || exit 1
echo "Backup written to $1/$2.tar.gz"
