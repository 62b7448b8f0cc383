package com.jaltatia.acs.exceptions;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null fields are left out of the JSON, so an instance built with the three-argument constructor
 * has no errorOperation key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ErrorFieldDetails {
	
	private String errorOperation;
	private String errorField;
	private String errorFieldType;
	private String errorFieldValue;

	/**
	 * The no-argument constructor lets Jackson create the object and then fill it through the
	 * setters.
	 */
	public ErrorFieldDetails() {
		super();
	}
	/**
	 * @param errorField
	 * @param errorFieldType
	 * @param errorFieldValue
	 */
	public ErrorFieldDetails(String errorField, String errorFieldType,
			String errorFieldValue) {
		super();
		this.errorField = errorField;
		this.errorFieldType = errorFieldType;
		this.errorFieldValue = errorFieldValue;
	}
	/**
	 * @param errorOperation
	 * @param errorField
	 * @param errorFieldType
	 * @param errorFieldValue
	 */
	public ErrorFieldDetails(String errorOperation, String errorField,
			String errorFieldType, String errorFieldValue) {
		super();
		this.errorOperation = errorOperation;
		this.errorField = errorField;
		this.errorFieldType = errorFieldType;
		this.errorFieldValue = errorFieldValue;
	}
	/**
	 * @return the errorOperation
	 */
	public String getErrorOperation() {
		return errorOperation;
	}
	/**
	 * @param errorOperation the errorOperation to set
	 */
	public void setErrorOperation(String errorOperation) {
		this.errorOperation = errorOperation;
	}
	/**
	 * @return the errorField
	 */
	public String getErrorField() {
		return errorField;
	}
	/**
	 * @param errorField the errorField to set
	 */
	public void setErrorField(String errorField) {
		this.errorField = errorField;
	}
	/**
	 * @return the errorFieldType
	 */
	public String getErrorFieldType() {
		return errorFieldType;
	}
	/**
	 * @param errorFieldType the errorFieldType to set
	 */
	public void setErrorFieldType(String errorFieldType) {
		this.errorFieldType = errorFieldType;
	}
	/**
	 * @return the errorFieldValue
	 */
	public String getErrorFieldValue() {
		return errorFieldValue;
	}
	/**
	 * @param errorFieldValue the errorFieldValue to set
	 */
	public void setErrorFieldValue(String errorFieldValue) {
		this.errorFieldValue = errorFieldValue;
	}
	
	/**
	 * WSException.toString prints field details through this method; unset fields print as "null".
	 */
	@Override
	public String toString() {
		return "ErrorFieldDetails [errorOperation=" + errorOperation
				+ ", errorField=" + errorField + ", errorFieldType="
				+ errorFieldType + ", errorFieldValue=" + errorFieldValue + "]";
	}
	
}
