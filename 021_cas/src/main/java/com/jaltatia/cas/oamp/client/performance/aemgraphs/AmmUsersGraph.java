/*
 * Draws the total number of multimedia messaging users over a time range as a chart. showData
 * builds a daily series from since up to now, or a monthly series over all data when since is 0.
 * It turns the series into labels and values through DataFilters and replaces the chart in
 * graphPanel. The description then names the first and last dates of the series. A NoDataException
 * from the DataService blanks both labels and shows an information dialog instead.
 */
package com.jaltatia.cas.oamp.client.performance.aemgraphs;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.InfoDialogBox;
import com.jaltatia.cas.oamp.client.performance.dataservices.DataFilters;
import com.jaltatia.cas.oamp.client.performance.dataservices.DataService;
import com.jaltatia.cas.oamp.client.performance.dataservices.NoDataException;
import com.jaltatia.cas.oamp.client.performance.graphs.BarChart;
import com.jaltatia.cas.oamp.client.performance.graphs.CartesianGraph;
import com.jaltatia.cas.oamp.client.performance.graphs.LineChart;
import com.jaltatia.cas.oamp.common.dto.GraphData;
import com.jaltatia.cas.oamp.common.dto.PerfDataPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class AmmUsersGraph extends Graph {

    private static final Logger LOGGER = Logger.getLogger(AmmUsersGraph.class
            .getName());

    @UiTemplate("GenericGraph.ui.xml") interface AmmUsersGraphUiBinder
            extends UiBinder<Widget, AmmUsersGraph> {
    }

    @UiField protected InlineLabel title;
    @UiField protected InlineLabel description;
    @UiField protected VerticalPanel graphPanel;

    @UiField protected CartesianGraph graph;
    @UiField protected CheckBox filterWeekend;
    @UiField protected HorizontalPanel optionPanel;
    private final DataService dataService;

    public AmmUsersGraph(final DataService dataService) {
        LOGGER.info("creating AmmUsersGraph");
        final AmmUsersGraphUiBinder uiBinder = GWT
                .<AmmUsersGraphUiBinder> create(AmmUsersGraphUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        title.setText("Multimedia Messaging Users");
        description.setText("Total Number of Users");

        this.dataService = dataService;

        // The template's weekend filter is hidden; this graph offers no filtering.
        filterWeekend.setVisible(false);
    }

    /**
     * since is an epoch-millisecond start time. The value 0, which TimeRangeSelect.getStartTime
     * returns for All Time, selects the monthly view.
     */
    @Override public void showData(final Long since) {
        LOGGER.info("Showing data since: " + new Date(since));
        // Cleared before the fetch, so on a NoDataException the panel stays empty behind the
        // dialog.
        graphPanel.clear();
        try {
            List<PerfDataPoint> dataPoints;
            GraphData d;
            // Daily points run from since up to the current time.
            if (since != 0) {
                dataPoints = DataFilters.filterDataDaily(since.longValue(),
                            System.currentTimeMillis(), dataService .getAmmUsersData());
                d = DataFilters.buildGraphDataDaily(dataPoints);
            } else {
                dataPoints = DataFilters.filterDataMonthly(dataService.getAmmUsersData(),
                            false);
                d = DataFilters.buildGraphDataMonthly(dataPoints);
            }
            // More than 30 values give a line chart, otherwise a bar chart; the new chart replaces
            // the bound graph field.
            graph = d.getValues().length > 30 ? new LineChart()
                    : new BarChart();
            graphPanel.add(graph);
            graph.show(d.getLabels(), d.getValues());
            // Sorting happens after the chart is built, so the chart keeps the order DataFilters
            // returned. The sort serves only the first and last dates read below, which follow the
            // points' natural order.
            Collections.sort(dataPoints);
            final String startingLabel = ClientUtils
                    .getShortFormatDate(dataPoints.get(0).getDate());
            final String endingLabel = ClientUtils
                    .getShortFormatDate(dataPoints.get(dataPoints.size() - 1)
                            .getDate());
            title.setText("Multimedia Messaging Users");
            // Reads, for example, "Total Number of Users from <first date> to <last date>", with
            // both dates in ClientUtils short format.
            description.setText("Total Number of Users from " + startingLabel
                    + " to " + endingLabel);
        } catch (final NoDataException e) {
            title.setText("");
            description.setText("");
            new InfoDialogBox("Information", "User data not available for given period.")
                    .center();
        }
    }

    @Override public Widget getOptionsWidget() {
        return optionPanel;
    }
}
