/*
 * Shows the number of messages sent per user as a chart, twenty users per page, with first,
 * previous, next and last buttons and a CSV export. Each navigation handler only changes the
 * shared offset field and then calls showPerUserGraphWithOffset. That method fetches the full
 * per-user list from the DataService, slices out the page starting at offset, builds graph data
 * through DataFilters and swaps in a new chart. An offset of -1 asks for the last page, and the
 * redraw turns it into a real start index once the list size is known. A NoDataException from the
 * service blanks the labels and opens an information dialog instead of drawing.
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
import com.jaltatia.cas.oamp.common.dto.PerfPerUserDataPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class AmmPerUserGraph extends Graph {

    private static final Logger LOGGER = Logger.getLogger(AmmPerUserGraph.class
            .getName());

    @UiTemplate("GenericGraph.ui.xml") interface AmmPerUserGraphUiBinder
            extends UiBinder<Widget, AmmPerUserGraph> {
    }

    @UiField protected InlineLabel title;
    @UiField protected InlineLabel description;
    @UiField protected VerticalPanel graphPanel;

    @UiField protected CartesianGraph graph;
    @UiField protected CheckBox filterWeekend;

    @UiField protected HorizontalPanel optionPanel;
    @UiField protected PushButton previousButton;
    @UiField protected PushButton nextButton;

    @UiField protected PushButton firstButton;
    @UiField protected PushButton lastButton;


    @UiField protected PushButton exportToCsvButton;

    private final DataService dataService;
    /**
     * Zero-based index of the first user on the current page; a multiple of LIMIT after each
     * redraw, or -1 while a last-page request waits to be resolved.
     */
    private int offset;
    /**
     * Users per page; the page slice and the previous and next steps all use it.
     */
    private static final int LIMIT = 20;

    public AmmPerUserGraph(final DataService dataService) {
        LOGGER.info("creating AmmPerUserGraph");
        final AmmPerUserGraphUiBinder uiBinder = GWT
                .<AmmPerUserGraphUiBinder> create(AmmPerUserGraphUiBinder.class);
        // Must run before title and filterWeekend are touched, because the UiBinder fills the
        // @UiField members only when the template is created and bound.
        initWidget(uiBinder.createAndBindUi(this));
        title.setText("Multimedia Messaging Users");
        this.dataService = dataService;
        // The template's weekend filter is hidden, as it plays no part in per-user totals.
        filterWeekend.setVisible(false);
    }

    /**
     * Re-enables next and last, which the redraw disables after paging past the end, then restarts
     * at offset 0.
     */
    @UiHandler("firstButton") public void firstButtonClicked(ClickEvent event) {
        nextButton.setEnabled(true);
        lastButton.setEnabled(true);
        offset = 0;
        showPerUserGraphWithOffset();
    }

    @UiHandler("lastButton") public void lastButtonClicked(ClickEvent event) {
        // -1 is resolved to the last page's start index inside showPerUserGraphWithOffset, once
        // the list size is known.
        offset = -1;
        showPerUserGraphWithOffset();
    }

    @UiHandler("previousButton") public void previousButtonClicked(ClickEvent event) {
        nextButton.setEnabled(true);
        lastButton.setEnabled(true);
        // Keeps offset from going negative; on the first page the click just redraws page one.
        if (offset >= LIMIT) {
            offset -= LIMIT;
        }
        showPerUserGraphWithOffset();
    }

    @UiHandler("nextButton") public void nextButtonClicked(ClickEvent event) {
        // No upper bound is checked here. If the new offset is at or past the list size, the
        // redraw disables next and last and leaves the chart from before the click on screen.
        offset += LIMIT;
        showPerUserGraphWithOffset();
    }

    @Override public void showPerUserData() {
        offset = 0;
        showPerUserGraphWithOffset();
    }

    private void showPerUserGraphWithOffset() {
        int thingsToShow = LIMIT;
        int end = 0;
        try {
            final List<PerfPerUserDataPoint> dataPoints = this.dataService
                    .getAmmPerUserData();
            // Runs only after the fetch returns, so a NoDataException leaves the buttons as they
            // were.
            enableButtons();

            // an offset of -1 requests the last page
            if (offset == -1) {
                // Size of the final page. For example, 45 users gives 45 % 20 = 5 and a start of
                // 40, while 40 users gives a remainder of 0, so a full page of 20 and a start of
                // 20.
                final int lastPageLimit = dataPoints.size() % LIMIT == 0 ? LIMIT
                        : dataPoints.size() % LIMIT;
                offset = dataPoints.size() - lastPageLimit;
            }

            List<PerfPerUserDataPoint> offsetList;
            // Past the end, nothing is drawn and the forward buttons are disabled, so further next
            // clicks are blocked until first or previous re-enables them.
            if (offset >= dataPoints.size()) {
                offsetList = Collections.emptyList();
                nextButton.setEnabled(false);
                lastButton.setEnabled(false);
            } else {
                // Takes a full page when more users follow, otherwise the tail. With 45 users,
                // offset 20 takes indices 20 to 39 with end 40, and offset 40 takes 40 to 44 with
                // end 45.
                if (offset + thingsToShow < dataPoints.size()) {
                    offsetList = dataPoints.subList(offset, offset
                            + thingsToShow);
                    end = offset + LIMIT;
                } else {
                    offsetList = dataPoints.subList(offset, dataPoints
                            .size());
                    end = dataPoints.size();
                }
            }

            // The panel is cleared only when there is something to draw, so an empty page keeps
            // the earlier chart visible.
            if (!offsetList.isEmpty()) {
                graphPanel.clear();

                final GraphData d = DataFilters.buildPerUserGraphData(offsetList);
                // More than 30 values switch to a line chart and fewer are drawn as bars; the new
                // chart replaces the bound graph field.
                graph = d.getValues().length > 30 ? new LineChart()
                        : new BarChart();
                graphPanel.add(graph);
                graph.show(d.getLabels(), d.getValues());

                // One-based range for display: offset 20, end 40 and 45 users read "21-40 of 45
                // users".
                final String label = (offset + 1) + "-" + end + " of " + dataPoints.size() + " users";
                title.setText("Multimedia Messaging Users");
                description.setText("Showing Number of messages sent per user ("
                        + label + ") ");
            }
        } catch (final NoDataException e) {
            LOGGER.info("no data yet");
            title.setText("");
            description.setText("");
            new InfoDialogBox("Information", "Per user message data not available.")
                    .center();
        }
    }

    private void enableButtons() {
        nextButton.setVisible(true);
        previousButton.setVisible(true);
        lastButton.setVisible(true);
        firstButton.setVisible(true);
        exportToCsvButton.setVisible(true);
        nextButton.setText(" > ");
        previousButton.setText(" < ");
        firstButton.setText(" |< ");
        lastButton.setText(" >| ");
        nextButton.setTitle("Navigate to the Next page");
        previousButton.setTitle("Navigate to the Previous page");
        firstButton.setTitle("Navigate to the First page");
        lastButton.setTitle("Navigate to the Last page");
    }

    @UiHandler("exportToCsvButton") public void exportToCsv(ClickEvent event) {
        // The URL carries no offset, so the download is not tied to the page on screen.
        String url = GWT.getModuleBaseURL() + "perUserReportCsvDownload";
        Window.open(url, "_parent", "");
    }

    @Override public Widget getOptionsWidget() {
        return optionPanel;
    }
}
