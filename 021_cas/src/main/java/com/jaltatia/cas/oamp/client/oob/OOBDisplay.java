/*
 * Contract between OOBPresenter and its view. It covers filling both interface lists and selecting
 * their entries, the SSH-block flag and the enabling of its option, access to the Save and Cancel
 * buttons and the OAM list box, and reading back the user's current choices.
 */
package com.jaltatia.cas.oamp.client.oob;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ListBox;

import java.util.List;

public interface OOBDisplay {

    public void initView();
    
    public void setPresenter(final OOBPresenter presenter);

    public void setMainServiceInterfaces(List<OOBNetworkInterface> interfaces);

    public boolean mainServiceInterfacesContainsOAMInterface(String s);

    public void setOamServiceInterfaces(List<OOBNetworkInterface> interfaces);

    public void setSelectedCustomService(String items);

    public void setSelectedOAM(String intrconnectItem);

    public void setBlockSSHFlag(boolean flag);

    public Button getSaveButton();

    public Button getCancelButton();

    public ListBox getOAMServiceListElement();

    public String getSelectedMainServiceInterface() ;

    public String getSelectedOAMInterface();

    public boolean isSSHBlock();

    public void allowToChange(boolean b);

    public void enableSSHOption();

    public void disableSSHOption();
}
