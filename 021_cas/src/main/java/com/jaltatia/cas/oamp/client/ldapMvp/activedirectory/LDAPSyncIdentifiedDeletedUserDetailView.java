/*
 * Shows a pop-up dialog listing LDAP users identified as deleted, in a table that can be sorted by
 * first name, last name or email, paged, and filtered through a search box. The list given to the
 * constructor fills a ListDataProvider, and the server name is stored by
 * setDeletedWarnUserLdapServerName. initView later binds the UiBinder template, opens the dialog,
 * copies that name into its label and attaches the table to the provider. Searches go to the
 * presenter, and its result replaces the provider's contents through updateInfoOnUI. initView
 * relies on the list passed to the second constructor, and search and close events need
 * setPresenter to have been called.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.activedirectory;

import com.jaltatia.cas.ac.client.components.entry.ExtendedTextBox;
import com.jaltatia.cas.ac.client.components.simplepager.CustomSimplePager;
import com.jaltatia.cas.ac.client.event.TextChangeEvent;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserDetailDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;

import java.util.Comparator;
import java.util.List;

public class LDAPSyncIdentifiedDeletedUserDetailView extends Composite  implements Reflection, LDAPSyncIdentifiedDeletedUserDetailDisplay{

	@UiField
	protected Label ldapServerName;
	
	@UiField
	protected Label displayLabel;
	

	@UiField
	protected ListBox paginationLimit;
	
	@UiField
	protected Label usersPerPage;
	
	@UiField
	protected Label searchLabel;
	
	@UiField
	protected ExtendedTextBox searchTextBox;

	@UiField
    protected CellTable<LDAPSyncIdentifiedDeletedUserDetailDto> deletedWarnUserDetailTable;
	
	@UiField
	protected CustomSimplePager pager;
	
	@UiField
	protected PushButton closeUsersDetailButton;
	
	/**
	 * The sort handler sorts this provider's own list, so new data is always copied into that list
	 * rather than replacing the list object.
	 */
	private ListDataProvider<LDAPSyncIdentifiedDeletedUserDetailDto> deletedUserlistDataProvider = new ListDataProvider<LDAPSyncIdentifiedDeletedUserDetailDto>();
	
	/**
	 * Full list from the constructor, returned by getDeletedUserDetails; search results never
	 * overwrite it.
	 */
	private List<LDAPSyncIdentifiedDeletedUserDetailDto> deletedUserDetails;
	
	private ColumnSortEvent.ListHandler<LDAPSyncIdentifiedDeletedUserDetailDto> columnSortHandler;
	
	private LDAPSyncIdentifiedDeletedUserDetailPresenter presenter;
	
	private DialogBox dialogBox = new DialogBox();
	
	private List<LDAPSyncIdentifiedDeletedUserDetailDto> userDetailList;
	
	/**
	 * Held only until initView copies it into the ldapServerName label; calling the setter after
	 * initView does not change the label.
	 */
	private String ldpaServerName;
	
	/**
	 * Fixed pixel position of the dialog's top-left corner, passed to setPopupPosition.
	 */
	private static final int POPUP_LEFT = 400;
	
	private static final int POPUP_TOP = 170;
	
	public LDAPSyncIdentifiedDeletedUserDetailView() {
		super();
	}
	
	/**
	 * No table is attached to the provider yet, so flush and refresh show nothing until
	 * initDeletedWarnUserDetailTable adds the data display.
	 */
	public LDAPSyncIdentifiedDeletedUserDetailView(List<LDAPSyncIdentifiedDeletedUserDetailDto> deletedUsers) {
		this.deletedUserDetails = deletedUsers;
		deletedUserlistDataProvider.getList().addAll(deletedUserDetails);
		deletedUserlistDataProvider.flush();
		deletedUserlistDataProvider.refresh();
	}
	
	@Override
	public void initView() {
		// createAndBindUi fills every @UiField, so all widget fields are null until this call
		// completes.
		LDAPSyncIdentifiedDeletedUserDetailViewUiBinder uiBinder = GWT
				.create(LDAPSyncIdentifiedDeletedUserDetailViewUiBinder.class);
		ScrollPanel scrollPanel = new ScrollPanel();
		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.add(uiBinder.createAndBindUi(this));
		// The true argument makes the table use a fixed layout across the full width.
		this.deletedWarnUserDetailTable.setWidth("100%", true);
		
		scrollPanel.setHeight("300px");
		scrollPanel.setWidget(verticalPanel);
		dialogBox.setHeight("300px");
		dialogBox.setPopupPosition(POPUP_LEFT, POPUP_TOP);
		dialogBox.setWidget(scrollPanel);
		dialogBox.show();
		dialogBox.setText("Deleted LDAP users");
		setLdapServerName(ldpaServerName);
		initDeletedWarnUserDetailTable();
		
		// The list box values are parsed as ints, so selecting "25" sets 25 rows per page; a
		// non-numeric value would throw NumberFormatException. Setting the pager's display again
		// makes it recount pages for the new size.
		paginationLimit.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				int limit = Integer.parseInt(paginationLimit
						.getValue(paginationLimit.getSelectedIndex()));
				
				deletedWarnUserDetailTable.setPageSize(limit);
				pager.setDisplay(deletedWarnUserDetailTable);
			}
		});
	}
	
	/**
	 * Creates the sort handler before the columns, because each column registers its comparator
	 * with it.
	 */
	private void initDeletedWarnUserDetailTable() {
		
		// Sort handler working on the data provider's list.
		columnSortHandler = 
			new ColumnSortEvent.ListHandler<LDAPSyncIdentifiedDeletedUserDetailDto>(deletedUserlistDataProvider.getList());
		deletedWarnUserDetailTable.addColumnSortHandler(columnSortHandler);
		
		 // Add a text column to show the first name.
	    TextColumn<LDAPSyncIdentifiedDeletedUserDetailDto> firstName = new TextColumn<LDAPSyncIdentifiedDeletedUserDetailDto>() {
	      @Override
	      public String getValue(LDAPSyncIdentifiedDeletedUserDetailDto userDetail) {
	        return userDetail.getFirstName();
	      }
	    };
	    firstName.setSortable(true);
	    columnSortHandler.setComparator(firstName,
	            new Comparator<LDAPSyncIdentifiedDeletedUserDetailDto>() {
	              @Override
	              public int compare(LDAPSyncIdentifiedDeletedUserDetailDto o1,LDAPSyncIdentifiedDeletedUserDetailDto o2) {
	                // Sorting is case-sensitive: "Zoe" sorts before "adam" because uppercase
	                // letters compare lower. Rows with no first name sort first.
	                return compareNullable(o1.getFirstName(), o2.getFirstName());
	              }
	            });
	    deletedWarnUserDetailTable.addColumn(firstName, "FirstName"); 
	    
	    
	    TextColumn<LDAPSyncIdentifiedDeletedUserDetailDto> lastName = new TextColumn<LDAPSyncIdentifiedDeletedUserDetailDto>() {
		      @Override
		      public String getValue(LDAPSyncIdentifiedDeletedUserDetailDto userDetail) {
		        return userDetail.getLastName();
		      }
		    };
		    lastName.setSortable(true);
		    columnSortHandler.setComparator(lastName,
		            new Comparator<LDAPSyncIdentifiedDeletedUserDetailDto>() {
		              @Override
		              public int compare(LDAPSyncIdentifiedDeletedUserDetailDto o1,LDAPSyncIdentifiedDeletedUserDetailDto o2) {
		                // Same rules as the first-name comparator: case-sensitive, and rows with
		                // no last name sort first.
		                return compareNullable(o1.getLastName(), o2.getLastName());
		              }
		            });
	    deletedWarnUserDetailTable.addColumn(lastName, "LastName");
	    
	    TextColumn<LDAPSyncIdentifiedDeletedUserDetailDto> emailId = new TextColumn<LDAPSyncIdentifiedDeletedUserDetailDto>() {
		      @Override
		      public String getValue(LDAPSyncIdentifiedDeletedUserDetailDto userDetail) {
		        return userDetail.getEmailID();
		      }
		    };
		    emailId.setSortable(true);
		    columnSortHandler.setComparator(emailId,
		            new Comparator<LDAPSyncIdentifiedDeletedUserDetailDto>() {
		              @Override
		              public int compare(LDAPSyncIdentifiedDeletedUserDetailDto o1,LDAPSyncIdentifiedDeletedUserDetailDto o2) {
		                // Same rules as the first-name comparator: case-sensitive, and rows with
		                // no email sort first.
		                return compareNullable(o1.getEmailID(), o2.getEmailID());
		              }
		            });
	    deletedWarnUserDetailTable.addColumn(emailId, "Email");
		
		ColumnSortEvent.fire(deletedWarnUserDetailTable, deletedWarnUserDetailTable.getColumnSortList());
		// Attaching the table here is what makes the provider push its rows into it.
		deletedUserlistDataProvider.addDataDisplay(deletedWarnUserDetailTable);
		// Display the data in the table.
		updateInfoOnUI(deletedUserDetails);
	}
	
	
	/**
	 * Clears and refills the provider's list, then fires a sort event with the table's current
	 * sort list so the new rows follow the chosen column. Last, it applies the page size selected
	 * in the list box again.
	 */
	public void updateInfoOnUI(List<LDAPSyncIdentifiedDeletedUserDetailDto> userDetails) {
		deletedUserlistDataProvider.getList().clear();
		deletedUserlistDataProvider.getList().addAll(userDetails);
		deletedUserlistDataProvider.flush();
		deletedUserlistDataProvider.refresh();
		ColumnSortEvent.fire(deletedWarnUserDetailTable, deletedWarnUserDetailTable.getColumnSortList());
		int limit = Integer.parseInt(paginationLimit
				.getValue(paginationLimit.getSelectedIndex()));
		
		deletedWarnUserDetailTable.setPageSize(limit);
		pager.setDisplay(deletedWarnUserDetailTable);
	}
	
	@Override
	public void setPresenter(LDAPSyncIdentifiedDeletedUserDetailPresenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public CellTable<LDAPSyncIdentifiedDeletedUserDetailDto> getDeletedWarnUserDetailTable() {
		return deletedWarnUserDetailTable;
	}
	@Override
	public void refreshView() {
		// Writes the whole provider list straight into the table from row 0, so every row is set
		// on the table directly rather than pushed through the provider.
		deletedWarnUserDetailTable.setRowCount(deletedUserlistDataProvider.getList().size());
		deletedWarnUserDetailTable.setRowData(0, deletedUserlistDataProvider.getList());
	}
	
	/**
	 * Nulls sort before any string, and two nulls are equal. For example, (null, "a") gives -1,
	 * ("b", null) gives 1, and ("a", "b") uses String.compareTo.
	 */
	private static int compareNullable(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}
	
	/**
	 * Called when the user changes the text in the search box.
	 *
	 * @param textChangeEvent
	 *            the text change event
	 */
	@UiHandler("searchTextBox")
	public void onChangeSearchBox(TextChangeEvent textChangeEvent){
		// The presenter decides which rows match; an empty result leaves the table with no rows.
		String searchText = searchTextBox.getValue();
		List<LDAPSyncIdentifiedDeletedUserDetailDto> searchList = presenter.search(searchText);
		
		updateInfoOnUI(searchList);
		return;
	}
	@UiHandler("closeUsersDetailButton")
	public void onCloseUsersDetailButtonClick(ClickEvent event){
		// The dialog itself is hidden by closeUsersDetailDialog, not by this handler.
		presenter.closeUsersDetailButtonClicked();
	}

	@UiTemplate("LDAPSyncIdentifiedDeletedUserDetailView.ui.xml")
	interface LDAPSyncIdentifiedDeletedUserDetailViewUiBinder extends UiBinder<Widget, LDAPSyncIdentifiedDeletedUserDetailView> {
	}
	@Override
	public List<LDAPSyncIdentifiedDeletedUserDetailDto> getDeletedUserDetails() {
		return deletedUserDetails;
	}
	
	@Override
	public String getLdapServerName() {
		// Reads the label's text, not the ldpaServerName field.
		return ldapServerName.getText();
	}

	@Override
	public void setLdapServerName(String ldapServerName) {
		this.ldapServerName.setText(ldapServerName);
	}

	@Override
	public void closeUsersDetailDialog() {
		dialogBox.hide();
		
	}
	/**
	 * Must be called before initView for the name to appear in the label.
	 */
	public void setDeletedWarnUserLdapServerName(String ldpaServerName) {
		this.ldpaServerName = ldpaServerName;
		
	}

}
