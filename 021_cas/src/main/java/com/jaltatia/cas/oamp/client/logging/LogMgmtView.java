/*
 * Admin page for logging, built in GWT: it sets the log level of each log bundle, schedules
 * temporary level changes, sets how long logs are kept, and collects and downloads logs from each
 * node. Widgets marked as provided are built in code before the UiBinder template is bound, and
 * the tables and the node list are wired up after it. User actions go to a LogMgmtPresenter set
 * through setPresenter, and the presenter pushes data back through the setters. The static
 * collectStatus string carries the last collection result to the Download buttons, which decide
 * from it whether they are enabled and which file they point at.
 */
package com.jaltatia.cas.oamp.client.logging;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.entry.NumberEntryTextBox;
import com.jaltatia.cas.ac.client.components.view.TimeSelectWidget;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.LoggerConstants.BundleName;
import com.jaltatia.cas.common.LoggerConstants.LogLevel;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.oamp.client.messages.LogMgmtMessages;
import com.jaltatia.cas.oamp.common.dto.LogRetentionSettings;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.cell.client.ButtonCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.SelectionCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Displays log level settings.
 */
public class LogMgmtView extends Composite implements LogMgmtDisplay, Reflection {
	
    private static final Logger LOGGER = Logger.getLogger(LogMgmtView.class.getName());
     
	/**
	 * One width for all three node-list columns: address, collect and download.
	 */
	private static final double ADDRESS_COL_WIDTH = 25; // Width of address column in ems.
	/**
	 * The duration value list holds the numbers 1 to REPEAT_VALUE_MAX, so a list index i stands
	 * for the value i + 1.
	 */
	private static final int REPEAT_VALUE_MAX = 120; // Maximum duration value to specify.
	
	private LogMgmtPresenter presenter;

	@UiField(provided = true) protected ListBox logLevelList;
	@UiField(provided = true) protected ListBox logAppenderList;
	@UiField protected PushButton saveButton;
	@UiField protected PushButton cancelButton;
	
	@UiField(provided = true) protected CaptionPanel border;
	
	@UiField protected CellTable<NodeStatusDto> nodeList;
	@UiField protected NumberEntryTextBox numOfLogsTextBox;
	@UiField protected PushButton clearLockButton;
	
	@UiField protected CheckBox useLogRetention;
	@UiField protected TextBox logRetentionRange;
	@UiField protected CaptionPanel logRetentionRangePanel;
	
	@UiField protected CellTable<LoggerInfo> scheduleLogLevelsTable;
	@UiField protected PushButton scheduleButton;
	@UiField protected PushButton cancelScheduleUIButton;
	@UiField protected PushButton cancelScheduleButton;

	@UiField(provided = true) protected ListBox durationValue;	
	@UiField(provided = true) protected ListBox durationUnit;
	@UiField(provided = true) protected TimeSelectWidget specifiedStartTime;
	
	@UiField protected RadioButton currentStartTime;
	@UiField protected RadioButton scheduleStartTime;
	@UiField protected RadioButton indefiniteDuration;
	@UiField protected RadioButton definiteDuration;
	
	@UiField protected Label logDurationLabel;
	@UiField protected HTMLPanel scheduleSettingsPanel;
	@UiField protected Label scheduleStartTimeLabel;
	@UiField protected Label logScheduleNote;
	
	@UiField protected FormPanel form;

	private static final String APPLICATION_NAME = MainAppController.getApplicationName();
	
	/**
	 * Maps positions in logAppenderList to bundle names, because the set of entries depends on the
	 * application.
	 */
	private final LogNameIndexMapper logNameIndexMapper = new LogNameIndexMapper();

    protected final ListDataProvider<NodeStatusDto> dataProvider = new ListDataProvider<>();
    /**
     * Static, so every instance shares it and the static ButtonCellColumn renderer can read it;
     * logsCollected sets it and the Download column parses it.
     */
    private static String collectStatus;
    
	/**
	 * Indexed by durationUnit's selected index, so the unit list must be filled in the same order
	 * as the DurationUnit constants.
	 */
	private DurationUnit[] durationUnitsArr = DurationUnit.values();

	/**
	 * Holds copies of the bundles made by setScheduleLogLevelsTableData; the planned-level
	 * selector edits these copies in place.
	 */
	private ListDataProvider<LoggerInfo> scheduleLogLevelsProvider = new ListDataProvider<>();
	
	@Override
	public void initView() {
		// The provided fields (border, the list boxes, the time widget) must exist before
		// createAndBindUi, so they are built first. The two table setups run after binding because
		// they use fields the template creates.
		border = new CaptionPanel(LogMgmtMessages.INSTANCE.logPageHeader());

		initLoggingLevel();
		initLogLevelScheduler();

		LogMgmtUiBinder uiBinder = GWT.create(LogMgmtUiBinder.class);
    	initWidget(uiBinder.createAndBindUi(this));

		initScheduleLogLevelsTable();
		initLogCollector();

		if (Applications.AADS.equals(Applications.getByLongName(APPLICATION_NAME))) {
			logRetentionRangePanel.setVisible(false );
		}

		// Non-admins get every widget inside border disabled; auditors then get the log count box
		// and the bundle selector back, so they can still pick a bundle and collect logs.
		if (!MainAppController.isAdmin()) {
			ClientUtils.disableWidgets(border.iterator());
		}

		if (MainAppController.isAuditor()) {
			// Auditors may still use these controls.
			numOfLogsTextBox.setEnabled(true);
			logAppenderList.setEnabled(true);
		}
	}
	
	@Override
	public void setPresenter(LogMgmtPresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Fills the bundle list and records each position in logNameIndexMapper. For CSA the positions
	 * are 0 APPLICATION, 1 CAS, 2 SYSTEM, 3 ALL; for other applications they are 0 APPLICATION, 1
	 * SYSTEM, 2 ALL.
	 */
	private void initLoggingLevel() {

		int logNameIndex = 0;
		// Set up loggers box.
		logAppenderList = new ListBox();
		logAppenderList.addItem(APPLICATION_NAME + " Logs", BundleName.APPLICATION.toString());
		logNameIndexMapper.add(logNameIndex, LoggerConstants.BundleName.APPLICATION);
		
		if (Applications.CSA.equals(Applications.getByLongName(APPLICATION_NAME))) {
			logAppenderList.addItem("Client Application Service Logs", BundleName.CAS.toString());
			++logNameIndex;
			logNameIndexMapper.add(logNameIndex, LoggerConstants.BundleName.CAS);
		}
		
		logAppenderList.addItem("System Logs", BundleName.SYSTEM.toString());
		++logNameIndex;
		logNameIndexMapper.add(logNameIndex, LoggerConstants.BundleName.SYSTEM);
		++logNameIndex;
		logAppenderList.addItem("All Logs", BundleName.ALL.toString());
		logNameIndexMapper.add(logNameIndex, LoggerConstants.BundleName.ALL);
	
		// Placeholder level entries that mark WARN as recommended; setLogDisplay rebuilds them
		// with the recommendation taken from the real default level.
		logLevelList = new ListBox();
		logLevelList.addItem(LogMgmtMessages.INSTANCE.errorLevel(""));
		logLevelList.addItem(LogMgmtMessages.INSTANCE.warnLevel(RECOMMENDED));
		logLevelList.addItem(LogMgmtMessages.INSTANCE.infoLevel(""));
		logLevelList.addItem(LogMgmtMessages.INSTANCE.fineLevel(""));
		logLevelList.addItem(LogMgmtMessages.INSTANCE.traceLevel(""));
		logLevelList.setWidth("415PX");
		logAppenderList.setWidth("415PX");
	}
	
	/**
	 * Declared below its first use but still set before any instance exists, since it is a static
	 * constant.
	 */
	private static final String RECOMMENDED = " (Recommended)";


	private void initLogLevelScheduler() {

		logScheduleNote = new Label();
		specifiedStartTime = new TimeSelectWidget();
		specifiedStartTime.setWidth("250PX");

		durationValue = new ListBox(); 
		durationUnit = new ListBox();  

		// Adds the items "1" to "120"; getDurationIntervalMinutes parses the selected item's value
		// back into a number.
		for (int i = 1; i <= REPEAT_VALUE_MAX; ++i) {
			durationValue.addItem(String.valueOf(i));
		}
		
		// The unit labels start in the singular for the initial value 1; updateUnitValues rewrites
		// them whenever the value changes.
		durationUnit.addItem(LogMgmtMessages.INSTANCE.minutes(1));
		durationUnit.addItem(LogMgmtMessages.INSTANCE.hours(1));
		durationUnit.addItem(LogMgmtMessages.INSTANCE.days(1));
		durationUnit.addItem(LogMgmtMessages.INSTANCE.weeks(1));

		durationUnit.setWidth("100PX");
		durationValue.setWidth("50PX");
	}

	private void initScheduleLogLevelsTable() {
		// Shows a readable name for known bundles; APPLICATION shows a short name under CSA and
		// the application name otherwise, and any other bundle shows its raw log name.
		TextColumn<LoggerInfo> columnBundleName  = new TextColumn<LoggerInfo>() {
			@Override
			public String getValue(LoggerInfo li) {

				if (li.getLogName().equalsIgnoreCase(LoggerConstants.BundleName.APPLICATION.toString())) {
					return (Applications.CSA.equals(Applications.getByLongName(APPLICATION_NAME))) ? 
							LogMgmtMessages.INSTANCE.AAWGShortLogName() : APPLICATION_NAME; 
				} else if (li.getLogName().equalsIgnoreCase(LoggerConstants.BundleName.CAS.toString())) {
					return LogMgmtMessages.INSTANCE.CASLogName();
				} else if (li.getLogName().equalsIgnoreCase (LoggerConstants.BundleName.SYSTEM.toString())) {
					return LogMgmtMessages.INSTANCE.SystemLogName();
				}
				
				return li.getLogName();
			}
		};
		
		scheduleLogLevelsTable.addColumn(columnBundleName, LogMgmtMessages.INSTANCE.logBundleHdr());
		
		// Planned level
		List<String> logLevels = Arrays.asList("FINEST", java.util.logging.Level.FINE.toString(), 
				LoggerConstants.LogLevel.INFO.name(), LoggerConstants.LogLevel.WARN.name(), 
				LoggerConstants.LogLevel.ERROR.name());

		SelectionCell plannedLogLevelCell = new SelectionCell(logLevels);
		Column<LoggerInfo, String> columnPlannedLevel = new Column<LoggerInfo, String>(plannedLogLevelCell) {
			@Override
			public String getValue(LoggerInfo li) {
				return li.getPlannedLogLevel() == null ? "" : ( 
						li.getPlannedLogLevel() == LoggerConstants.LogLevel.TRACE ? Level.FINEST.getName() 
								: li.getPlannedLogLevel().name());
			}
		};
		 
		scheduleLogLevelsTable.addColumn(columnPlannedLevel, LogMgmtMessages.INSTANCE.plannedLevelHdr());
		
		columnPlannedLevel.setFieldUpdater(new FieldUpdater<LoggerInfo, String>() {
			@Override
			public void update(int index, LoggerInfo li, String value) {
				// Writes the choice straight into the row's LoggerInfo copy; FINEST maps back to
				// TRACE and every other name goes through LogLevel.fromString.
				li.setPlannedLogLevel(value.equals(Level.FINEST.getName()) ? LogLevel.TRACE : LogLevel.fromString(value));
			}
		});

		// Original log level.
		TextColumn<LoggerInfo> columnOriginalLevel = new TextColumn<LoggerInfo>() {
			@Override
			public String getValue(LoggerInfo li) {
				return li.getOriginalLogLevel() == null ? "" : ( li.getOriginalLogLevel() == LoggerConstants.LogLevel.TRACE ? Level.FINEST.getName() 
						: li.getOriginalLogLevel().name());
			}
		};
		
		scheduleLogLevelsTable.addColumn(columnOriginalLevel, LogMgmtMessages.INSTANCE.originalLevelHdr());

		// Keyboard selection is turned off so row focus does not interfere with the dropdown
		// cells.
		scheduleLogLevelsTable.setSkipRowHoverStyleUpdate(true);
		scheduleLogLevelsTable.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

		scheduleLogLevelsProvider.addDataDisplay(scheduleLogLevelsTable);
	}
	
	/**
	 * Builds the node list with three columns (address, Collect, Download); ButtonCellColumn
	 * treats column index 2 as the Download column.
	 */
	private void initLogCollector() {
		// Tooltip for the number of logs.    	
		numOfLogsTextBox.setTitle(
				LogMgmtMessages.INSTANCE.numOfLogsTextBoxToolTip(Applications.getByLongName(APPLICATION_NAME).toString()));
		
	    dataProvider.addDataDisplay(nodeList);
	    
	    // Add a text column to show the address.
	    AddressColumn address = new AddressColumn();
	    nodeList.addColumn(address, LogMgmtMessages.INSTANCE.nodeAddress());
	    nodeList.setColumnWidth(address, ADDRESS_COL_WIDTH, Style.Unit.EM);

	    // Add a button column to collect logs.
	    ButtonCellColumn collectLogs = new ButtonCellColumn(LogMgmtMessages.INSTANCE.collect());
	    collectLogs.setFieldUpdater(new FieldUpdater<NodeStatusDto, String>() {
	      @Override public void update(int index, NodeStatusDto object, String value) {
	    	  // Passes the trimmed log count as text; this view does no number check on it.
	    	  presenter.collectLogsButtonClicked(object.getAddress(), getNumOfLogs());
	      }
	    });
	    nodeList.addColumn(collectLogs, "");
	    nodeList.setColumnWidth(collectLogs, ADDRESS_COL_WIDTH, Style.Unit.EM);

	    // Add a button column to download logs.
	    ButtonCellColumn downLoad = new ButtonCellColumn(LogMgmtMessages.INSTANCE.download());
	    downLoad.setFieldUpdater(new FieldUpdater<NodeStatusDto, String>() {
	      @Override public void update(int index, NodeStatusDto object, String value) {
	    	  // Takes the file name from the last '/' onward, keeping the slash. For example, a
	    	  // status ending in "x/logs.zip" gives "/logs.zip"; with no status or no slash the
	    	  // name is "unknown".
	    	  int idx = collectStatus == null ? -1 : collectStatus.lastIndexOf('/');
	    	  String logFile = idx == -1 ? "unknown" : collectStatus.substring(idx);
	    	  // AADS sends the download through a GET form posted to the module's "anonymize"
	    	  // endpoint, with the file name as a hidden "logfile" field, and the presenter shows
	    	  // a dialog around that form. Other applications ask the presenter to download
	    	  // directly.
	    	  if (Applications.AADS.equals(Applications.getByLongName(APPLICATION_NAME))) {
	            form.setEncoding(FormPanel.ENCODING_URLENCODED);
	            form.setMethod(FormPanel.METHOD_GET);

	            // Create a panel for the widgets
	            FlowPanel fields = new FlowPanel();
	            fields.add(new Hidden("logfile", logFile));

	            // Add the panel to the form
	            form.setWidget(fields);

	            // Set the form target
	            form.setAction(GWT.getModuleBaseURL() + "anonymize");
	            presenter.showAnonymizationDialog(logFile, form);
	    	  } else {
	            presenter.downloadLogsButtonClicked(logFile);
	    	  }
	      }
	    });
	    nodeList.addColumn(downLoad, "");
	    nodeList.setColumnWidth(downLoad, ADDRESS_COL_WIDTH, Style.Unit.EM);
	    
	    clearLockButton.setTitle(LogMgmtMessages.INSTANCE.clearCollectLogsLockToolTip());
	}

	@UiHandler("saveButton")
	public void onSaveButtonClick(ClickEvent event) {
		// Each click handler forwards only once a presenter is set, so clicks before setPresenter
		// do nothing.
		if (presenter != null) { presenter.saveButtonClicked(event); }
	}
	
	@UiHandler("cancelButton")
	public void onCancelButtonClick(ClickEvent event) {
		if (presenter != null) { presenter.cancelButtonClicked(event); }
	}

	@UiHandler("resetToDefaultButton")
	public void onResetToDefaultButtonClick(ClickEvent event) {
		if( presenter != null ) { presenter.onResetToDefaultButtonClicked(); }
	}
	
	@UiHandler("scheduleButton")
	public void scheduleButtonClicked(ClickEvent event) {
		if( presenter != null ) { presenter.onScheduleButtonClicked(); }
	}

	@UiHandler("cancelScheduleUIButton")
	public void cancelScheduleUIButton(ClickEvent event) {
		if( presenter != null ) { presenter.onCancelScheduleUIButtonClicked(); }
	}
	
	@UiHandler("cancelScheduleButton")
	public void cancelScheduleButton(ClickEvent event) {
		if( presenter != null ) { presenter.onCancelScheduleButtonClicked(); }
	}

	@Override
	public void setScheduleLogLevelsTableData(List<LoggerInfo> items) {
		LOGGER.info("setScheduleLogLevelsTableData");
		List<LoggerInfo> copyItems = new ArrayList<>();
		
		for (LoggerInfo li : items) {
			LOGGER.info(li.toString());

			// If planned and original log levels not set -- use current log levels. 
			if (li.getPlannedLogLevel() == null) {
				li.setPlannedLogLevel(li.getLogLevel());
			}
			if (li.getOriginalLogLevel() == null) {
				li.setOriginalLogLevel(li.getLogLevel());
			}
			LoggerInfo copyLi = new LoggerInfo();
			copyLi.setLogName(li.getLogName());
			copyLi.setLogLevel(li.getLogLevel());
			copyLi.setPlannedLogLevel(li.getPlannedLogLevel());
			copyLi.setOriginalLogLevel(li.getOriginalLogLevel());
			copyItems.add(copyLi);
		}
		
		// Replaces the provider's contents in place instead of swapping the list, so the table
		// binding stays valid; refresh then redraws the rows.
		List<LoggerInfo> list = scheduleLogLevelsProvider.getList();
		list.clear();
		list.addAll(copyItems);
		scheduleLogLevelsProvider.refresh();
	}
	
	@UiHandler("saveRetentionButton")
	public void onSaveRetentionButtonClick(ClickEvent event) {
		if (presenter != null) { presenter.saveRetentionButtonClicked(event); }
	}
	
	@UiHandler("cancelRetentionButton")
	public void onCancelRetentionButtonClick(ClickEvent event) {
		if (presenter != null) { presenter.cancelRetentionButtonClicked(event); }
	}

	@UiHandler("clearLockButton")
	public void onClearLockButtonClick(ClickEvent event) {
		if (presenter != null) { presenter.clearLockButtonClicked(event); }
	}

	@Override
	public LogLevel getDisplayedLogLevel() {
		// Uses the list position as the LogLevel ordinal, so the five level entries must stay in
		// the order of the LogLevel constants (ERROR, WARN, INFO, FINE, TRACE).
		return LoggerConstants.LogLevel.values()[logLevelList.getSelectedIndex()];
	}
	
	@Override
	public void setLogDisplay(BundleName name, LogLevel level, LogLevel defaultLogLevel) {
		logLevelList.clear();
		logLevelList.addItem(LogMgmtMessages.INSTANCE.errorLevel(
				(LoggerConstants.LogLevel.ERROR.equals(defaultLogLevel) ? RECOMMENDED : "")));
		logLevelList.addItem(LogMgmtMessages.INSTANCE.warnLevel(
				(LoggerConstants.LogLevel.WARN.equals(defaultLogLevel) ? RECOMMENDED : "")));
		logLevelList.addItem(LogMgmtMessages.INSTANCE.infoLevel(
				(LoggerConstants.LogLevel.INFO.equals(defaultLogLevel) ? RECOMMENDED : "")));
		logLevelList.addItem(LogMgmtMessages.INSTANCE.fineLevel(
				(LoggerConstants.LogLevel.FINE.equals(defaultLogLevel) ? RECOMMENDED : "")));
		logLevelList.addItem(LogMgmtMessages.INSTANCE.traceLevel(
				(LoggerConstants.LogLevel.TRACE.equals(defaultLogLevel) ? RECOMMENDED : "")));

		logAppenderList.setItemSelected(logNameIndexMapper.getLogNameIndex(name), true);

		logLevelList.setItemSelected(level.ordinal(), true);
	}

	@Override
	public BundleName getLogName() {
		return logNameIndexMapper.getBundleName(logAppenderList.getSelectedIndex());
	}

	@UiHandler("logAppenderList")
	public void onChange(ChangeEvent event) {
		presenter.logSelectionChanged(getLogName());
		
		if (getLogName() == BundleName.APPLICATION) {
			Applications app = Applications.getByLongName(APPLICATION_NAME);
			
			switch (app) {

				case AADS:	logAppenderList.setTitle("Log level for AADS logs");
							break;

				case AMM:	logAppenderList.setTitle("Log level for AMM and AADS logs");
							break;

				case CSA:	logAppenderList.setTitle("Log level for CSA logs");
							break;

				default:	logAppenderList.setTitle("Log level for Application and OAMP logs");
							break;
			}
		} else if (getLogName() == BundleName.CAS) {
			logAppenderList.setTitle("Log level for CAS logger (OAMP, CORS, Notification, SIP)");
		} else if (getLogName() == BundleName.SYSTEM) {
			logAppenderList.setTitle("Log level for system logger and third party loggers (JBoss, Nginx, Cassandra)");
		} else {
			logAppenderList.setTitle("All loggers");
		}
	}
	
	public String getNumOfLogs() {
		return numOfLogsTextBox.getText().trim();
	}

	public void setNumOfLogs(String numOfLogs) {
		numOfLogsTextBox.setText(numOfLogs);
	}

	@Override
	public void setNodes(List<NodeStatusDto> model) {
	    dataProvider.getList().clear();
	    for (NodeStatusDto node: model) {
		    dataProvider.getList().add(node);
	    }
	}
	
	@Override
	public void logsCollected(String result) {
		collectStatus = result;
	    dataProvider.refresh();
	}

	private static class AddressColumn extends TextColumn<NodeStatusDto>  {
	    @Override
	    public String getValue(NodeStatusDto data) {
	      return data.getAddress();
	    }
	  }

	  /**
	   * A button column whose label does not change; rendering is overridden so the Download
	   * buttons can be disabled.
	   */
	  private static class ButtonCellColumn extends Column<NodeStatusDto, String> {
	    private final String label;

	    public ButtonCellColumn(String label) {
	      super(new ButtonCell() {
	        @Override
	        public void render(Context context, SafeHtml data, SafeHtmlBuilder sb) {	
	        	
	          // The download column stays disabled until logs were collected for this node.
	          String disabledString = (context.getColumn() == 2) && 
	        		(collectStatus == null || !collectStatus.contains(("," + ((NodeStatusDto) context.getKey()).getAddress() + ",")))  ?
	       					" disabled=\"disabled\"" : "";
        				
	          // tabindex -1 keeps these table buttons out of keyboard tab order.
	          sb.appendHtmlConstant("<button type=\"button\" tabindex=\"-1\"" + disabledString + ">");
	          // The button always shows the label.
	          if (data != null) {
	        	  sb.append(data);
	          }
	          sb.appendHtmlConstant("</button>");
	        }
	      });
	      this.label = label;
	    }

	    @Override
	    public String getValue(NodeStatusDto data) {
	      return label;
	    }
	  }

	@UiHandler("useLogRetention")
	public void onUseAADSForAuthChanged(ValueChangeEvent<Boolean> event) {
	    setUseLogRetention(event.getValue());
	}

	public void setUseLogRetention(boolean useLogRetention) {
		this.useLogRetention.setValue(useLogRetention);
		// The range box can be edited only while retention is on, and never by auditors.
		logRetentionRange.setEnabled(useLogRetention && !MainAppController.isAuditor());
	}
	
	@Override
	public void setSpecifiedStartTime(long date) {
		// Zero or a negative time means "start now": the picker shows the current time, is
		// disabled, and the "current" radio is checked. A positive time is shown, and the
		// "current" radio is cleared.
		if (date <= 0) {
			specifiedStartTime.setValue(System.currentTimeMillis());
			specifiedStartTime.setEnabled(false);
			currentStartTime.setValue(true);
		} else {
			currentStartTime.setValue(false);
			specifiedStartTime.setValue(date);
		}
	}

	@Override
	public Long getSpecifiedStartTime() {
		return specifiedStartTime.getDateMs();
	}
	
	public void updateUnitValues() {
		// The selected value is index + 1; it is passed to every unit message so the labels agree
		// with it, e.g. index 2 gives value 3 and labels like "3 hours".
		int currentUnit = durationValue.getSelectedIndex() + 1;
		durationUnit.setItemText(DurationUnit.MINUTES.ordinal(), LogMgmtMessages.INSTANCE.minutes(currentUnit));
		durationUnit.setItemText(DurationUnit.HOURS.ordinal(), LogMgmtMessages.INSTANCE.hours(currentUnit));
		durationUnit.setItemText(DurationUnit.DAYS.ordinal(), LogMgmtMessages.INSTANCE.days(currentUnit));
		durationUnit.setItemText(DurationUnit.WEEKS.ordinal(), LogMgmtMessages.INSTANCE.weeks(currentUnit));
	}

	@UiHandler("durationValue")
	@Override 
	public void onDurationValueChange(ChangeEvent event) {
		updateUnitValues();
	}

	@Override
	public void setDurationIntervalMinutes(int totalMinutes) {
		if (totalMinutes != 0) {
			definiteDuration.setValue(true);
			indefiniteDuration.setValue(false);
			durationValue.setEnabled(true);
			durationUnit.setEnabled(true);
			
			DurationUnit unit = DurationUnit.MINUTES;
			int value = totalMinutes;
			
			if (totalMinutes % (60 * 24 * 7) == 0) {
				unit = DurationUnit.WEEKS;
				value = totalMinutes / (60 * 24 * 7);
			} else if (totalMinutes % (60 * 24) == 0) {
				unit = DurationUnit.DAYS;
				value = totalMinutes / (60 * 24);
			} else if (totalMinutes % 60 == 0) {
				unit = DurationUnit.HOURS;
				value = totalMinutes / (60);
			}
			
			durationValue.setItemSelected(value - 1, true);
			durationUnit.setSelectedIndex(unit.ordinal());

		} else {
			definiteDuration.setValue(false);
			indefiniteDuration.setValue(true);
			durationValue.setEnabled(false);
			durationUnit.setEnabled(false);
		}
	}

	@Override
	public int getDurationIntervalMinutes() {
		// Reads the selected number and scales it by the unit to minutes. For example, 3 with DAYS
		// gives 3 * 1440 = 4320; MINUTES leaves the value unchanged.
		int value = Integer.parseInt(durationValue.getValue(durationValue.getSelectedIndex()));

		if (durationUnitsArr[durationUnit.getSelectedIndex()] == DurationUnit.HOURS) {
			value *= 60;
		} else if (durationUnitsArr[durationUnit.getSelectedIndex()] == DurationUnit.DAYS) {
			value *= (60 * 24);
		} else if (durationUnitsArr[durationUnit.getSelectedIndex()] == DurationUnit.WEEKS) {
			value *= (60 * 24 * 7);
		}

		return value;
	}
	
	@Override
	public List<LoggerInfo> getScheduledLogBundles() {
		// A new list, though it holds the same LoggerInfo copies the table edits.
		return new ArrayList<>(scheduleLogLevelsProvider.getList());
	}
	
	@Override
	public LogRetentionSettings getLogRetention() {
		// Returns null instead of throwing when the range text is not an integer.
		try {
			return new LogRetentionSettings(useLogRetention.getValue(), 
					Integer.parseInt(logRetentionRange.getValue()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	public void setLogRetentionRange(int logRetentionRange) {
		this.logRetentionRange.setValue(String.valueOf(logRetentionRange));
	}

	@Override
	public boolean isValidRetention() {
		try {
			int value = Integer.parseInt(logRetentionRange.getValue());
			// The range is parsed the same way as in getLogRetention, and the value must fall
			// between 1 and 365 as ClientUtils.isInRange judges it.
			return ClientUtils.isInRange(value, 1, 365);
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	@Override
	public void setLogRetention(LogRetentionSettings settings) {
		setUseLogRetention(settings.isEnabled());
		setLogRetentionRange(settings.getRetentionPeriod());
	}

	@UiTemplate("LogMgmtView.ui.xml")
	interface LogMgmtUiBinder extends UiBinder<Widget, LogMgmtView> {}

	@Override
	public void setLogScheduleSettings(LogScheduleSettings scheduleSettings) {
		setScheduleLogLevelsTableData(scheduleSettings.getLogBundles());
		
		if (scheduleSettings.getStartTime() == 0 && scheduleSettings.getEndTime() == 0) {
			
			// Here the times are both zero, so setLogScheduleTime ends up choosing an indefinite
			// duration and the "current time" start. resetDurationSettings must run after it so
			// the value and unit selectors go back to 1 minute.
			setSchedulerInterfaceActive(true);
			
			setLogScheduleTime(scheduleSettings);
			
			resetDurationSettings();
		
		} else {
			setSchedulerInterfaceActive(false);
			
			// Delay table deactivation after all table rows have been added to DOM tree.
			Timer setInactiveTimer = new Timer() {
				@Override public void run(){
					setSchedulerTableSelectorsActive(false);
				}
			};
			// The 200 ms delay runs after the refresh has put the select elements into the DOM, so
			// the disabling can find them.
			setInactiveTimer.schedule(200);
		}
	}

	private void resetDurationSettings() {
		durationValue.setSelectedIndex(0);
		updateUnitValues();
		durationUnit.setSelectedIndex(0);
	}

	private void setLogScheduleTime(LogScheduleSettings scheduleSettings) {
		// The span in milliseconds is turned into whole minutes. For example, a one-hour span of
		// 3,600,000 ms becomes 60 minutes, which shows as 1 hour.
		setDurationIntervalMinutes((int)((scheduleSettings.getEndTime() - scheduleSettings.getStartTime()) / ( 60 * 1000 )));

		setSpecifiedStartTime(scheduleSettings.getStartTime());
	}

	@Override
	public boolean isValidScheduleDate(long timeDifference) {
		LOGGER.info("specified time: " + specifiedStartTime.getDateMs() + ", current server time: " + (System.currentTimeMillis() - timeDifference));
		return specifiedStartTime.getDateMs() >= System.currentTimeMillis() - timeDifference;
	}

	/**
	 * Shows or hides every schedule input. The three schedule buttons are switched through their
	 * parent element's display: Schedule and the UI cancel show only when active, and the schedule
	 * cancel only when inactive.
	 */
	private void setSchedulerInterfaceActive(boolean b) {
		scheduleSettingsPanel.setVisible(b);
		
		scheduleStartTimeLabel.setVisible(b);
		logDurationLabel.setVisible(b);
		specifiedStartTime.setVisible(b);
		
		durationUnit.setVisible(b);
		durationValue.setVisible(b);
		indefiniteDuration.setVisible(b);
		definiteDuration.setVisible(b);
	
		currentStartTime.setVisible(b);
		scheduleStartTime.setVisible(b);
		
		if (b) {
			scheduleButton.getElement().getParentElement().getStyle().clearDisplay();
			cancelScheduleUIButton.getElement().getParentElement().getStyle().clearDisplay();
			cancelScheduleButton.getElement().getParentElement().getStyle().setDisplay(Style.Display.NONE);

		} else {
			scheduleButton.getElement().getParentElement().getStyle().setDisplay(Style.Display.NONE);
			cancelScheduleUIButton.getElement().getParentElement().getStyle().setDisplay(Style.Display.NONE);
			cancelScheduleButton.getElement().getParentElement().getStyle().clearDisplay();
		}
		
		if (b) {
			setSchedulerTableSelectorsActive(true);
		 }
	}

	private void setSchedulerTableSelectorsActive(boolean b) {
		// Finds the select elements the SelectionCell has drawn in the table DOM, so only rows
		// already rendered are affected.
		NodeList<com.google.gwt.dom.client.Element> selects = scheduleLogLevelsTable.getElement().getElementsByTagName("select");
		
		for (int i = 0; i < selects.getLength(); ++i) {
			
			if (!b) {
				selects.getItem(i).setAttribute("disabled", "disabled");
			} else {
				selects.getItem(i).removeAttribute("disabled");
			}
		}
	}

	@Override
	public boolean isLogSchedulingStartTimeSet() {
		// Start-time and duration modes are read from the radio buttons, not from the pickers'
		// enabled state.
		return scheduleStartTime.getValue();
	}

	@Override
	public boolean isLogDurationSet() {
		return definiteDuration.getValue();
	}
	
	@UiHandler("definiteDuration")
	public void onDefiniteDurationClick(ClickEvent changeEvent) {
		durationUnit.setEnabled(true);
		durationValue.setEnabled(true);
	}
	
	@UiHandler("indefiniteDuration")
	public void onInDefiniteDurationClick(ClickEvent changeEvent) {
		durationUnit.setEnabled(false);
		durationValue.setEnabled(false);
	}
	
	@UiHandler("scheduleStartTime")
	public void onScheduleStartClick(ClickEvent changeEvent) {
		specifiedStartTime.setEnabled(true);
	}
	
	@UiHandler("currentStartTime")
	public void onCurrentStartClick(ClickEvent changeEvent) {
		specifiedStartTime.setEnabled(false);
	}

	@Override
	public void setScheduleNote(String scheduleNoteString) {
		logScheduleNote.setText(scheduleNoteString);
	}
}
