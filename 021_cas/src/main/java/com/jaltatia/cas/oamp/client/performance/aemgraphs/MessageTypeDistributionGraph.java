/*
 * Shows a pie chart of media types, titled as sizes in MB. showMessageTypeDistribution fetches the
 * distribution points from the DataService and has DataFilters turn them into labels and values.
 * It hands these to a new PieChart through showMessageTypeBreakdown, replacing whatever graphPanel
 * held. No time range is involved. A NoDataException blanks the title and description and opens an
 * information dialog.
 */
package com.jaltatia.cas.oamp.client.performance.aemgraphs;

import com.jaltatia.cas.ac.client.components.view.InfoDialogBox;
import com.jaltatia.cas.oamp.client.performance.dataservices.DataFilters;
import com.jaltatia.cas.oamp.client.performance.dataservices.DataService;
import com.jaltatia.cas.oamp.client.performance.dataservices.NoDataException;
import com.jaltatia.cas.oamp.client.performance.graphs.CartesianGraph;
import com.jaltatia.cas.oamp.client.performance.graphs.PieChart;
import com.jaltatia.cas.oamp.common.dto.MessageTypeDistributionDataPoint;
import com.jaltatia.cas.oamp.common.dto.MessageTypeGraphData;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;
import java.util.logging.Logger;

public class MessageTypeDistributionGraph extends Graph {

    private static final Logger LOGGER = Logger
            .getLogger(MessageTypeDistributionGraph.class.getName());

    @UiTemplate("GenericGraph.ui.xml") interface MessageTypeDistributionGraphUiBinder
            extends UiBinder<Widget, MessageTypeDistributionGraph> {
    }

    @UiField protected InlineLabel title;
    @UiField protected InlineLabel description;
    @UiField protected VerticalPanel graphPanel;

    @UiField protected CartesianGraph graph;
    @UiField protected CheckBox filterWeekend;

    @UiField protected HorizontalPanel optionPanel;
    private final DataService dataService;

    public MessageTypeDistributionGraph(final DataService dataService) {
        LOGGER.info("Creating MessageTypeDistributionGraph");
        final MessageTypeDistributionGraphUiBinder uiBinder = GWT
                .<MessageTypeDistributionGraphUiBinder> create(MessageTypeDistributionGraphUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        title.setText("Media Types and size (In MB)");
        this.dataService = dataService;
        // No weekend filtering here, so the template's checkbox is hidden.
        filterWeekend.setVisible(false);
    }

    @Override public void showMessageTypeDistribution() {
        // Cleared before fetching, so a failed fetch leaves the panel empty.
        graphPanel.clear();
        try {
            final List<MessageTypeDistributionDataPoint> dataPoints = this.dataService
                    .getMessageTypeDistribution();

            final MessageTypeGraphData d = DataFilters.buildMessageTypeDistributionGraphData(dataPoints);
            // Always a pie chart, unlike the line or bar choice of the time-series graphs; it
            // replaces the bound graph field.
            graph = new PieChart();
            graphPanel.add(graph);
            graph.showMessageTypeBreakdown(d.getLabels(), d.getValues());
            // The title is set again because the NoDataException path blanks it; the description
            // is not set on this path.
            title.setText("Media Types and size (In MB)");

        } catch (final NoDataException e) {
            LOGGER.info("no data yet");
            title.setText("");
            description.setText("");
            new InfoDialogBox("Information", "Attachment data not available.")
                    .center();
        }
    }

    @Override public Widget getOptionsWidget() {
        return optionPanel;
    }
}
