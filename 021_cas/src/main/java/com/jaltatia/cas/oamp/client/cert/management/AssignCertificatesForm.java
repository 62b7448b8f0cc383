/*
 * Builds a form with three drop-down lists, for the REST, cluster node and OAM interfaces, each
 * filled with the same keystore entries after a leading "no change" entry. The constructor binds
 * the UI and fills the lists. getUpdatedAssigns later reads the three selections and returns an
 * assignment only for lists where a keystore entry was picked; the value carried by each entry is
 * its keystore alias.
 */
package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.common.dto.AssignInterfaceItemDto;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class AssignCertificatesForm extends Composite {
    
    interface AssignCertificatesDialogUiBinder extends UiBinder<Widget, AssignCertificatesForm> {
    }
    
    @UiField protected VerticalPanel panel;
    @UiField protected ListBox keystoreREST;
    @UiField protected ListBox keystoreNode;
    @UiField protected ListBox keystoreOAM;
    
    public AssignCertificatesForm(List<KeystoreItemDto> keystoreItems) {
        AssignCertificatesDialogUiBinder uiBinder = GWT.create(AssignCertificatesDialogUiBinder.class); 
        initWidget(uiBinder.createAndBindUi(this));
        
        fillListbox(keystoreREST, keystoreItems);
        fillListbox(keystoreNode, keystoreItems);
        fillListbox(keystoreOAM, keystoreItems);        
        
        Applications.getByLongName(MainAppController.getApplicationName());
    }
    
    /**
     * Index 0 of every list is the "no change" entry, so keystore items start at index 1;
     * getUpdatedAssigns depends on this layout.
     */
    private void fillListbox(ListBox listBox, List<KeystoreItemDto> items) {
        listBox.addItem(CertManagementMessages.INSTANCE.noChange());
        for (KeystoreItemDto item : items)
            listBox.addItem(getDisplayItemText(item), item.getAlias());        
    }
    
    /**
     * For example, alias "a1" with certificate subject "CN=x" is shown as "a1_CN=x", while the
     * item's value stays "a1".
     */
    private String getDisplayItemText(KeystoreItemDto item) {
        return item.getAlias() + "_" + item.getCertificate().getSubject();
    }

    /**
     * A selected index of 0 ("no change") or -1 (nothing selected) adds nothing, so an empty
     * result means no reassignment; the node list maps to Component.CLUSTER.
     */
    public List<AssignInterfaceItemDto> getUpdatedAssigns() {
        List<AssignInterfaceItemDto> result = new ArrayList<AssignInterfaceItemDto>();
        
        if (keystoreREST.getSelectedIndex() > 0)
            result.add(new AssignInterfaceItemDto(Component.REST, keystoreREST.getValue(keystoreREST.getSelectedIndex())));
        
        if (keystoreNode.getSelectedIndex() > 0)
            result.add(new AssignInterfaceItemDto(Component.CLUSTER, keystoreNode.getValue(keystoreNode.getSelectedIndex())));
        
        if (keystoreOAM.getSelectedIndex() > 0)
            result.add(new AssignInterfaceItemDto(Component.OAM, keystoreOAM.getValue(keystoreOAM.getSelectedIndex())));
        
        return result;
    }
}
