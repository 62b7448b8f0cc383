package com.jaltatia.cas.common;

/**
 * Client certificate policy applied on configuration interfaces
 */
public enum ClientCertificateInterfaces {
	/**
	 * getValueOf matches these strings ignoring case, so they must stay unique ignoring case.
	 */
	APS("aps", ClientCertificatePolicy.REQUIRED),
	REST("rest", ClientCertificatePolicy.OPTIONAL),
	MULTI_SITE("multiSite", ClientCertificatePolicy.REQUIRED),
	OAMP_GUI_CLIENT("oampGuiClient", ClientCertificatePolicy.OPTIONAL),
	OTHERS("others", ClientCertificatePolicy.NONE);

	private final String value;

	private final ClientCertificatePolicy defaultPolicy;

	/**
	 * Constructor of {@link ClientCertificateInterfaces}
	 * 
	 * @param value value representing named enumeration
	 * @param defaultPolicy default policy applied on interface representing by {@link ClientCertificateInterfaces} value
	 */
	private ClientCertificateInterfaces(String value, ClientCertificatePolicy defaultPolicy) {
		this.value = value;
		this.defaultPolicy = defaultPolicy;
	}

	/**
	 * Gets value of {@link ClientCertificateInterfaces}
	 * 
	 * @return Value of {@link ClientCertificateInterfaces}.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Gets default policy of corresponding configuration interface.
	 * 
	 * @return Default policy of corresponding configuration interface.
	 */
	public ClientCertificatePolicy getDefaultPolicy() {
		return defaultPolicy;
	}

	/**
	 * Gets corresponding {@link ClientCertificateInterfaces} for value passed.
	 * 
	 * @param value Value to compare with
	 * @return Corresponding {@link ClientCertificateInterfaces} for passed value
	 */
	public ClientCertificateInterfaces getValueOf(final String value) {
		for (ClientCertificateInterfaces clientCerificateInteface : ClientCertificateInterfaces.values()) {
			if (clientCerificateInteface.value.equalsIgnoreCase(value)) {
				return clientCerificateInteface;
			}
		}
		// Unknown or null input throws instead of returning null.
		throw new IllegalArgumentException("Invalid argument for ClientCertificateInterfaces " + value);
	}
}
