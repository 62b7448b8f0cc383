/*
 * Periodically runs the node SSH public key utility script from the install directory's misc
 * folder under sudo, with a command timeout, and only logs the outcome. The delay between runs is
 * a fixed 60 whatever the result, so a failed run is simply tried again at the next interval.
 */
package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ClusterSSHPubKeyStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ClusterSSHPubKeyStoreAudit  extends AbstractAudit {

    /** Class logger. */
    private static final Logger LOGGER = LoggerManager.getLogger(ClusterSSHPubKeyStoreAudit.class.getName());
    /**
     * Uses the same property as the registration and application status audits' initial delay, so
     * one setting moves all three.
     */
    private static final long INITIAL_DELAY = Long.getLong("com.jaltatia.cas.cluster.initialDelay", 1);

    private static final long AUDIT_TIMEOUT = 60L;

    private final ClusterSSHPubKeyStore clusterSSHPubKeyStore;

    static final String SUDO = "sudo";

    static final String INVOKE_SSH_SCRIPT = CommonUtils.INSTALL_DIR + File.separator + "misc" + File.separator +
            "nodeSSHPubKeyUtil.sh";

    /** Timeout in milliseconds for the execution of commands. */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600000L);

    private int failureCount;

    public ClusterSSHPubKeyStoreAudit(ClusterSSHPubKeyStore clusterSSHPubKey, AuditManager auditManager) {
        super("Cluster SSHPubKey", auditManager);
        this.clusterSSHPubKeyStore = clusterSSHPubKey;
    }

    @Override
    protected long getNextAuditDelay(Date date) {
        return AUDIT_TIMEOUT;
    }

    @Override
    protected void runAudit() {

        failureCount = 0;

        LOGGER.logBuilderFine("Cluster Pub Key audit : runAudit ", SUDO, INVOKE_SSH_SCRIPT );
        // The command is sudo with the script path as its only argument; no node address or other
        // argument is passed.
        ShellCommandExecutor cmd = new ShellCommandExecutor(SUDO,
                INVOKE_SSH_SCRIPT );

        try {
            int returnCode = cmd.execute(CMD_TIME_OUT);
            // A non-zero exit code is logged as an error but does not raise the failure count,
            // which counts only IOExceptions from execute.
            if (returnCode != 0) {
                // execution failure, log the error and continue
                LOGGER.logBuilderError("Execution of nodeSSHPubKeyUtil script ended with failure: ");
            } else {
                LOGGER.logBuilderFine("Cluster Pub Key audit : successfully executed");
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Unable to run command, failure count: ", ++failureCount );
        }

     }

    @Override
    protected long getInitialDelay(Date date) {
        return INITIAL_DELAY;
    }
}
