/*
 * Mutable bean for a server address, whose toString builds a URL-style text.
 */
package com.jaltatia.cas.common.dto;

/**
 * Where an outside server is reached: protocol ("https", "ldaps" ...), host and port (0 when the
 * protocol's default port is used).
 */
public class ServerConnectionDetails {

	private String protocol;
	private String host;
	private int port;

	public ServerConnectionDetails() {
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String toString() {
		return protocol + "://" + host + (port > 0 ? ":" + port : "");
	}
}
