/*
 * Carries a cluster's addressing settings as thirteen independent strings: IPv4, IPv6 and FQDN
 * values for the seed, virtual and us entries, and an address plus an FQDN for each of master and
 * backup. Values come in through the thirteen-argument constructor or one setter per field, and go
 * out through the matching getters. No method checks the format of a value, fills in a default or
 * relates one field to another. Because the class is Serializable, instances can be written out
 * and read back with every field intact.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

/**
 * DTO for Cluster Properties: seed, master, backup and virtual node addresses (IPv4, IPv6 and FQDN).
 *
 */
public class ClusterPropertiesDto implements Serializable {
	/**
	 * Kept at a fixed value; changing it makes instances serialized under the old value fail to
	 * deserialize against this class.
	 */
	private static final long serialVersionUID = 1L;

	private String seedIpAddress;
	private String seedIpv6Address;
	private String virtualIp;
	private String virtualIpv6;
	private String masterAddress;
	private String backupAddress;
	
	private String seedFqdn;
	private String virtualFqdn;
	private String masterFqdn;
	private String backupFqdn;
	private String usIpAddress;
	private String usFqdn;
	private String usIpv6Address;

	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public ClusterPropertiesDto(){}
	/**
	 * The parameter order differs from the field order: the three IPv6 values come last, as
	 * virtualIpv6, usIpv6Address, seedIpv6Address. All thirteen parameters are strings, so the
	 * compiler cannot catch a caller that passes them in field order or swaps two of them.
	 */
	public ClusterPropertiesDto(String seedIp, String virtualIp, String masterIp, String backupIp, String usIp, String seedFqdn, String virtualFqdn, String masterFqdn, String backupFqdn, String usFqdn, String virtualIpv6,String usIpv6Address,String seedIpv6Address ){
		this.seedIpAddress = seedIp;
		this.virtualIp = virtualIp;
		this.masterAddress = masterIp;
		this.backupAddress = backupIp;
		this.usIpAddress = usIp;
		this.virtualIpv6=virtualIpv6;
		this.seedFqdn = seedFqdn;
		this.virtualFqdn = virtualFqdn;
		this.masterFqdn = masterFqdn;
		this.backupFqdn = backupFqdn;
		this.usFqdn = usFqdn;
		this.usIpv6Address = usIpv6Address;
		this.seedIpv6Address = seedIpv6Address;
	}
	
	public String getSeedIpAddress() {
		return seedIpAddress;
	}
	public void setSeedIpAddress(String seedIpAddress) {
		this.seedIpAddress = seedIpAddress;
	}
	public String getSeedIpv6Address() {
		return seedIpv6Address;
	}
	public void setSeedIpv6Address(String seedIpv6Address) {
		this.seedIpv6Address = seedIpv6Address;
	}
	public String getVirtualIp() {
		return virtualIp;
	}
	public void setVirtualIp(String virtualIp) {
		this.virtualIp = virtualIp;
	}
	
	public String getVirtualIpv6() {
		return virtualIpv6;
	}
	public void setVirtualIpv6(String virtualIpv6) {
		this.virtualIpv6 = virtualIpv6;
	}
	
	public String getMasterAddress() {
		return masterAddress;
	}
	public void setMasterAddress(String masterAddress) {
		this.masterAddress = masterAddress;
	}
	public String getBackupAddress() {
		return backupAddress;
	}
	public void setBackupAddress(String backupAddress) {
		this.backupAddress = backupAddress;
	}
	public String getSeedFqdn() {
		return seedFqdn;
	}
	public void setSeedFqdn(String seedFqdn) {
		this.seedFqdn = seedFqdn;
	}
	public String getVirtualFqdn() {
		return virtualFqdn;
	}
	public void setVirtualFqdn(String virtualFqdn) {
		this.virtualFqdn = virtualFqdn;
	}
	public String getMasterFqdn() {
		return masterFqdn;
	}
	public void setMasterFqdn(String masterFqdn) {
		this.masterFqdn = masterFqdn;
	}
	public String getBackupFqdn() {
		return backupFqdn;
	}
	public void setBackupFqdn(String backupFqdn) {
		this.backupFqdn = backupFqdn;
	}
	public String getUsIpAddress() {
		return usIpAddress;
	}
	public void setUsIpAddress(String usIpAddress) {
		this.usIpAddress = usIpAddress;
	}
	public String getUsIpv6Address() {
		return usIpv6Address;
	}
	public void setUsIpv6Address(String usIpv6Address) {
		this.usIpv6Address = usIpv6Address;
	}
	public String getUsFqdn() {
		return usFqdn;
	}
	public void setUsFqdn(String usFqdn) {
		this.usFqdn = usFqdn;
	}

}
