#!/bin/sh
# Stand-in for the appliance's reloadNginxConfig.sh (not in the repository).
# On the appliance it reloads the nginx front end (the service named by the argument, e.g. AMMNginx)
# so that the include files the nginx configuration audit rewrote take effect. nginx is not run on
# this machine: the stand-in says what it would reload and succeeds.
#   reloadNginxConfig.sh <nginx service>
echo "reloadNginxConfig.sh stand-in: would reload the nginx service ${1:-AMMNginx} (nginx is not run on this machine)"
