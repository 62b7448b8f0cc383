/*
 * A bean that reports the last certificate revocation sync: its status text, audit interval and
 * status time. All three may be null, and toString prints them.
 */
package com.jaltatia.cas.common.dto;

public class CertificateRevocationSyncDto {

	/**
	 * Free text. Nothing here restricts it to the CertificateRevocationSyncStatus names.
	 */
	private String lastSyncStatus;
	
	/**
	 * A boxed Long, so null means not set rather than zero.
	 */
	private Long syncAuditInterval;
	
	private Long syncStatusTime;

	public String getLastSyncStatus() {
		return lastSyncStatus;
	}

	public void setLastSyncStatus(String lastSyncStatus) {
		this.lastSyncStatus = lastSyncStatus;
	}

	public Long getSyncAuditInterval() {
		return syncAuditInterval;
	}

	public void setSyncAuditInterval(Long syncAuditInterval) {
		this.syncAuditInterval = syncAuditInterval;
	}

	public Long getSyncStatusTime() {
		return syncStatusTime;
	}

	public void setSyncStatusTime(Long syncStatusTime) {
		this.syncStatusTime = syncStatusTime;
	}

	@Override
	public String toString() {
		return "CertificateRevocationSyncDto [lastSyncStatus=" + lastSyncStatus + ", syncAuditInterval="
				+ syncAuditInterval + ", syncStatusTime=" + syncStatusTime + "]";
	}
	
}
