#!/bin/sh
# Starts Debian's OpenSSH server on localhost:22 for the console login (LocalAuthenticationRealm
# checks a Linux user's password over SSH to localhost), and makes the local console user
# ${CONSOLE_USER:-acsadmin} (password ${CONSOLE_PASSWORD:-change-me}) in group casadmin, which the
# launcher maps to the ADMIN role (-Dcom.jaltatia.cas.access.groups.admin=casadmin), and the security
# administrator acssecadmin (same password) in group cassecadmin, mapped to SECURITYADMIN
# (-Dcom.jaltatia.cas.access.groups.securityadmin=cassecadmin).
# Needs root. Its configuration, host key and pid go under ssh/run/.
set -e
D=$(cd "$(dirname "$0")" && pwd)
RUN=$D/run
USER_NAME=${CONSOLE_USER:-acsadmin}
if [ ! -x /usr/sbin/sshd ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q openssh-server
fi
# The console's certificate enrolment runs the appliance scripts through sudo.
if [ ! -x /usr/bin/sudo ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q sudo
fi
getent group casadmin >/dev/null || groupadd casadmin
id "$USER_NAME" >/dev/null 2>&1 || useradd -m -s /bin/sh -G casadmin "$USER_NAME"
echo "$USER_NAME:${CONSOLE_PASSWORD:-change-me}" | chpasswd
getent group cassecadmin >/dev/null || groupadd cassecadmin
id acssecadmin >/dev/null 2>&1 || useradd -m -s /bin/sh -G cassecadmin acssecadmin
echo "acssecadmin:${CONSOLE_PASSWORD:-change-me}" | chpasswd
if [ -f "$RUN/sshd.pid" ] && kill -0 "$(cat "$RUN/sshd.pid")" 2>/dev/null; then
  echo "sshd already running, pid $(cat "$RUN/sshd.pid")"; exit 0
fi
mkdir -p "$RUN" /run/sshd
[ -f "$RUN/host_rsa_key" ] || ssh-keygen -q -t rsa -b 3072 -N '' -f "$RUN/host_rsa_key"
# The SSH library of the realm (ganymed-ssh2) speaks only the older SHA-1 key exchange and RSA host key.
cat > "$RUN/sshd_config" <<CONF
ListenAddress 127.0.0.1
ListenAddress ::1
Port 22
HostKey $RUN/host_rsa_key
PidFile $RUN/sshd.pid
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
PermitRootLogin no
KexAlgorithms +diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha1
HostKeyAlgorithms +ssh-rsa
MACs +hmac-sha1
CONF
/usr/sbin/sshd -f "$RUN/sshd_config" -E "$RUN/sshd.log"
i=0
until [ -f "$RUN/sshd.pid" ]; do
  i=$((i+1)); [ $i -le 40 ] || { echo "sshd did not come up, see $RUN/sshd.log" >&2; exit 1; }
  sleep 0.25
done
echo "sshd up on localhost:22, pid $(cat "$RUN/sshd.pid"), console user $USER_NAME"
