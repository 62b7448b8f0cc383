/*
 * Reports a cluster's health as an OK or TROUBLE status, with a list of per-node statuses and a
 * list of expired certificate details. Both lists start empty rather than null. Nodes are added
 * through the live list that getNodeStatus returns, since no setter replaces that list.
 */
package com.jaltatia.cas.oamp.common.dto;

import com.jaltatia.cas.common.ExpiredCertDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClusterStatusDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Status {OK, TROUBLE};
 

	/**
	 * Unlike the two lists, this field has no initial value and stays null until setClusterStatus
	 * is called.
	 */
	private Status clusterStatus;
	private List<NodeStatusDto> nodeStatus = new ArrayList<NodeStatusDto>();
	private List<ExpiredCertDetails> expiredCertDetails = new ArrayList<ExpiredCertDetails>();
	
	/**
	 * @return the clusterStatus
	 */
	public Status getClusterStatus() {
		return clusterStatus;
	}
	/**
	 * @param clusterStatus the clusterStatus to set
	 */
	public void setClusterStatus(Status clusterStatus) {
		this.clusterStatus = clusterStatus;
	}
	/**
	 * @return the nodeStatus
	 */
	public List<NodeStatusDto> getNodeStatus() {
		return nodeStatus;
	}
	/**
	 * @return expiredCertDetails
	 */
	public List<ExpiredCertDetails> getExpiredCertDetails() {
		return expiredCertDetails;
	}

	/**
	 * @param expiredCertDetails the expiredCertDetails to set
	 */
	public void setExpiredCertDetails(List<ExpiredCertDetails> expiredCertDetails) {
		this.expiredCertDetails = expiredCertDetails;
	}
}
