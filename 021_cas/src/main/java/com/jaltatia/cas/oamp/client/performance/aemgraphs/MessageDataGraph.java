/*
 * Charts the number of messages sent over a chosen time range, with an optional weekend filter for
 * daily views. showData stores the start time and shows the weekend checkbox only when that time
 * is nonzero. It then fetches the message traffic list from the DataService and builds either a
 * daily series, from since up to now and without weekend points when the box is ticked, or a
 * monthly series. Finally it swaps in a line or bar chart. Clicking the checkbox redraws with the
 * stored start time, so it relies on an earlier showData call.
 */
package com.jaltatia.cas.oamp.client.performance.aemgraphs;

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
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class MessageDataGraph extends Graph implements GraphUiHandler{

    private static final Logger LOGGER = Logger
            .getLogger(MessageDataGraph.class.getName());

    @UiTemplate("GenericGraph.ui.xml") interface MessageDataGraphUiBinder
            extends UiBinder<Widget, MessageDataGraph> {
    }

    @UiField protected InlineLabel title;
    @UiField protected HorizontalPanel optionPanel;

    @UiField protected InlineLabel description;
    @UiField protected CartesianGraph graph;
    @UiField protected VerticalPanel graphPanel;

    @UiField protected CheckBox filterWeekend;

    private final DataService dataService;
    /**
     * Start time of the last showData call, kept so the checkbox handler can redraw the same
     * range.
     */
    private Long since;
    private final String defaultDescription;
    

    public MessageDataGraph(final DataService dataService) {
        final MessageDataGraphUiBinder uiBinder = GWT
                .<MessageDataGraphUiBinder> create(MessageDataGraphUiBinder.class);

        initWidget(uiBinder.createAndBindUi(this));
        title.setText("Messages Sent");
        // Captures the template's description text once, so it can be restored after a
        // NoDataException has blanked it.
        defaultDescription = description.getText();

        this.dataService = dataService;
    }

    @Override @UiHandler("filterWeekend") public void onClickWeekendFilter(ClickEvent event) {
        LOGGER.info("Check box changed");
        // Rebuilds the chart from scratch; showData reads the checkbox value itself.
        showData(since);
    }

    @Override public void showData(final Long since) {
        this.since = since;
        // Weekend filtering applies only to the daily view. For All Time (0) the box is hidden,
        // but its ticked state is not cleared.
        filterWeekend.setVisible(since != 0);
        LOGGER.info("Show data since: " + new Date(since));
        graphPanel.clear();
        try {
            GraphData d;
            if (since != 0) {
                List<PerfDataPoint> dataPoints = DataFilters.filterDataDaily(since.longValue(),
                                                           System.currentTimeMillis(),
                                                           dataService.getMsgTrafficDataList());
                // Weekend points are dropped after the date-range filter and before the graph data
                // is built.
                if (filterWeekend.getValue()) {
                    dataPoints = DataFilters.filterWeekend(dataPoints);
                }
                d = DataFilters.buildGraphDataDaily(dataPoints);
            } else {
                List<PerfDataPoint> dataPoints = DataFilters.filterDataMonthly(dataService.getMsgTrafficDataList(),
                        true);
                d = DataFilters.buildGraphDataMonthly(dataPoints);
            }
            // More than 30 values give a line chart, otherwise a bar chart.
            graph = d.getValues().length > 30 ? new LineChart()
                    : new BarChart();
            graphPanel.add(graph);
            graph.show(d.getLabels(), d.getValues());
            title.setText("Messages Sent");
            // Puts back the template description that the NoDataException path blanks.
            description.setText(defaultDescription);
        } catch (final NoDataException e) {
            title.setText("");
            description.setText("");
            new InfoDialogBox("Information", "Message data not available for given period.").center();
        }
    }

    @Override public Widget getOptionsWidget() {
        // Returns the checkbox itself rather than optionPanel, so the weekend filter is the option
        // handed to the caller.
        return filterWeekend;
    }
}
