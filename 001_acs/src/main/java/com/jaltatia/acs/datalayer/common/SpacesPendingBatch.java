/*
 * Wraps a single batch id and orders batches by it.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A batch of users waiting to be sent to Spaces; batches are handled in id (creation) order.
 */
public class SpacesPendingBatch implements Serializable, Comparable<SpacesPendingBatch> {

	private static final long serialVersionUID = 1L;

	private long batchId;

	public SpacesPendingBatch(long batchId) {
		this.batchId = batchId;
	}

	public long getBatchId() {
		return batchId;
	}

	@Override
	public int compareTo(SpacesPendingBatch o) {
		// Ascending by batchId, so batch 5 sorts before batch 12; equal ids compare as 0, so a
		// sorted set keeps only one.
		return Long.compare(batchId, o.batchId);
	}

	@Override
	public String toString() {
		return "SpacesPendingBatch [" + "batchId=" + batchId + "]";
	}
}
