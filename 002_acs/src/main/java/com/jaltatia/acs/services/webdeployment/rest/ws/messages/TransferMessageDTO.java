/*
 * One server's outcome of an installer save: the server name, whether it succeeded and a message.
 * saveInstallerFile builds one with a null server when the cluster push fails as a whole.
 */
package com.jaltatia.acs.services.webdeployment.rest.ws.messages;

/**
 * The outcome of saving an installer file on one server of the cluster.
 */
public class TransferMessageDTO {

	private String server;
	private boolean status;
	private String message;

	public TransferMessageDTO() {
	}

	public TransferMessageDTO(String server, boolean status, String message) {
		this.server = server;
		this.status = status;
		this.message = message;
	}

	public String getServer() {
		return server;
	}

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "TransferMessageDTO [server=" + server + ", status=" + status + ", message=" + message + "]";
	}
}
