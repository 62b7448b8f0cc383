/*
 * Carries the result of a PPM call: an int status, a fault code and fault string, and optionally
 * the parsed response Document. Both constructors set status and the fault fields. Only the
 * four-argument constructor sets the Document, so after the three-argument one it stays null until
 * setPpmResponseDoc is called.
 */
package com.jaltatia.acs.ppm.utils;

import org.w3c.dom.Document;

public class PPMResponse {
	
	private int status;
	private String faultCode;
	private String faultString;
	
	/**
	 * This is null when the object was built with the three-argument constructor.
	 */
	private Document ppmResponseDoc;
	
	public String getFaultCode() {
		return faultCode;
	}

	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Document getPpmResponseDoc() {
		return ppmResponseDoc;
	}

	public void setPpmResponseDoc(Document ppmResponseDoc) {
		this.ppmResponseDoc = ppmResponseDoc;
	}

	public PPMResponse (int status, String faultCode, String faultString) {
		this.status = status;
		this.faultCode = faultCode;
		this.faultString = faultString;
	}
	
	public PPMResponse (int status, String faultCode, String faultString, Document ppmResDoc) {
		this.status = status;
		this.faultCode = faultCode;
		this.faultString = faultString;
		this.ppmResponseDoc = ppmResDoc;
	}
	
	@Override
	public String toString() {
		return "PPMResponse [status=" + status + ", faultCode=" + faultCode
				+ ", faultString=" + faultString + ", ppmResponseDoc="
				+ ppmResponseDoc + "]";
	}	

}
