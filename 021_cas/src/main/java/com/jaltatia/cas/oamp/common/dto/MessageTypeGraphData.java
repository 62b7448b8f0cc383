/*
 * Holds the arrays as given, without copying, so the caller and the getters share them; labels[i]
 * names the slice with value values[i].
 */
package com.jaltatia.cas.oamp.common.dto;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Labels and values of a pie chart: one slice per message type.
 */
public class MessageTypeGraphData implements IsSerializable {
    private String[] labels;
    private double[] values;

    public MessageTypeGraphData() {
    }

    public MessageTypeGraphData(String[] labels, double[] values) {
        this.labels = labels;
        this.values = values;
    }

    public String[] getLabels() {
        return labels;
    }

    public double[] getValues() {
        return values;
    }
}
