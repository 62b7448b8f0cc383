/*
 * Base widget for canvas charts, 700 by 400 pixels. The constructor first stores the canvas it is
 * given, so the UiBinder template can place that canvas instead of creating its own. It then
 * builds the template and resizes the canvas element. clear erases the whole coordinate space.
 * show and showMessageTypeBreakdown draw nothing here: subclasses override them, passing labels
 * and values to their own drawing code.
 */
package com.jaltatia.cas.oamp.client.performance.graphs;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.logging.Logger;

/**
 * Visual component that presents a 2D graph using HTML canvas.
 *
 */
public class CartesianGraph  extends Composite
{
    private static final Logger LOGGER = Logger.getLogger(CartesianGraph.class.getName());

    /**
     * provided=true makes the binder use the value already in this field, so canvas must be
     * assigned before createAndBindUi runs.
     */
    @UiField(provided=true)
    protected Canvas canvas;

    // surface in pixels
    private static final int WIDTH = 700;
    private static final int HEIGHT = 400;
    
    public CartesianGraph()
    {
        // Canvas.createIfSupported returns null when the browser has no canvas support.
        this(Canvas.createIfSupported(), null);
    }
    
    public CartesianGraph(Canvas element, String styleName)
    {
        LOGGER.info("create graph");

        canvas = element;
        CartesianGraphUiBinder uiBinder = GWT.create(CartesianGraphUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        
        // resize canvas to WIDTH x HEIGHT (pixels)
        canvas.getCanvasElement().setWidth(WIDTH);
        canvas.getCanvasElement().setHeight(HEIGHT);

        // With a null style name the widget keeps whatever style the template gives it.
        if(styleName != null)
        {
            setStyleName(styleName);
        }

        LOGGER.info("done");
    }

    public void clear()
    {
        canvas.getContext2d().clearRect(0, 0, canvas.getCoordinateSpaceWidth(), canvas.getCoordinateSpaceHeight());
    }

    public void show(String labels[], long dataPoints[])
    {
    }

    public void showMessageTypeBreakdown(String[] labels, double[] dataPoints)
    {
    }

    @UiTemplate("CartesianGraph.ui.xml") interface CartesianGraphUiBinder extends UiBinder<Widget, CartesianGraph>
    {
    }
}
