package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.security.keystore.dto.DisplayInterfaceItemDto;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;

import java.util.List;

/**
 * Interface for Keystore Management view. 
 */
public interface KeystoreManagementDisplay extends ClusterBasedDisplay {

    /**
     * initialize view.
     */
    public void initView();

    /**
     * Store presenter to the view.
     * @param presenter - KeystoreManagementPresenter
     */
    public void setPresenter(KeystoreManagementPresenter presenter);

    /**
     * Fills CSR items table.
     * @param items - List of CSR items
     */
    public void setCSRTableData(List<KeystoreItemDto> items);

    /**
     * Gets selected CSR item.
     * All the important information of this CSR is held in the certificate part of KeystoreItemDto.
     * @return The selected CSR, null if none is selected
     */
    public KeystoreItemDto getSelectedCSRItem();

    /**
     * Clears CSR table.
     */
    public void resetCSRData();

    /**
     * Fills KeyStore items table.
     * @param items - List of KeyStore items
     */
    public void setKeystoreTableData(List<KeystoreItemDto> items);

    /**
     * Gets KeyStore item selected in the table.
     * All of the important information of this KeyStore item is held in the certificate part of KeystoreItemDto.
     * @return The selected KeyStore item, null if none is selected
     */
    public KeystoreItemDto getSelectedKeystoreItem();

    /**
     * Clears Keystore table.
     */
    public void resetKeyStoreData();

    /**
     * Fills Interface items table.
     * @param items - List of Interface items
     */
    public void setInterfacesTableData(List<DisplayInterfaceItemDto> items);

    /**
     * Clears Interface table.
     */
    public void resetInterfaceData();
    
    /**
     * Gets Interface item selected in the table.
     * All of the important information of this Interface item is held in the certificate item part of DisplayInterfaceItemDto.
     * @return The selected Interface item, null if none is selected
     */
    public DisplayInterfaceItemDto getSelectedInterfaceItem();
    
    /*
     * Enables / disables the "Create..." button.
     */
    void enableNewCSRButton(boolean enable);
}
