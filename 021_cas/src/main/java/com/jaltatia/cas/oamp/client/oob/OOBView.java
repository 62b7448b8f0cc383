/*
 * GWT UiBinder view for out-of-band settings: two list boxes of network interfaces, a block-SSH
 * check box, and save and cancel buttons. It keeps the presenter it is given. Callers fill the
 * lists through the two interface setters, mark the current choices with the setSelected methods,
 * and read the user's picks back through the getters. When a list is filled from a non-empty
 * input, an extra "all" entry is added after the interfaces. Setting the OAM choice to "all"
 * clears and disables the SSH check box, and allowToChange switches every control on or off
 * together.
 */
package com.jaltatia.cas.oamp.client.oob;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * An OOB _View class that will display the options and buttons for the user to set
 * SSH and OAM OOB settings.
 */
public class OOBView extends Composite implements OOBDisplay, Reflection {

    @UiField
    protected ListBox mainServiceInterface;
    
    @UiField
    protected ListBox oamServiceInterface;
    
    @UiField
    CheckBox blockSSHforMainService;

    @UiField
    Button saveButton;

    @UiField
    Button cancelButton;

    OOBPresenter presenter;

    @UiTemplate("OOBView.ui.xml")
    interface OOBViewUiBinder extends UiBinder<Widget, OOBView> {
    }

    public OOBView() {
        // The binder builds the widgets from OOBView.ui.xml and fills the @UiField members during
        // createAndBindUi, so no field can be used before this constructor finishes.
        OOBViewUiBinder uiBinder = GWT.create(OOBViewUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public void initView() {
        // Do nothing

    }

    @Override
    public void setPresenter(OOBPresenter presenter) {
        this.presenter = presenter;

    }

    @Override
    public void setMainServiceInterfaces(List<OOBNetworkInterface> ifaces) {
        // Clearing first keeps repeated calls from stacking entries. An empty input leaves the box
        // empty, without even "all". Otherwise the box holds at most one interface, the first
        // whose isMain() is true, followed by "all".
        this.mainServiceInterface.clear();
        if (ifaces.size() == 0) {

            return;
        }
        for (OOBNetworkInterface iface : ifaces) {
            if (iface.isMain()) {
                this.mainServiceInterface.addItem(iface.toString());
                break;
            }
        }
        this.mainServiceInterface.addItem("all");
    }
    
    @Override
    public boolean mainServiceInterfacesContainsOAMInterface(String oAMServiceInterface){
    	// Uses an exact, case-sensitive match against every entry, "all" included, unlike the
    	// substring match in setSelectedCustomService.
    	for (int i = 0; i < mainServiceInterface.getItemCount(); i++) {
    		if(mainServiceInterface.getItemText(i).equals(oAMServiceInterface)) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    @Override
    public void setOamServiceInterfaces(List<OOBNetworkInterface> ifaces) {
    	// Unlike the main list, every interface is added here in input order, before the closing
    	// "all" entry.
    	this.oamServiceInterface.clear();
    	if (ifaces.size() == 0) {

            return;
        }
    	
    	for (OOBNetworkInterface iface : ifaces) {
    		this.oamServiceInterface.addItem(iface.toString());
    	}
    	this.oamServiceInterface.addItem("all");
    }

    @Override
    public void setSelectedCustomService(String currentChoice) {
        // Selects the first entry whose text contains currentChoice, so a choice that is part of
        // an earlier entry's text picks that entry. With no match, the selection is left as it
        // was.
        for (int i = 0; i < mainServiceInterface.getItemCount(); i++) {
            if (mainServiceInterface.getItemText(i).contains(currentChoice)) {
                mainServiceInterface.setSelectedIndex(i);
                break;
            }
        }

    }

    @Override
    public void setSelectedOAM(String currentChoice) {
    	for (int i = 0; i < oamServiceInterface.getItemCount(); i++) {
            if (oamServiceInterface.getItemText(i).contains(currentChoice)) {
            	oamServiceInterface.setSelectedIndex(i);
                break;
            }
        }
    	
    	// The SSH block is only cleared and locked here; this method never re-enables it for other
    	// choices, which is left to enableSSHOption.
    	if(currentChoice.equals("all")) {
    		this.setBlockSSHFlag(false);
    		this.disableSSHOption();
    	}
    }

    @Override
    public void setBlockSSHFlag(boolean value) {
        blockSSHforMainService.setValue(value);

    }

    @Override
    public Button getSaveButton() {
        return saveButton;
    }

    @Override
    public Button getCancelButton() {
        return cancelButton;
    }

	@Override
	public ListBox getOAMServiceListElement() {
		return oamServiceInterface;
	}

    @Override
    public String getSelectedMainServiceInterface() {
        return mainServiceInterface.getItemText(mainServiceInterface.getSelectedIndex());
    }

    @Override
    public String getSelectedOAMInterface() {
        return oamServiceInterface.getItemText(oamServiceInterface.getSelectedIndex());
    }

    @Override
    public boolean isSSHBlock() {
        return blockSSHforMainService.getValue();
    }

    @Override
    public void allowToChange(boolean securityAdmin) {
        mainServiceInterface.setEnabled(securityAdmin);
        oamServiceInterface.setEnabled(securityAdmin);
        blockSSHforMainService.setEnabled(securityAdmin);
        saveButton.setEnabled(securityAdmin);
        cancelButton.setEnabled(securityAdmin);

    }

	@Override
	public void enableSSHOption() {
		this.blockSSHforMainService.setEnabled(true);
		
	}

	@Override
	public void disableSSHOption() {
		this.blockSSHforMainService.setEnabled(false);
		
	}

}
