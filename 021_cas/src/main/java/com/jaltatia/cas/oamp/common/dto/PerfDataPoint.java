/*
 * Pairs a long date with a long value as a GWT RPC data point. Ordering, equality and hash all
 * depend on the date alone.
 */
package com.jaltatia.cas.oamp.common.dto;

import com.google.gwt.user.client.rpc.IsSerializable;

public class PerfDataPoint implements Comparable<PerfDataPoint>, IsSerializable {

	private long date;
	private long value;
	
	
	public PerfDataPoint() {
	}
	
	public PerfDataPoint(long date, long values) {
		this.date = date;
		this.value = values;
	}


	public long getDate() {
		return date;
	}

	public long getValue() {
		return value;
	}
	

    /**
     * Sorts by ascending date. Two points with the same date compare as 0, whatever their values.
     */
    @Override
    public int compareTo(PerfDataPoint other) {
        if(this.date == other.getDate()) {
            return 0;
        }
        return (this.date - other.getDate() > 0) ? 1 : -1;
    }	
    
	@Override
	public String toString() {
		return "PerfDataPoint [date=" + date + ", value=" + value + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit date into an int by XOR-ing its two halves, as Long.hashCode does, so
		// equal dates always hash alike.
		result = prime * result + (int) (date ^ (date >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj.getClass() != this.getClass())
			return false;
		PerfDataPoint other = (PerfDataPoint) obj;
		// The value field is ignored here, which matches compareTo and hashCode.
		return Long.compare(date, other.date) == 0;
	}
	
}
