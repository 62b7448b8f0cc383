/*
 * Serializable pair of a service name and its verification policy, with value-based equality.
 * equals and hashCode both use the two fields through Objects, so null fields equal null and
 * instances work as set members and map keys. Because both fields have setters, changing one after
 * the object is put in a hash set or map leaves it filed under its old hash, where lookups no
 * longer find it.
 */
package com.jaltatia.cas.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * The client certificate verification policy (an nginx ssl_verify_client value) of one service.
 * Equal when service and policy are equal, so a changed set of configurations can be detected.
 */
public class ClientCertificateConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serviceName;
	private String policy;

	public ClientCertificateConfig() {
	}

	public ClientCertificateConfig(String serviceName, String policy) {
		this.serviceName = serviceName;
		this.policy = policy;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof also accepts subclasses and returns false for null.
		if (!(o instanceof ClientCertificateConfig)) {
			return false;
		}
		ClientCertificateConfig other = (ClientCertificateConfig) o;
		// Objects.equals treats two null fields as equal, matching Objects.hash in hashCode.
		return Objects.equals(serviceName, other.serviceName) && Objects.equals(policy, other.policy);
	}

	@Override
	public int hashCode() {
		return Objects.hash(serviceName, policy);
	}

	@Override
	public String toString() {
		return "ClientCertificateConfig [serviceName=" + serviceName + ", policy=" + policy + "]";
	}
}
