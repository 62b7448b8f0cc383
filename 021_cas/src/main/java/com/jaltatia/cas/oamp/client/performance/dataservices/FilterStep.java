package com.jaltatia.cas.oamp.client.performance.dataservices;

import com.jaltatia.cas.oamp.common.dto.GraphData;
import com.jaltatia.cas.oamp.common.dto.PerfDataPoint;
import com.google.gwt.i18n.shared.DateTimeFormat;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Provides the filtered data at a certain step in a filter process
 */
public class FilterStep
{
    private final List<PerfDataPoint> dataAtStep;
    
    private static final DateTimeFormat DAILY_FORMAT = DateTimeFormat.getFormat("MMM-dd");
    
    public FilterStep(List<PerfDataPoint> dataAtStep)
    {
        this.dataAtStep = dataAtStep;
    }
    
    public GraphData buildGraphData()
    {
        // Sorts the list given to the constructor in place.
        Collections.sort(dataAtStep);
        
        // Keys are the point timestamps, so entries come out in date order. Points sharing a
        // timestamp collapse to one, and the last in sorted order wins.
        SortedMap<Long, Long> graphData = new TreeMap<Long, Long>();
        for (PerfDataPoint p : dataAtStep)
        {
            graphData.put(Long.valueOf(p.getDate()), p.getValue());
        }
        
        String[] labels = new String[graphData.size()];
        long[] filteredData = new long[graphData.size()];
        int i = 0;
        for (Map.Entry<Long, Long> entry : graphData.entrySet())
        {
            labels[i] = DAILY_FORMAT.format(new Date(entry.getKey()));
            filteredData[i] = entry.getValue();
            i++;
        }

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
