#!/bin/sh
# Stand-in for the appliance's misc/mergekeytab.sh (not in the repository).
# Merges Kerberos keytab files (format version 0x0502) into tomcat.keytab in the directory of
# the first file: the version header once, then the entries of every file.
#   mergekeytab.sh <keytab> [<keytab>...]
[ $# -ge 1 ] || { echo "usage: mergekeytab.sh <keytab>..." >&2; exit 2; }
OUT="$(dirname "$1")/tomcat.keytab"
TMP="$OUT.tmp.$$"
printf '\005\002' > "$TMP" || exit 1
for f in "$@"; do
    [ -f "$f" ] || { echo "no such keytab: $f" >&2; rm -f "$TMP"; exit 1; }
    tail -c +3 "$f" >> "$TMP" || { rm -f "$TMP"; exit 1; }
done
mv "$TMP" "$OUT"
