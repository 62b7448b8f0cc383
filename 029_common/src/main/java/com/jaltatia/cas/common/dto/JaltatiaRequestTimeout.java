/*
 * A value object for a request timeout range of minimum, recommended and maximum. It is compared
 * by value, and any field may be null.
 */
package com.jaltatia.cas.common.dto;

import com.jaltatia.cas.common.CommonUtils;

import java.math.BigInteger;

public class JaltatiaRequestTimeout {

	private BigInteger minimum;
	
	private BigInteger recommended;
	
	private BigInteger maximum;

	public BigInteger getMinimum() {
		return minimum;
	}

	public void setMinimum(BigInteger minimum) {
		this.minimum = minimum;
	}

	public BigInteger getRecommended() {
		return recommended;
	}

	public void setRecommended(BigInteger recommended) {
		this.recommended = recommended;
	}

	public BigInteger getMaximum() {
		return maximum;
	}

	public void setMaximum(BigInteger maximum) {
		this.maximum = maximum;
	}

	@Override
	public String toString() {
		return "JaltatiaRequestTimeout [minimum=" + minimum + ", recommended=" + recommended + ", maximum=" + maximum
				+ "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the fields in the order maximum, minimum, recommended, with null counting as 0,
		// so equal objects hash alike.
		result = prime * result + ((maximum == null) ? 0 : maximum.hashCode());
		result = prime * result + ((minimum == null) ? 0 : minimum.hashCode());
		result = prime * result + ((recommended == null) ? 0 : recommended.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals this one.
		if (getClass() != obj.getClass()) {
			return false;
		}
		JaltatiaRequestTimeout other = (JaltatiaRequestTimeout) obj;
		// Short-circuits: if maximum differs, minimum and recommended are not compared.
		return (CommonUtils.equalsOrBothNull(maximum, other.maximum) 
				&& CommonUtils.equalsOrBothNull(minimum, other.minimum) 
				&& CommonUtils.equalsOrBothNull(recommended,  other.recommended));
	}

}
