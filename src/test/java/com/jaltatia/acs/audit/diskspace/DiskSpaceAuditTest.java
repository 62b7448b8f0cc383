/*
 * Drives DiskSpaceAudit.checkDiskSpace twice, using a ClusterServicesMgmt subclass that records
 * disable and enable calls instead of acting on them. The first check must raise the critical
 * alarm and disable the interface with cause "Disk Full". The second, with more room, must clear
 * the alarm and enable the interface.
 */
package com.jaltatia.acs.audit.diskspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.jaltatia.cas.audit.AbstractDiskSpaceAudit.Thresholds;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.admin.ClusterServicesMgmt;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.helper.EventCode;

/**
 * The disk space audit: above the critical threshold it raises the critical alarm and takes the
 * application interface down as "Disk Full"; back below, it clears the alarm and brings the
 * interface up again.
 */
public class DiskSpaceAuditTest {

	@Test
	public void fullDiskDisablesTheInterfaceUntilSpaceIsBack() throws Exception {
		// Order matters: index 0 holds the first check's call and index 1 the second's.
		List<String> calls = new ArrayList<String>();
		ClusterStore clusterStore = new ClusterStore();
		// Both overrides only record the call and return true, so no interface is touched.
		ClusterServicesMgmt interfaceControl = new ClusterServicesMgmt("ACS") {
			@Override
			public boolean disableInterface(String cause) {
				calls.add("disable " + cause);
				return true;
			}

			@Override
			public boolean enableInterface(boolean updateDescription) {
				calls.add("enable");
				return true;
			}
		};
		Alarm warning = new Alarm(new EventCode("TEST-DISK-WARN", "test"), new EventCode("TEST-DISK-WARN-CLEAR", "test"));
		Alarm critical = new Alarm(new EventCode("TEST-DISK-CRIT", "test"), new EventCode("TEST-DISK-CRIT-CLEAR", "test"));
		DiskSpaceAudit audit = new DiskSpaceAudit(new File("."), warning, critical, new AuditManager(),
				new ConfigurationStore(), interfaceControl, clusterStore);
		// The same thresholds serve both checks; only the second argument changes, from 5 to 50.
		Thresholds thresholds = new Thresholds(80, 90, 70);

		audit.checkDiskSpace(100, 5, thresholds, warning, critical);
		assertTrue(critical.isAlarmRaised());
		assertEquals("disable Disk Full", calls.get(0));

		// The recording subclass never writes the description, so the test sets this node's
		// description to "Disk Full" itself before the second check.
		clusterStore.setAppInterfaceDescriptionForNode(ClusterConstants.LOCAL_IP_ADDRESS, "Disk Full");
		audit.checkDiskSpace(100, 50, thresholds, warning, critical);
		assertFalse(critical.isAlarmRaised());
		assertEquals("enable", calls.get(1));
	}
}
