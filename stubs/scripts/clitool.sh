#!/bin/sh
# Stand-in for the appliance's command line tool clitool.sh (also clitool-acs.sh, clitool-csa.sh;
# not in the repository). Only the commands this machine can really carry out are provided:
#   clitool.sh ldapConnectionTest <settings file>
#       binds to the directory described by the Java properties file the application wrote
#       (ldap.url, ldap.bindDN, ldap.bindCredential, ldap.baseCtxDN) with ldapsearch (ldap-utils)
#       and reads the base entry; exit 0 when that works, else the ldapsearch error on stderr.
#   clitool.sh dailyReport <folder>
#       writes the messaging performance report files the console reads into the folder:
#       DailyBreakdown.txt (a row per day: date, column 3 sent messages, column 13 messaging users),
#       PerUserReport.txt (a row per user: user, column 3 sent messages), AttachmentBreakdown.txt
#       (media types, then their sizes). No messaging server runs on this machine, so there are no
#       messages to count: each file holds its heading lines only.
#   clitool.sh applicationInterface stop|start
#       stops or starts the application interface of the program that runs the script (its parent
#       JVM, found as jvm-setting.sh finds it): the operation stopApplicationInterface or
#       startApplicationInterface of its bean com.jaltatia.cas:type=ApplicationController, invoked by
#       the Java stand-in standin.jmx.InvokeMBeanOperation on the program's class path; exit 0 when
#       the operation returns true.
# Any other command exits 3: it needs the appliance.
prop() {
    # value of a key in a java.util.Properties file, with the escapes of Properties.store undone
    sed -n "s/^$1[ \t]*[=:][ \t]*//p" "$2" | head -1 | sed 's/\\\(.\)/\1/g'
}
case "$1" in
    ldapConnectionTest)
        FILE="$2"
        if [ ! -r "$FILE" ]; then
            echo "Cannot read the LDAP settings file $FILE" >&2
            exit 2
        fi
        URL="$(prop ldap.url "$FILE")"
        BIND_DN="$(prop ldap.bindDN "$FILE")"
        CREDENTIAL="$(prop ldap.bindCredential "$FILE")"
        BASE="$(prop ldap.baseCtxDN "$FILE")"
        if [ -z "$URL" ]; then
            echo "No ldap.url in $FILE" >&2
            exit 2
        fi
        if ! command -v ldapsearch >/dev/null 2>&1; then
            echo "ldapsearch (ldap-utils) is not installed" >&2
            exit 2
        fi
        if [ -n "$BIND_DN" ]; then
            LDAPTLS_REQCERT="${LDAPTLS_REQCERT:-demand}" ldapsearch -x -LLL -o nettimeout=10 -H "$URL" -D "$BIND_DN" \
                -w "$CREDENTIAL" -b "$BASE" -s base dn >/dev/null
        else
            LDAPTLS_REQCERT="${LDAPTLS_REQCERT:-demand}" ldapsearch -x -LLL -o nettimeout=10 -H "$URL" -b "$BASE" -s base dn >/dev/null
        fi
        RC=$?
        if [ $RC -ne 0 ]; then
            echo "LDAP connection test to $URL failed (ldapsearch exit $RC)" >&2
            exit 1
        fi
        echo "LDAP connection test to $URL succeeded"
        ;;
    dailyReport)
        mkdir -p "$2" || exit 1
        echo "Date,,Sent messages,,,,,,,,,,Messaging users" > "$2/DailyBreakdown.txt" || exit 1
        echo "User,,Sent messages" > "$2/PerUserReport.txt" || exit 1
        printf 'Media type\nSize (MB)\n' > "$2/AttachmentBreakdown.txt" || exit 1
        echo "Daily report written to $2"
        ;;
    applicationInterface)
        case "$2" in
            stop|start) ;;
            *) echo "usage: clitool.sh applicationInterface stop|start" >&2; exit 2 ;;
        esac
        . "$(dirname "$0")/jvm-setting.sh"
        exec "$JDK_BIN/java" -cp "$(setting java.class.path)" standin.jmx.InvokeMBeanOperation "$PPID" \
            com.jaltatia.cas:type=ApplicationController "$2ApplicationInterface"
        ;;
    *)
        echo "clitool.sh: command '$1' needs the appliance and is not available on this machine" >&2
        exit 3
        ;;
esac
