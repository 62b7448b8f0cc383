/*
 * Base composite for the performance graphs: every method is a no-op or returns null, so a
 * subclass overrides only the views it supports.
 */
package com.jaltatia.cas.oamp.client.performance.aemgraphs;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class Graph extends Composite {
    
    public void showData(final Long since) {
        
    }
    public Widget getOptionsWidget() {
        return null;
    }
    
    public void showPerUserData() {}
    
    public void showMessageTypeDistribution() {}
}
