/*
 * Declares what the presenter needs from the view: taking the presenter, building the widgets,
 * loading and reading back mapping rows and directory-field options, reporting validation and
 * server errors, and tracking whether the user has edited anything.
 */
package com.jaltatia.cas.oamp.client.attribute.mapping;

import com.jaltatia.cas.oamp.common.dto.LdapAttributeMapping;

import java.util.List;

/**
 * GWT View interface for mapping application fields to directory fields.
 */
public interface AttributeMappingDisplay {

    void setPresenter(AttributeMappingPresenter presenter);

    void initView();
    
    void setDirectoryName(String name);
    
    String getDirectoryName();
        
    void setAttributeMappingList(List<LdapAttributeMapping> mappings);
    
    List<LdapAttributeMapping> getAttributeMappingList();
    
    void setDefaultDirectoryFieldsList(List<String> defaultDirectoryFields);
    
    List<String> getDefaultDirectoryFields();
            
    /**
     * Reports invalid values to the user.
     * 
     * @param errorMsg
     *            the error msg
     */
    void reportInvalidServerValues(String errorMsg);
    
    /**
     * Replaces the selection options and rebuilds the table's columns;
     * setDefaultDirectoryFieldsList only stores the list.
     */
    void updatedSelectionOption(List<String> newOptions);
    
    void showError(String msg);

    public boolean isMappingChanged();

    public void setMappingChanged(boolean isMappingChanged);
    
    String getServerName();

    void setServerName(String name);
}
