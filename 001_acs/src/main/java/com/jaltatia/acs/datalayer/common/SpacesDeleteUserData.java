/*
 * Records one user deletion: company, user and batch have no setters, while status and
 * updatedTimestamp change through setters as the deletion moves on, and compareTo sorts entries
 * for processing.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A Spaces user queued for deletion, in a batch; ordered by update time, then batch.
 */
public class SpacesDeleteUserData implements Serializable, Comparable<SpacesDeleteUserData> {

	private static final long serialVersionUID = 1L;

	private String company_Id;
	private String zang_User_Id;
	private long batchId;
	private SpacesUserOperationStatus status;
	private long updatedTimestamp;

	public SpacesDeleteUserData(String company_Id, String zang_User_Id, long batchId, SpacesUserOperationStatus status, long updatedTimestamp) {
		this.company_Id = company_Id;
		this.zang_User_Id = zang_User_Id;
		this.batchId = batchId;
		this.status = status;
		this.updatedTimestamp = updatedTimestamp;
	}

	public String getCompany_Id() {
		return company_Id;
	}

	public String getZang_User_Id() {
		return zang_User_Id;
	}

	public long getBatchId() {
		return batchId;
	}

	public SpacesUserOperationStatus getStatus() {
		return status;
	}

	public void setStatus(SpacesUserOperationStatus status) {
		this.status = status;
	}

	public long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	public void setUpdatedTimestamp(long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	@Override
	public int compareTo(SpacesDeleteUserData o) {
		// Sorts by updatedTimestamp and uses batchId only on a tie: (ts 100, batch 7) comes before
		// (ts 200, batch 3), and (ts 100, batch 3) comes before (ts 100, batch 7); Long.compare
		// avoids the overflow a subtraction could hit. The same timestamp and batch give 0 even
		// for different users.
		int c = Long.compare(updatedTimestamp, o.updatedTimestamp); return c != 0 ? c : Long.compare(batchId, o.batchId);
	}

	@Override
	public String toString() {
		return "SpacesDeleteUserData [" + "company_Id=" + company_Id + ", " + "zang_User_Id=" + zang_User_Id + ", " + "batchId=" + batchId + ", " + "status=" + status + ", " + "updatedTimestamp=" + updatedTimestamp + "]";
	}
}
