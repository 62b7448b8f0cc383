/*
 * Holds a transaction id, read and written under the JSON key "tran_id" by both its getter and its
 * setter.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

public class SpacesSyncUsersTransIdInfo {

	private final static String TRANSACTION_ID = "tran_id";

	private String transactionId;

	@JsonGetter(TRANSACTION_ID)
	public String getTransactionId() {
		return transactionId;
	}

	@JsonSetter(TRANSACTION_ID)
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

}
