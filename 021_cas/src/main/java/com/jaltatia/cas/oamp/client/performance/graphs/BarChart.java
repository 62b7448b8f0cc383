package com.jaltatia.cas.oamp.client.performance.graphs;

import com.jaltatia.cas.oamp.client.chart.JsUtilHelper;
import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.dom.client.Element;

/**
 * Visual component that presents a horizontal bar chart.
 *
 */
public class BarChart extends CartesianGraph
{
    public BarChart()
    {
    }

    public String getName()
    {
        // Reads the "name" property of this widget's root element.
        return getElement().getPropertyString("name");
    }

    /**
     * Show a bar for each label, and a value contained in dataPoints.
     *
     * @param labels     Labels that will be on the left side of the chart.
     * @param dataPoints Bar lengths.
     */
    public void show(String labels[], long dataPoints[])
    {
        // clear previous contents of canvas
        canvas.getCanvasElement().getContext2d().clearRect(0, 0, canvas.getCoordinateSpaceWidth(), canvas.getCoordinateSpaceHeight());

        canvas.getCanvasElement().getContext2d().getCanvas();
        // Rows are laid out from the canvas width. With the 700-pixel canvas and 5 values, each
        // bar is 70 pixels thick and starts 70 pixels from the left, and row k sits at y = (k + 1)
        // * 70. Lengths are scaled by canvas height over the largest value rounded up to the next
        // 100, so with a maximum of 460 (rounded to 500) a value of 460 is 368 pixels long.
        go(canvas.getCanvasElement(), JsUtilHelper.getJsArray(labels), JsUtilHelper.getJsArray(dataPoints));
    }


    /**
     * Draws the chart using the HTML5 canvas element.
     */
    private native void go(Element canvas, JsArrayString labels, JsArrayNumber data) /*-{

         var ctx = canvas.getContext("2d");

         // style the chart
         var gradient = ctx.createLinearGradient(0, 50, 0, 150);
         gradient.addColorStop(0, 'gold');
         gradient.addColorStop(1, 'yellow');
         ctx.fillStyle = gradient;
         ctx.strokeStyle = 'lightyellow';
         ctx.lineWidth = 3;

         // space out the width of each bar
         var barWidth = ctx.canvas.width / data.length / 2;
         var barSpacing = ctx.canvas.width / data.length / 2;
         var foundMax = Math.max.apply(Math, data);
         var maxDataPoint = Math.max(Math.ceil(foundMax / 100), 1) * 100; // round up to next 100
         var multiplier = ctx.canvas.height / maxDataPoint;  // scales the length of all bars

         // draw each bar
         for (var x = 0; x < data.length; x++) {
            // draw <data>
            ctx.fillRect(barWidth, x * barSpacing + (barSpacing), data[x] * multiplier, barSpacing);
            ctx.strokeRect(barWidth, x * barSpacing + (barSpacing), data[x] * multiplier, barSpacing);

            // draw data label
            ctx.font = "10pt Tahoma";
            ctx.fillStyle = "black";
            var size = ctx.measureText(data[x]);
            ctx.fillText(data[x], (data[x] * multiplier) - size.width , x * barSpacing + barSpacing);

            // draw <labels>
            ctx.font = "12pt Calibri";
            ctx.fillStyle = "black";
            ctx.fillText(labels[x], 0, x * barSpacing + (barSpacing * 2));

         }
     }-*/;
}
