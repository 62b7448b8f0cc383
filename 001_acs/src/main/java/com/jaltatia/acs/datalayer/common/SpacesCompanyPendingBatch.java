/*
 * Pairs a company id with a batch id; both are fixed at construction and have no setters, so the
 * pair can be handed around and serialized unchanged.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A batch of users of a company waiting to be sent to Spaces.
 */
public class SpacesCompanyPendingBatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyId;
	private long batchId;

	/**
	 * No checks are made, so a null company id is kept.
	 */
	public SpacesCompanyPendingBatch(String companyId, long batchId) {
		this.companyId = companyId;
		this.batchId = batchId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public long getBatchId() {
		return batchId;
	}

	@Override
	public String toString() {
		return "SpacesCompanyPendingBatch [" + "companyId=" + companyId + ", " + "batchId=" + batchId + "]";
	}
}
