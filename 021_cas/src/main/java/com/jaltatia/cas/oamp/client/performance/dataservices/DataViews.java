package com.jaltatia.cas.oamp.client.performance.dataservices;

import com.jaltatia.cas.oamp.common.dto.GraphData;
import com.jaltatia.cas.oamp.common.dto.PerfDataPoint;
import com.google.gwt.i18n.shared.DateTimeFormat;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class semantically filter the data 
 * to provide model of data view requires by
 * the UI
 */
public class DataViews
{
    /**
     * Same patterns as DataFilters, so both builders produce identical labels.
     */
    private static final DateTimeFormat DAILY_FORMAT = DateTimeFormat.getFormat("MMM-dd");
    private static final DateTimeFormat MONTH_YEAR = DateTimeFormat.getFormat("MMM ''yy"); // So gives "MMM 'yy" to actually escape the quotes


    private DataViews()
    {
        // do nothing
    }    
    
    
    public static GraphData buildGraphDataMonthly(List<PerfDataPoint> data)
    {
        return buildGraphData(data, MONTH_YEAR);
    }

    public static GraphData buildGraphDataDaily(List<PerfDataPoint> data)
    {
        return buildGraphData(data, DAILY_FORMAT);
    }

    /**
     * Builds the GraphData object from the given list of PerfDataPoint objects.
     * @param data the list of points use to build the data series
     * @param format the DateTimeFormat object used to format the data to labels
     * @return the GraphData object built from the data
     */
    private static GraphData buildGraphData(List<PerfDataPoint> data, DateTimeFormat format)
    {
        // Sorts the caller's list in place.
        Collections.sort(data);
        String[] labels = new String[data.size()];
        long[] filteredData = new long[data.size()];
        int i = 0;
        for (PerfDataPoint p : data)
        {
            labels[i] = format.format(new Date(p.getDate()));
            filteredData[i] = p.getValue();
            i++;
        }

        // Same thinning as DataFilters: above DataFilters.DAYS_OF_MONTH points, only labels whose
        // index divides by DataFilters.FIVE survive.
        if (labels.length > DataFilters.DAYS_OF_MONTH)
        {
            for (int j = 0; j < labels.length; j++)
            {
                if(j % DataFilters.FIVE != 0)
                {
                    labels[j] = "";                    
                }
            }
        }

        return new GraphData(labels, filteredData);
    }
    
}
