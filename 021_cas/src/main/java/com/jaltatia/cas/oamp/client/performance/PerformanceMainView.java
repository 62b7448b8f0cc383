/*
 * GWT view for the performance screen: a chart selector with a locked placeholder and four
 * reports, a time range selector, a generate button, a status label, and a panel holding one graph
 * at a time. A chart selection goes to the presenter, which calls back into one of the show
 * methods. Each show method builds its graph lazily, swaps it into graphPanel, puts its options
 * widget in optionsPanel, and records it as currentGraph for later time changes. clearGraphs drops
 * the cached graphs so they are rebuilt from fresh data. showDataLastUpdated and refreshStatusView
 * enable the selectors only for admins.
 */
package com.jaltatia.cas.oamp.client.performance;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.button.ButtonImgAndText;
import com.jaltatia.cas.ac.client.components.view.LoadingPanel;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.client.performance.aemgraphs.AmmPerUserGraph;
import com.jaltatia.cas.oamp.client.performance.aemgraphs.AmmUsersGraph;
import com.jaltatia.cas.oamp.client.performance.aemgraphs.Graph;
import com.jaltatia.cas.oamp.client.performance.aemgraphs.MessageDataGraph;
import com.jaltatia.cas.oamp.client.performance.aemgraphs.MessageTypeDistributionGraph;
import com.jaltatia.cas.oamp.client.performance.aemgraphs.TimeRangeSelect;
import com.jaltatia.cas.oamp.client.performance.dataservices.DataService;
import com.jaltatia.cas.oamp.common.PerfGenerationStatusEnum;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;
import java.util.logging.Logger;

public class PerformanceMainView extends Composite implements PerformanceMainDisplay, Reflection,
		PerformanceMainUiHandler {

	@UiField
	protected ListBox chartSelection;
	@UiField
	protected HorizontalPanel optionsPanel;
	@UiField
	protected CaptionPanel border;
	@UiField
	protected VerticalPanel graphPanel;
	@UiField(provided = true)
	protected ButtonImgAndText generateStats;
	@UiField
	protected TimeRangeSelect timeSelect;
	@UiField
	protected HTMLPanel updateDataLabel;
	@UiField
	protected CaptionPanel generateCaptionPanel;
	@UiField
	protected Label statusLabel;
	
	private final LoadingPanel loading = new LoadingPanel();

	private PerformanceMainPresenter pres;

	private static final int THIRTY = 30;
	/**
	 * Positions in chartSelection, matching the order in which initView adds items; index 0 is the
	 * placeholder.
	 */
	private static final int SELECTED_INDEX_1 = 1;
	private static final int SELECTED_INDEX_2 = 2;
	private static final int SELECTED_INDEX_3 = 3;
	private static final int SELECTED_INDEX_4 = 4;

	/**
	 * Graph
	 */
	private Graph ammUserGraph;
	private Graph msgDataGraph;
	/**
	 * The graph shown most recently, through which onTimeChanged and the two report cases redraw.
	 * It is null until a graph is shown.
	 */
	private Graph currentGraph;
	private Graph ammPerUserGraph;
	private Graph messageTypeGraph;

	public void setGraph(Graph graph) {
		this.currentGraph = graph;
	}

	@UiTemplate("PerformanceMainView.ui.xml")
	interface PerformanceMainViewUiBinder extends UiBinder<Widget, PerformanceMainView> {
	}

	@Override
	public void initView() {
		// generateStats is a provided UiField, so it must exist before createAndBindUi or the
		// binder cannot place it.
		generateStats = new ButtonImgAndText(GeneralResources.INSTANCE.refresh(), "Generate Data");
		PerformanceMainViewUiBinder uiBinder = GWT
				.create(PerformanceMainViewUiBinder.class);
		initWidget(uiBinder.createAndBindUi(this));
		chartSelection.addItem(" Select Graph ");
		chartSelection.addItem("AMM Users", "1");
		chartSelection.addItem("Message Traffic", "2");
		chartSelection.addItem("Per User Report", "3");
		chartSelection.addItem("Attachment Breakdown", "4");
		// The placeholder option is made unselectable and coloured as a prompt. The whole box
		// stays disabled until data or a SUCCESSFUL status enables it.
		chartSelection.getElement().getFirstChildElement().setAttribute("disabled", "disabled");
		chartSelection.getElement().getFirstChildElement().getStyle().setBackgroundColor("rgb(204,0,0)");
		chartSelection.getElement().getFirstChildElement().getStyle().setColor("white");
		chartSelection.setEnabled(false);

		/** Does not effect rendering of the HTML. It is for debugging only. */
		LOGGER.info("initView()");
		// Non-admins lose the generate button entirely: it is disabled and detached from the page.
		if (!AdminApp.isAdmin()) {
			if (generateStats instanceof HasEnabled) {
				generateStats.setEnabled(false);
				generateStats.removeFromParent();
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(PerformanceMainView.class.getName());

	@Override
	@UiHandler("chartSelection")
	public void onChartSelectionChange(ChangeEvent event) {
		int selectedIndex = chartSelection.getSelectedIndex();
		switch (selectedIndex) {
		case SELECTED_INDEX_1:
			timeSelect.setEnabled(true);
			pres.showAmmUserData();
			break;
		case SELECTED_INDEX_2:
			timeSelect.setEnabled(true);
			pres.showMsgData();
			break;
		case SELECTED_INDEX_3:
			timeSelect.setEnabled(false);
			pres.showPerUserReport();
			// showPerUserReport has just made ammPerUserGraph current, so this draws that report
			// without a time range, which is why timeSelect is disabled.
			currentGraph.showPerUserData();
			break;
		case SELECTED_INDEX_4:
			timeSelect.setEnabled(false);
			pres.showMessageTypeBreakdownReport();
			currentGraph.showMessageTypeDistribution();
			break;
		default:
			LOGGER.info("No action for selected index");
			break;
		}
	}

	@Override
	public void setPresenter(PerformanceMainPresenter statsMainPresenter) {
		this.pres = statsMainPresenter;

	}

	@Override
	@UiHandler("generateStats")
	public void onGenerateStatsClicked(ClickEvent event) {
		pres.generateStats();
	}

	@Override
	@UiHandler("timeSelect")
	public void onTimeChanged(ChangeEvent event) {
		// Applies the new start time to whichever graph was shown last, if any.
		if (currentGraph != null) {
			currentGraph.showData(timeSelect.getStartTime());
		}
	}

	@Override
	public void showDataGeneration(boolean show) {
		// The selector is locked while the loading panel shows, and unlocked, without an admin
		// check, when the panel is removed.
		chartSelection.setEnabled(!show);
		if (show) {
			loading.setTop(THIRTY);
			graphPanel.add(loading);
		} else {
			graphPanel.remove(loading);
		}
	}

	@Override
	public void showUserData(DataService dataService) {
		LOGGER.info("SHOW USER DATA " + dataService);
		// Built once and reused until clearGraphs discards it.
		if (ammUserGraph == null) {
			ammUserGraph = new AmmUsersGraph(dataService);
		}
		graphPanel.clear();
		graphPanel.add(ammUserGraph);

		optionsPanel.clear();
		optionsPanel.add(ammUserGraph.getOptionsWidget());
		currentGraph = ammUserGraph;
		// Draws at once only when a time range other than the first entry is chosen; otherwise the
		// graph waits for onTimeChanged.
		if (!timeSelect.isItemSelected(0)) {
			currentGraph.showData(timeSelect.getStartTime());
		}
	}

	@Override
	public void showMessageGraphs(DataService dataService) {
		LOGGER.info("SHOW USER DATA " + dataService);
		if (msgDataGraph == null) {
			LOGGER.info("Need new msgDataGraph");
			msgDataGraph = new MessageDataGraph(dataService);
		}
		graphPanel.clear();
		graphPanel.add(msgDataGraph);

		optionsPanel.clear();
		optionsPanel.add(msgDataGraph.getOptionsWidget());
		currentGraph = msgDataGraph;
		if (!timeSelect.isItemSelected(0)) {
			currentGraph.showData(timeSelect.getStartTime());
		}

	}

	@Override
	public void showDataLastUpdated(Long lastUpdated) {
		// Zero means no generated data, so the prompt is shown and the selector locked. Otherwise
		// the millisecond value is formatted as the generation time, and the selector is unlocked
		// for admins only.
		if (lastUpdated == 0) {
			updateDataLabel.clear();
			updateDataLabel.add(new HTML(
					"<h4>Historical data must be generated before viewing graphs.<pre>This could take upto several minutes depending on the amount of data.<pre>Please do not restart the server while data generation is in progress.</h4>"));
			chartSelection.setEnabled(false);
		} else {
			updateDataLabel.clear();
			updateDataLabel.add(new HTML("<h4>Performance data was last generated on "
					+ ClientUtils.getLongFormatDateTime(new Date(lastUpdated)) + "</h4>"));
			if (AdminApp.isAdmin()) {
				chartSelection.setEnabled(true);
			}
		}
	}

	@Override
	public void showPerUserReport(DataService dataService) {
		LOGGER.info("SHOW DATA PER USER " + dataService);
		if (ammPerUserGraph == null) {
			ammPerUserGraph = new AmmPerUserGraph(dataService);
		}
		graphPanel.clear();
		graphPanel.add(ammPerUserGraph);

		optionsPanel.clear();
		optionsPanel.add(ammPerUserGraph.getOptionsWidget());
		// No drawing happens here; onChartSelectionChange calls showPerUserData right after.
		currentGraph = ammPerUserGraph;
	}

	@Override
	public void clearGraphs() {
		graphPanel.clear();
		// Both selectors return to their first entry, and the cached graphs are dropped so the
		// next selection builds new ones from the DataService.
		chartSelection.setSelectedIndex(0);
		timeSelect.setSelectedIndex(0);
		optionsPanel.clear();
		ammPerUserGraph = null;
		ammUserGraph = null;
		messageTypeGraph = null;
		msgDataGraph = null;

	}

	@Override
	public void showMessageTypeBreakdownReport(DataService ds) {
		LOGGER.info("SHOW message type distribution " + ds);
		if (messageTypeGraph == null) {
			messageTypeGraph = new MessageTypeDistributionGraph(ds);
		}
		graphPanel.clear();
		graphPanel.add(messageTypeGraph);

		optionsPanel.clear();
		optionsPanel.add(messageTypeGraph.getOptionsWidget());
		// Like the per-user report, it is drawn by onChartSelectionChange through
		// showMessageTypeDistribution.
		currentGraph = messageTypeGraph;

	}

	@Override
	public void refreshStatusView(String status) {
		statusLabel.setText(status);
		// The selectors are enabled only for a SUCCESSFUL status seen by an admin. Any other
		// status, in progress included, locks both.
		if (PerfGenerationStatusEnum.SUCCESSFUL.name().equalsIgnoreCase(status) && AdminApp.isAdmin()) {
			chartSelection.setEnabled(true);
			timeSelect.setEnabled(true);
		} else {
			chartSelection.setEnabled(false);
			timeSelect.setEnabled(false);
		}

	}

}
