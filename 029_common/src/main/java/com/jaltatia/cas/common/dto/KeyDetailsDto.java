/*
 * Mutable, serializable pair of texts; it holds only the algorithm and format names, never key
 * material, and checks neither.
 */
package com.jaltatia.cas.common.dto;

import java.io.Serializable;

/**
 * POJO holding the displayed details of a private key: its algorithm and encoding format.
 */
public class KeyDetailsDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String algorithm;
	private String format;

	public KeyDetailsDto() {
	}

	/**
	 * Stores both values as given; either may be null.
	 */
	public KeyDetailsDto(String algorithm, String format) {
		this.algorithm = algorithm;
		this.format = format;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
