package com.jaltatia.cas.oamp.client.performance.dataservices;

import com.jaltatia.cas.oamp.common.dto.GraphData;
import com.jaltatia.cas.oamp.common.dto.MessageTypeDistributionDataPoint;
import com.jaltatia.cas.oamp.common.dto.MessageTypeGraphData;
import com.jaltatia.cas.oamp.common.dto.PerfDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfPerUserDataPoint;
import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Filters data so that new data sets can be provided to the
 * graph builders
 */
public class DataFilters
{
    private static final Logger LOGGER = Logger.getLogger(DataFilters.class.getName());
    
    private static final DateTimeFormat DAILY_FORMAT = DateTimeFormat.getFormat("MMM-dd");
    private static final DateTimeFormat MONTH_YEAR = DateTimeFormat.getFormat("MMM ''yy"); // So gives "MMM 'yy" to actually escape the quotes
    /**
     * isWeekend treats "0" and "6" from this pattern as the weekend days.
     */
    private static final DateTimeFormat DAY_OF_WEEK = DateTimeFormat.getFormat("c");

    /**
     * Above this many labels the graph builders blank all but every fifth label.
     */
    public static final int DAYS_OF_MONTH = 30;
    public static final int FIVE = 5;


    private DataFilters()
    {
        // do nothing
    }
    
    /**
     * Creates a new list of PerfDataPoint objects
     * with all the data points that fall between
     * the given times
     * 
     * @param startingTime the starting time
     * @param endTime the ending time
     * @param data the data points to filter
     * @return a list of the PerfDataPoints that fall within the given slice of time
     */
    public static List<PerfDataPoint> filterDataDaily(long startingTime, long endTime, List<PerfDataPoint> data) throws NoDataException
    {
        int i = 0;
        List<PerfDataPoint> filteredData = new ArrayList<PerfDataPoint>();
        LOGGER.info("Start: " + startingTime + "  Ending: " + endTime);
        for (PerfDataPoint p : data)
        {
            // Both bounds are inclusive.
            if (p.getDate() >= startingTime && p.getDate() <= endTime)
            {
                filteredData.add(p);
                i++;
            }
        }
        LOGGER.info("FILTER DAILY matched : " + i);
        LOGGER.info("FilteredData: " + filteredData);
        // An empty input or no match throws instead of returning an empty list.
        if (filteredData.isEmpty())
        {
            throw new NoDataException();
        }
        return filteredData;
    }
    
    /**
     * Creates a list of data points broken out to
     * monthly units
     * @param data the set of data to change
     * @param aggregate if true the items in each month will be added together,
     * if false the value for each month will be replaced with the last value for that month
     * @return a list of PerfDataPoint objects where each data point represents the contents
     * of a single month
     */
    public static List<PerfDataPoint> filterDataMonthly(List<PerfDataPoint> data, boolean aggregate) throws NoDataException
    {
        // Sorts the caller's list in place. The sort must come first: month keys enter a
        // LinkedHashMap in first-seen order, so the output follows the sort, and in replace mode
        // the point sorted last within a month wins.
        Collections.sort(data);
        
        Map<Long, Long> monthlyData = new LinkedHashMap<Long, Long>();
        for (PerfDataPoint p : data)
        {
            if (aggregate)
            {
                addValueToMap(monthlyData, p.getDate(), p.getValue());
            }
            else
            {
                replaceValueInMap(monthlyData, p.getDate(), p.getValue());
            }
        }

        List<PerfDataPoint> filteredData = new ArrayList<PerfDataPoint>();
        for (Map.Entry<Long, Long> entry : monthlyData.entrySet())
        {
            filteredData.add(new PerfDataPoint(entry.getKey(), entry.getValue()));
        }

        LOGGER.info("Done filtering monthly. Have: " + filteredData.size() + " data points");
        
        
        if (filteredData.isEmpty())
        {
            throw new NoDataException();
        }
        
        return filteredData;
    }
    
    /**
     * Returns a new list without the points dated on a weekend; the input list is not modified.
     */
    public static List<PerfDataPoint> filterWeekend(List<PerfDataPoint> data)
    {
        // Removing from a copy while iterating the original avoids changing the list being
        // iterated; the caller's list stays as it was.
        List<PerfDataPoint> filteredData = new ArrayList<PerfDataPoint>(data);
        
        int removedCount = 0;
        for (PerfDataPoint p : data)
        {
            Long keyDate = p.getDate();
            // The weekday is taken in the browser's time zone.
            if (isWeekend(new Date(keyDate)))
            {
                filteredData.remove(p);
                removedCount++;
            }
        }
        
        LOGGER.info("Done weekend filter, removed: " + removedCount);
        
        return filteredData;
    }
    
    /**
     * Determines if a given date is on a weekend
     * @param day the date to check
     * @return true if day is on a weekend
     */
    private static boolean isWeekend(Date day)
    {
        String dayOfWeek = DAY_OF_WEEK.format(day);
        return "6".equals(dayOfWeek) || "0".equals(dayOfWeek);
    }
    
    /**
     * Adds the given value to the total value for the given month in the given
     * map. If there is no value for that month yet one is created.
     * @param map the map to update
     * @param date the date of the value update. This can be any date the month of which will be
     * used to index the map
     * @param valueToAdd the value to add to the month
     */
    private static void addValueToMap(Map<Long, Long> map, Long date, long valueToAdd)
    {
        // Resetting to midnight on the first of the month, in the browser's time zone, gives every
        // date in a month the same key; e.g. 14 Mar 10:30 and 2 Mar 08:00 both become 1 Mar 00:00.
        Date month = new Date(date);
        CalendarUtil.resetTime(month);
        CalendarUtil.setToFirstDayOfMonth(month);

        // A month with no entry yet starts from 0.
        long origVal = map.get(month.getTime()) == null ? 0 : map.get(month.getTime());

        map.put(month.getTime(), origVal + valueToAdd);
    }

    /**
     * Uses the same month key as addValueToMap but overwrites it, so the last point seen for a
     * month is kept.
     */
    private static void replaceValueInMap(Map<Long, Long> map, long date, long valueToUse)
    {
        Date month = new Date(date);
        CalendarUtil.resetTime(month);
        CalendarUtil.setToFirstDayOfMonth(month);

        map.put(month.getTime(), valueToUse);
    }

    
    public static GraphData buildGraphDataMonthly(List<PerfDataPoint> data)
    {
        return buildGraphData(data, MONTH_YEAR);
    }

    public static GraphData buildGraphDataDaily(List<PerfDataPoint> data)
    {
        return buildGraphData(data, DAILY_FORMAT);
    }

    public static GraphData buildPerUserGraphData(List<PerfPerUserDataPoint> data) {
        return buildGraphDataForPerUserReport(data);
    }

    public static MessageTypeGraphData buildMessageTypeDistributionGraphData(List<MessageTypeDistributionDataPoint> data) {
        return buildGraphDataForAttachmentBreakdown(data);
    }

    /**
     * Builds the GraphData object from the given list of PerfDataPoint objects.
     * @param data the list of points use to build the data series
     * @param format the DateTimeFormat object used to format the data to labels
     * @return the GraphData object built from the data
     */
    private static GraphData buildGraphData(List<PerfDataPoint> data, DateTimeFormat format)
    {
        // Sorts the caller's list in place, so labels run in sorted order.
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

        // Above 30 points only every fifth label is kept, counting from index 0; e.g. 31 points
        // keep labels 0, 5, ..., 30 (seven labels) while all 31 values stay.
        if (labels.length > DAYS_OF_MONTH)
        {
            for (int j = 0; j < labels.length; j++)
            {
                if(j % FIVE != 0)
                {
                    labels[j] = "";
                }
            }
        }

        return new GraphData(labels, filteredData);
    }

    private static GraphData buildGraphDataForPerUserReport(List<PerfPerUserDataPoint> data)
    {
        String[] labels = new String[data.size()];
        long[] filteredData = new long[data.size()];
        int i = 0;
        for (PerfPerUserDataPoint p : data)
        {
            labels[i] = p.getEmail();
            filteredData[i] = p.getValue();
            i++;
        }

        // Same label thinning as buildGraphData; per-user points are not sorted and keep their
        // incoming order.
        if (labels.length > DAYS_OF_MONTH)
        {
            for (int j = 0; j < labels.length; j++)
            {
                if(j % FIVE != 0)
                {
                    labels[j] = "";
                }
            }
        }

        return new GraphData(labels, filteredData);
    }

    private static MessageTypeGraphData buildGraphDataForAttachmentBreakdown(List<MessageTypeDistributionDataPoint> data)
    {
        // No sorting or label thinning: every message type keeps its label, in input order.
        String[] labels = new String[data.size()];
        double[] filteredData = new double[data.size()];
        int i = 0;
        for (MessageTypeDistributionDataPoint p : data)
        {
            labels[i] = p.getMessageType();
            filteredData[i] = p.getValue();
            i++;
        }
        return new MessageTypeGraphData(labels, filteredData);
    }

}
