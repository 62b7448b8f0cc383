#!/bin/sh
# Stand-in for the appliance's validatePassword.sh (not in the repository).
#   validatePassword.sh passwordrules     prints the password rules
#   validatePassword.sh validate <pw>     exit 0 when the password follows them, else exit 1 and
#                                         print the rules it breaks
# Rules: at least 8 characters, an upper-case letter, a lower-case letter, a digit and a character
# that is neither letter nor digit.
RULES="At least 8 characters
At least one upper-case letter
At least one lower-case letter
At least one digit
At least one special character"
case "$1" in
    passwordrules)
        echo "$RULES"
        ;;
    validate)
        PW="$2"
        BROKEN=""
        [ ${#PW} -ge 8 ] || BROKEN="$BROKEN
At least 8 characters"
        printf '%s' "$PW" | grep -q '[A-Z]' || BROKEN="$BROKEN
At least one upper-case letter"
        printf '%s' "$PW" | grep -q '[a-z]' || BROKEN="$BROKEN
At least one lower-case letter"
        printf '%s' "$PW" | grep -q '[0-9]' || BROKEN="$BROKEN
At least one digit"
        printf '%s' "$PW" | grep -q '[^A-Za-z0-9]' || BROKEN="$BROKEN
At least one special character"
        if [ -n "$BROKEN" ]; then
            echo "The password does not meet these rules:$BROKEN"
            exit 1
        fi
        ;;
    *)
        echo "usage: validatePassword.sh passwordrules | validate <password>" >&2
        exit 2
        ;;
esac
