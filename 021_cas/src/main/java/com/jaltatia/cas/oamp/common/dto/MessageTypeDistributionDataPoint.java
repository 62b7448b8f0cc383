/*
 * Pairs a message-type name with a double value as a GWT RPC data point that has no setters. The
 * no-argument constructor leaves the fields at null and 0.0, and GWT serialization needs such a
 * constructor.
 */
package com.jaltatia.cas.oamp.common.dto;

import com.google.gwt.user.client.rpc.IsSerializable;

public class MessageTypeDistributionDataPoint implements IsSerializable {
	
	private String messageType;
	private double value;

	public MessageTypeDistributionDataPoint() {
		
	}
	
	public MessageTypeDistributionDataPoint(String messageType, double value) {
		this.messageType = messageType;
		this.value = value;
	}

	public String getMessageType() {
		return messageType;
	}

	public double getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "MessageTypeDistributionDataPoint [messageType=" + messageType + ", value=" + value + "]";
	}
	
	

}
