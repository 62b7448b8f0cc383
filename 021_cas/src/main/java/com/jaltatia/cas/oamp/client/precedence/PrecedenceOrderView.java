/*
 * Shows the configured directories in a modal GWT dialog, in a table whose provenance priority
 * column can be edited in place, and passes button clicks to a presenter. The presenter is set
 * with setPresenter. Then initView binds the UiBinder template, attaches the table and opens the
 * dialog. updateView must come after initView, because the table field is only filled by the
 * binding. Each inline edit writes the new value into the row's DTO and sets a changed flag, which
 * gates the reset button. Save and cancel hand the dialog to the presenter, and save also hands
 * over the table.
 */
package com.jaltatia.cas.oamp.client.precedence;

import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.client.messages.PrecedenceOrderMessages;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.google.gwt.cell.client.EditTextCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;

import java.util.List;

/**
 * View for the directory provenance precedence order. This class presents a list with existing directories from
 * which is possible to see and edit the precedence.
 * 
 */
public class PrecedenceOrderView extends Composite implements Reflection, PrecedenceOrderDisplay, PrecedenceOrderUiHandler {

	/**
	 * Fixed pixel coordinates for the dialog's top-left corner, passed to setPopupPosition in
	 * initView.
	 */
	private static final int POPUP_LEFT = 300;
	private static final int POPUP_TOP = 170;

	private PrecedenceOrderPresenter presenter;

	/**
	 * These fields are filled by createAndBindUi in initView and are null before that, so no code
	 * that uses them may run first.
	 */
	@UiField protected PushButton cancelButton;
	@UiField protected PushButton saveAttributeButton;
	@UiField protected PushButton resetButton;
	@UiField protected CellTable<LdapSettingsDto> precOrder;

	/**
	 * The single dialog that holds the whole view; it is passed to the presenter on cancel and on
	 * save.
	 */
	private DialogBox dp = new DialogBox();
	private final ListDataProvider<LdapSettingsDto> dataProvider = new ListDataProvider<LdapSettingsDto>();
	/**
	 * Starts as an unshown dialog so that showError's isShowing check always has an object;
	 * showError replaces it with a new dialog each time it displays one.
	 */
	private ErrorDialog errorDialog = new ErrorDialog(GeneralMessages.INSTANCE.serverExceptionConsultLogs());
	/**
	 * Set after the first updateView adds the four columns, so later calls only replace the rows
	 * and add no duplicate columns.
	 */
	private boolean initFlag = false;
	/**
	 * Set to true by the provenance field updater. This class never clears it, so it stays true
	 * until a caller passes false to setProvenanceChanged.
	 */
	private boolean isProvenanceChanged;

	public PrecedenceOrderView() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@UiHandler("resetButton")
	public void resetButton(ClickEvent event) {
		// If nothing was edited since the flag was last cleared, reset does nothing.
		if (isProvenanceChanged()) {
			presenter.resetButtonClicked();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@UiHandler("cancelButton")
	public void cancelButton(ClickEvent event) {
		presenter.cancelButtonClicked(dp);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@UiHandler("saveAttributeButton")
	public void saveButton(ClickEvent event) {
		// The table is passed so the presenter can read rows that already carry the edited
		// provenance values.
		presenter.saveButtonClicked(precOrder, dp);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initView() {
		FlowPanel vp = new FlowPanel();
		// instantiate ui binder for this page
		PrecedenceOrderViewUiBinder uiBinder = GWT.create(PrecedenceOrderViewUiBinder.class);
		// Binding fills the @UiField members and wires the @UiHandler methods, so precOrder must
		// not be used before this line.
		vp.add(uiBinder.createAndBindUi(this));

		dataProvider.addDataDisplay(precOrder);

		precOrder.setWidth("100%", true);
		dp.setAnimationEnabled(true);
		dp.setGlassEnabled(true);
		dp.setPopupPosition(POPUP_LEFT, POPUP_TOP);
		// The glass covers the page behind the dialog while it is shown at the fixed position.
		dp.show();
		dp.setWidget(vp);
		dp.setText(PrecedenceOrderMessages.INSTANCE.precedenceOrderMainHeader());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPresenter(final PrecedenceOrderPresenter pres) {
		this.presenter = pres;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showError(final String message) {
		// show errorDialog
		if (!errorDialog.isShowing()) {
			// A null message falls back to the generic server-exception text. While an error
			// dialog is visible, later errors are dropped rather than stacked.
			String resp = (message == null) ? GeneralMessages.INSTANCE.serverExceptionConsultLogs() : message;
			// create new error dialog
			errorDialog = new ErrorDialog(resp);
			errorDialog.center();
		}
	}

	/**
	 * This method initializes the columns and data display
	 * 
	 * @param ldapProp - properties to load
	 */
	@Override
	public void updateView(List<LdapSettingsDto> ldapProp) {
		initColumns(ldapProp);
	}

	/**
	 * This method initializes columns and add them to the table
	 * 
	 * @param ldapSettings - settings to display
	 */
	private void initColumns(List<LdapSettingsDto> ldapSettings) {
		// New column objects are built on every call, but only the first call's set is added to
		// the table; the sets from later calls are discarded.
		TextColumn<LdapSettingsDto> serverAddress = new TextColumn<LdapSettingsDto>() {

			@Override
			public String getValue(LdapSettingsDto params) {
				return params.getAddress();
			}
		};

		Column<LdapSettingsDto, String> serverType = new Column<LdapSettingsDto, String>(new TextCell()) {
			@Override
			public String getValue(LdapSettingsDto params) {
				return params.getSelectedDirName();
			}
		};

		Column<LdapSettingsDto, String> baseContextDN = new Column<LdapSettingsDto, String>(new TextCell()) {
			@Override
			public String getValue(LdapSettingsDto params) {
				return params.getBaseCtxDN();
			}
		};

		// EditTextCell lets the user edit the text in place; the field updater below runs when an
		// edit is committed.
		Column<LdapSettingsDto, String> provenance = new Column<LdapSettingsDto, String>(new EditTextCell()) {
			@Override
			public String getValue(LdapSettingsDto object) {
				return object.getSelectedDirProvenance();
			}
		};
		provenance.setFieldUpdater(new FieldUpdater<LdapSettingsDto, String>() {
			@Override
			public void update(int index, LdapSettingsDto object, String value) {
				// Called when the user changes the value.
				// Set value to be changed to updated value

				setProvenanceChanged(true);

				// The string is stored into the row's DTO exactly as entered; nothing here checks
				// that it is a number or that it is unique.
				object.setSelectedDirProvenance(value);
				// to manually change the column values when row is changing
				precOrder.redraw();
				// Redraw followed by flush renders the changed row at once instead of waiting for
				// the next deferred update.
				precOrder.flush();
			}
		});

		// Add the columns.
		if (!initFlag) {
			precOrder.setTableLayoutFixed(false);
			precOrder.addColumn(serverAddress, "Server Address");
			precOrder.addColumn(serverType, "Directory Type");
			precOrder.addColumn(baseContextDN, "Base Context DN");
			precOrder.addColumn(provenance, "Provenance Priority");
			initFlag = true;
		}
		// Set data
		precOrder.setRowCount(ldapSettings.size(), true);
		precOrder.setRowData(0, ldapSettings);

	}

	@Override
	public boolean isProvenanceChanged() {
		return this.isProvenanceChanged;
	}

	@Override
	public void setProvenanceChanged(boolean isProvenanceChanged) {
		this.isProvenanceChanged = isProvenanceChanged;

	}

	@Override
	public void reportInvalidServerValues(String errorMsg) {
		// show errorDialog
			ErrorDialog reportError = new ErrorDialog(GeneralMessages.INSTANCE.errFailedToSave(), errorMsg);
			// Unlike showError, this opens a new dialog on every call, so several can be on screen
			// at the same time.
			reportError.center();
	}

	@UiTemplate("PrecedenceOrderView.ui.xml")
	interface PrecedenceOrderViewUiBinder extends UiBinder<Widget, PrecedenceOrderView> {
	}

}
