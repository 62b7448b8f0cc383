/*
 * Runs on a schedule and asks each registered ConfigurationChangesObserver to bring its own
 * configuration up to date. If at least one observer reports a change, the reload script runs once
 * for all of them. Only after the script exits with status 0 are the changed observers told that
 * their changes were applied. A failed reload is logged and those observers are not acknowledged,
 * so each keeps its previous state and can report the change again on a later run. The first and
 * repeat delays come from system properties, with defaults 1 and 60.
 */
package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.stream.Collectors;

/**
 * Periodic audit that reloads nginx when one of the nginx-related configurations has changed.
 */
public class NginxConfigurationAudit extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(NginxConfigurationAudit.class.getName());

    /**
     * This reads the same property name as the time synchronization audit, so one setting controls
     * the first delay of both.
     */
    private static final long INITIAL_DELAY = Long.getLong("com.jaltatia.cas.cluster.initialDelay", 1L);

    /**
     * Delay between checks of the nginx-related configurations.
     */
    private static final long LOAD_BALANCER_AUDIT_TIMEOUT = Long.getLong("com.jaltatia.cas.loadbalancer.audittimeout", 60L);

    private static final String NGINX_SERVICE_NAME = System.getProperty("nginx.service", "AMMNginx");

    private static final String NG_RELOAD_SCRIPT = CommonUtils.INSTALL_DIR + File.separator + "misc" + File.separator +
            "reloadNginxConfig.sh";

    private ShellCommandExecutor reloadCommand;

    private final Collection<ConfigurationChangesObserver> notificators;

    public NginxConfigurationAudit(AuditManager auditManager, Collection<ConfigurationChangesObserver> notificators) {
        // The executor is built from the reload script path under the install directory's misc
        // folder and from the nginx service name, which defaults to the value given by the
        // nginx.service property.
        this(auditManager, new ShellCommandExecutor(NG_RELOAD_SCRIPT, NGINX_SERVICE_NAME), notificators);
    }

    public NginxConfigurationAudit(AuditManager auditManager, ShellCommandExecutor reloadCommand,
                            Collection<ConfigurationChangesObserver> notificators) {
        super("Nginx Configuration Audit", auditManager);
        this.reloadCommand = reloadCommand;
        // The observers are copied into a set, so later changes to the caller's collection have no
        // effect here and duplicate observers collapse into one; the iteration order is not
        // defined.
        this.notificators = new HashSet<>(notificators);
    }

    @Override
    protected long getInitialDelay(Date currentTime) {
        return INITIAL_DELAY;
    }

    @Override
    protected long getNextAuditDelay(Date currentTime) {
        return LOAD_BALANCER_AUDIT_TIMEOUT;
    }


    @Override
    protected void runAudit() {
        try {
            // updateConfiguration is called on every observer, because the terminal collect
            // consumes the whole stream; the filter keeps those that returned true.
            Collection<ConfigurationChangesObserver> notificatorsToUpdate = notificators.stream()
                    .filter(ConfigurationChangesObserver::updateConfiguration).collect(Collectors.toSet());
            if (!notificatorsToUpdate.isEmpty()) {
                LOGGER.logBuilderWarn("One of the Nginx-related configurations are changed. " +
                        "Will reload Nginx to apply the changes.");
                reloadUpdateConfig();
                // This acknowledgement is reached only when reloadUpdateConfig returned without
                // throwing.
                notificatorsToUpdate.forEach(ConfigurationChangesObserver::configurationChangesApplied);
            }
        } catch (NginxConfigurationAuditException e) {
            // Only this checked exception is handled here; a runtime exception thrown by an
            // observer leaves runAudit.
            LOGGER.logException(e, "Unable to complete the nginx-related configurations audit: ", e);
        }
    }

    /**
     * Try to update nginx configuration.
     *
     * @throws NginxConfigurationAuditException if the reload command fails
     */
    private void reloadUpdateConfig() throws NginxConfigurationAuditException {
        try {
            // A non-zero exit status becomes an exception carrying the command's error output, and
            // an IOException is logged and wrapped, so both failures reach runAudit the same way.
            int status = reloadCommand.execute();
            LOGGER.logBuilderInfo(reloadCommand.getCommandOutput(), " command executed, result- ", status);
            if (status != 0) {
                throw new NginxConfigurationAuditException(
                        "Unable to reload the server configuration. Status " + status + ", " +
                        reloadCommand.getErrorOutput() + " command executed");
            }
        } catch (IOException e) {
            LOGGER.logBuilderError(e, "Error while re-loading the Nginx configuration.", e);
            throw new NginxConfigurationAuditException("Unable to reload the server configuration: " + e, e);
        }
    }
}
