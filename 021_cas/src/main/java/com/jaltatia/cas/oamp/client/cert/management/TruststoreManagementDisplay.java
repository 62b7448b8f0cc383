package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;

import java.util.List;

/**
 * View contract for the truststore page. The presenter calls setPresenter and then initView, and
 * treats a null selected item as no selection.
 */
public interface TruststoreManagementDisplay extends ClusterBasedDisplay {
    
    /**
     * Initializes the table in the view.
     */
    void initView();
    
    /**
     * @param presenter The truststore management presenter.
     */
    void setPresenter(TruststoreManagementPresenter presenter);
    
    /**
     * @param items List of truststore items to display in table.
     */
    void setTruststoreTableData(List<KeystoreItemDto> items);
    
    /**
     * @return the selected truststore item.
     */
    KeystoreItemDto getSelectedTruststoreItem();
    
    /**
     * reset the data in the table.
     */
    void resetTrustStoreData();
    
    /**
     * @return true if system certificates are used.
     */
    Boolean isUseSystemCerts();
    
    /**
     * Set the state of system certificates.
     * @param value The selected value
     */
    void setUseSystemCerts(Boolean value);

    /**
     * @param show display cluster related elements.
     */
    void setClusterView(boolean show);

}
