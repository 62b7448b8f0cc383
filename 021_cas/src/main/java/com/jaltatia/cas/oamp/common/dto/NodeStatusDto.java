/*
 * Reports one node's address, status, singleton-hosting flag, service-enabled state and
 * description as a serializable bean. The shorter constructors chain to the five-argument form,
 * filling in "" for the description and null for the enabled state when these are omitted. Only
 * the six-argument constructor also sets fqdn. Equality and hash depend on the address alone, so
 * two statuses for the same address are equal even when their status differs.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

@SuppressWarnings("serial")
public class NodeStatusDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String addr;
	private String fqdn;
	private Status status;
	private boolean hasSingletonServices;
	/**
	 * Boxed so that null can mean the value was not supplied; the three-argument constructor
	 * leaves it null.
	 */
	private Boolean isServiceEnabled; 
	private String statusDescription;
	/**
	 * No constructor sets this field; it stays false until setLocal is called.
	 */
	private boolean isLocal;
	
	public static enum Status { OK, TROUBLE };
	
	public NodeStatusDto() {
	}
	
	/**
	 * Sets fqdn first and then repeats the five-argument assignments instead of chaining to that
	 * constructor.
	 */
	public NodeStatusDto(String address, Status status, boolean hostingSingletons, Boolean enabled, String statusDesc, String fqdnVal) {
		setFqdn(fqdnVal);
		this.addr = address;
		this.status = status;
		this.hasSingletonServices = hostingSingletons;
		this.isServiceEnabled = enabled;
		this.statusDescription = statusDesc;
	}

	public NodeStatusDto(String address, Status status, boolean hostingSingletons, Boolean enabled, String statusDesc) {
		this.addr = address;
		this.status = status;
		this.hasSingletonServices = hostingSingletons;
		this.isServiceEnabled = enabled;
		this.statusDescription = statusDesc;
	}

	public NodeStatusDto(String address, Status status, boolean hostingSingletons, Boolean enabled) {
		this(address, status, hostingSingletons, enabled, "");
	}

	public NodeStatusDto(String address, Status status, boolean hostingSingletons) {
		this(address, status, hostingSingletons, null, "");
	}

	public String getAddress() {
		return addr;
	}

	public Status getStatus() {
		return status;
	}

	public String getFqdn() {
		return fqdn;
	}

	public void setFqdn(String fqdn) {
		this.fqdn = fqdn;
	}

	public boolean isRunningSingleService() {
		return hasSingletonServices;
	}
	
	public Boolean isServiceEnabled() {
		return isServiceEnabled;
	}

	public void setServiceEnabled(Boolean enabled) {
		this.isServiceEnabled = enabled;
	}

	public void setHasSingletonService(boolean hasSingletonServices) {
		this.hasSingletonServices = hasSingletonServices;
	}

	public void setStatusDescription(String statusDesc) {
		this.statusDescription = statusDesc;
	}

	public String getStatusDescription() {
		return statusDescription;
	}
	
	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	@Override
	public boolean equals(Object other) {
		boolean equals = false;
		// The class must match exactly, and only the addresses are compared afterwards.
		if (other.getClass() == this.getClass()) {
			NodeStatusDto otherDto = (NodeStatusDto) other;
			equals = this.addr.equals(otherDto.getAddress());
		}
		return equals;
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        // Uses only the address, to stay consistent with equals: 31 times its hash, or 0 when the
        // address is null.
        return prime * ((addr == null) ? 0 : addr.hashCode());
    }
}
