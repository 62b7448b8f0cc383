package com.jaltatia.cas.oamp.common.dto;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Arrays;

/**
 * 
 * Bean class which holds labels and values for x-y graph.
 *
 */
public class GraphData implements IsSerializable {
	
	private String[] labels;
	private long[] values;
	/**
	 * Default constructor.
	 */
	public GraphData() {
	}
	
	/**
	 * Constructor.
	 * 
	 * @param labels
	 * @param values
	 */
	public GraphData(String[] labels, long[] values) {
		// Both arrays are kept by reference. Their lengths are not checked against each other.
		this.labels = labels;
		this.values = values;
	}

	/**
	 * @return the labels
	 */
	public String[] getLabels() {
		return labels;
	}
	/**
	 * @return the values
	 */
	public long[] getValues() {
		return values;
	}
	
	/**
	 * To string method.
	 */
	@Override
	public String toString() {
		return "XYGraphData [labels=" + Arrays.toString(labels) + ", values="	+ Arrays.toString(values) + "]";
	}

}
