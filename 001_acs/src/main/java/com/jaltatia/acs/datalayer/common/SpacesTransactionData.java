/*
 * Describes one transaction: id, operation, company, batch and status are fixed by the
 * constructor, and only updatedTimestamp can be set afterwards.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A Spaces sync_users transaction: the batch (of a company) it carries, whether it adds or deletes users, its state and when it was last updated (ms).
 */
public class SpacesTransactionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String transactionId;
	/**
	 * Typed as the SpacesUserOperationType enum, so only its constants or null can be held.
	 */
	private SpacesUserOperationType operationType;
	private String companyId;
	private long batchId;
	private SpacesTransactionStatus status;
	/**
	 * Not a constructor argument, so it stays 0 until setUpdatedTimestamp is called.
	 */
	private long updatedTimestamp;

	/**
	 * Stores the values without checks; operationType and status may be null.
	 */
	public SpacesTransactionData(String transactionId, SpacesUserOperationType operationType, String companyId, long batchId, SpacesTransactionStatus status) {
		this.transactionId = transactionId;
		this.operationType = operationType;
		this.companyId = companyId;
		this.batchId = batchId;
		this.status = status;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public SpacesUserOperationType getOperationType() {
		return operationType;
	}

	public String getCompanyId() {
		return companyId;
	}

	public long getBatchId() {
		return batchId;
	}

	/**
	 * No setter exists, so a new status needs a new instance.
	 */
	public SpacesTransactionStatus getStatus() {
		return status;
	}

	public long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	public void setUpdatedTimestamp(long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	@Override
	public String toString() {
		// Prints all six fields, so an unset timestamp shows as 0.
		return "SpacesTransactionData [" + "transactionId=" + transactionId + ", " + "operationType=" + operationType + ", " + "companyId=" + companyId + ", " + "batchId=" + batchId + ", " + "status=" + status + ", " + "updatedTimestamp=" + updatedTimestamp + "]";
	}
}
