/*
 * View contract for editing additional base context DNs. Through it the presenter registers
 * itself, fills and reads the list of DTOs, asks whether the user changed anything, and shows
 * error text.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts;

import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;

import java.util.List;

public interface AdditionalBaseContextsDisplay {

    public void setPresenter(final AdditionalBaseContextsPresenter presenter);

    public void initView();

    public void setAdditionalBaseContextDN(List<AdditionalBaseContextsDto> additionalBaseContextsList);

    public List<AdditionalBaseContextsDto> getAdditionalBaseContextDN();

    public boolean isChanged();

    public void showError(String errorMessage);
}
