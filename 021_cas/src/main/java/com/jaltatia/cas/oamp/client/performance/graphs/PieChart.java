package com.jaltatia.cas.oamp.client.performance.graphs;

import com.jaltatia.cas.oamp.client.chart.JsUtilHelper;
import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.dom.client.Element;

/**
 * Visual component that presents a pie chart.
 *
 */
public class PieChart extends CartesianGraph
{
    public PieChart()
    {
    }

    public String getName()
    {
        return getElement().getPropertyString("name");
    }

    public void showMessageTypeBreakdown(String labels[], double dataPoints[])
    {
        // Slice j spans 2π * value / total, starting at angle 0 and going clockwise, so values 1,
        // 1, 2 give π/2, π/2 and π. The radius is half the canvas height. Slice j is filled
        // rgb(10j, 255 - 10j, 0). Each value is drawn as text on the rim at the slice's mid-angle,
        // shifted left by its width.
        go(canvas.getCanvasElement(), JsUtilHelper.getJsArray(labels), JsUtilHelper.getJsArray(dataPoints));
    }

    /**
     * Draws the chart using the HTML5 canvas element.
     */
    private native void go(Element canvas, JsArrayString labels, JsArrayNumber data) /*-{

         var ctx = canvas.getContext("2d");

         // style the chart
         ctx.fillStyle = 'gold';
         ctx.strokeStyle = 'lightyellow';
         ctx.lineWidth = 2;

         var width = ctx.canvas.width;  // doubles the x center coordinate
         var height = ctx.canvas.height;

         var total = 0;
         for ( var i = 0; i < data.length; i++) {
             total += data[i];
         }

         var last_position = 0;
         var current_position = 0;
         for ( var j = 0; j < data.length; j++) {
             current_position = (data[j] / total) * (Math.PI * 2); // in radians
             ctx.beginPath();
                         ctx.moveTo(width/2,height/2);
                         ctx.arc(width/2,height/2,height/2,last_position,last_position+current_position,false); // draw individual piece of the pie
                         ctx.lineTo(width/2,height/2);
             ctx.closePath();
             ctx.fillStyle = 'rgb(' + j * 10 + ', ' + (255 - j * 10) + ', 0)';  // many colors
                         ctx.fill();
             var size = ctx.measureText(data[j]);
             var textPositionX = ((width/2) + (width/2) * Math.cos(last_position + current_position/2)) - size.width;
             var textPositionY = ((height/2) + (height/2) * Math.sin(last_position + current_position/2));
                         ctx.fillText(data[j],textPositionX,textPositionY);
                         last_position += current_position;
         }
     }-*/;
}
