/*
 * Copies the OpenLDAP certificate by running a copy script through an admin wrapper, but only when
 * a copy is needed. checkedtime holds the time of the last successful copy, with 0 meaning none
 * yet. The first run therefore always copies, and later runs copy again only when the nginx
 * certificate file is newer than that time.
 */
package com.jaltatia.acs.audit.openldap;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class OpenLdapCertImportAudit extends AbstractAudit {
	
    private static final Logger LOGGER = LoggerManager.getLogger(OpenLdapCertImportAudit.class.getName());
    private static final String EXECUTABLES_DIR = System.getProperty("executables.dir");
    private static final String COPY_CERT_SCRIPT = EXECUTABLES_DIR + File.separator + "copyOpenLdapCert.sh";
    private static final String INVOKE_SUDO_SCRIPT = EXECUTABLES_DIR + File.separator + "invokeAsAdminOpenLdap.sh";
    private static final String SCRIPT_OPTION = "-script";
    private static final String LOCK_OPERATION = "lock";
    /**
     * Set only after a zero exit code, so a failed copy is retried on the next run.
     */
    private long checkedtime = 0;

	private static final String PRODUCT_VERSION = System.getProperty("product.version");
	private static final String PATH = "/opt/Jaltatia/DeviceServices/" + PRODUCT_VERSION +"/CAS/" + PRODUCT_VERSION + "/nginx/certs/nginx.crt";
	
	public OpenLdapCertImportAudit(String name, AuditManager auditManager) {
        super(name, auditManager);
    }
    
	public void runAudit() {
		LOGGER.info("Running the copy files audit");
		// FileUtils.isFileNewer returns false for a missing file, so once a copy has succeeded, an
		// absent certificate also skips the copy.
		if(checkedtime != 0 && !FileUtils.isFileNewer(new File(PATH), checkedtime)){
			LOGGER.finest("Open ldap cert is upto date or open ldap is not installed");  
		}else {
			LOGGER.info("copying ldap certificate");
			ShellCommandExecutor cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT,
					new String[] { COPY_CERT_SCRIPT, SCRIPT_OPTION, LOCK_OPERATION });
			try {
				if (cmd.execute(600000) != 0) {
					String error = "Unable to run copy cert for openldap file  "
							+ CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput());
					LOGGER.error(error);
					// Turning a non-zero exit into an IOException sends it through the same catch,
					// which skips the checkedtime update.
					throw new IOException(error);
				}
				checkedtime = System.currentTimeMillis();
			} catch (IOException e) {
				LOGGER.error("Unable to copy open ldap cert files ", e);
			}
		}
	}
    
    public long getNextAuditDelay(Date date) throws AuditDelayException {
    	return 120;
    }
}
