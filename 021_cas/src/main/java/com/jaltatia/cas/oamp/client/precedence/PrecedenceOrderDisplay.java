/*
 * The precedence presenter drives this view. It loads settings rows, shows errors and validation
 * text, and tracks whether provenance changed.
 */
package com.jaltatia.cas.oamp.client.precedence;

import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;

import java.util.List;

public interface PrecedenceOrderDisplay
{
    void initView();

    void setPresenter(PrecedenceOrderPresenter precedenceOrderPresenter);

    void showError(String errorMsg);

    void updateView(List<LdapSettingsDto> ldapProp);

    boolean isProvenanceChanged();

    void setProvenanceChanged(boolean provenanceChanged);
    
    void reportInvalidServerValues(String errorMessages);
}
