package com.jaltatia.cas.oamp.client.performance.graphs;

import com.jaltatia.cas.oamp.client.chart.JsUtilHelper;
import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.dom.client.Element;

/**
 * Visual component that presents a 2D line draw.
 *
 */
public class LineChart extends CartesianGraph
{
    public LineChart()
    {
    }

    public void show(String labels[], long dataPoints[])
    {
        // Points are spaced width / n apart from x = 0, so 4 values on 700 pixels land at x = 0,
        // 175, 350 and 525. Y is measured up from the bottom edge. The canvas is not cleared
        // first, so repeated calls draw over earlier lines.
        go(canvas.getCanvasElement(), JsUtilHelper.getJsArray(labels), JsUtilHelper.getJsArray(dataPoints));
    }


    /**
     * Draws the chart using the HTML5 canvas element.
     */
    private native void go(Element canvas, JsArrayString labels, JsArrayNumber data) /*-{

         var ctx = canvas.getContext("2d");

         // style the chart
         ctx.strokeStyle = 'lightyellow';
         ctx.lineWidth = 2;

         // keep some distance between each data point
         var pointDistance = ctx.canvas.width / data.length;
         var foundMax = Math.max.apply(Math, data);
         var maxDataPoint = Math.max(1, Math.ceil(foundMax / 100)) * 100;
         var multiplier = ctx.canvas.height / maxDataPoint;

         var x = 0;
         ctx.beginPath();
         ctx.moveTo(x, ctx.canvas.height - data[0] * multiplier);

         // x, y coordinates in pixels
         for(var i = 1; i < data.length; i++)
         {
             x += pointDistance;
             var y =  ctx.canvas.height - data[i] * multiplier;
             ctx.lineTo(x, y);
         }

         // stroke everything
         ctx.stroke();
     }-*/;
}
