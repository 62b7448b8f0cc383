/*
 * Carries one sync result as a pair: a map from string keys to a Byte per item, and a sync-state
 * string. Either part can be replaced after construction. toString prints the map's size rather
 * than its entries, and reports 0 when the map is null.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import java.util.Map;

public class SyncResponse {
	
	private Map<String,Byte> itemUpdates = null;
	private String syncState = null;
	
	public SyncResponse (Map<String,Byte> itemUpdates, String syncState) {
		this.itemUpdates = itemUpdates;
		this.syncState = syncState;
	}
	
	public Map<String, Byte> getItemUpdates() {
		return this.itemUpdates;
	}
	public void setItemUpdates(Map<String, Byte> itemUpdates) {
		this.itemUpdates = itemUpdates;
	}
	public String getSyncState() {
		return this.syncState;
	}
	public void setSyncState(String syncState) {
		this.syncState = syncState;
	}

	@Override
	public String toString() {
		return "SyncResponse [itemUpdates.size=" + (itemUpdates != null ? itemUpdates.size() : 0) + ", syncState=" + syncState + "]";
	}

	
}
