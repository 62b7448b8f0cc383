/*
 * Declares localized texts for the additional base context DN page and popup, including
 * parameterized messages. GWT builds the implementation, and LdapMessages exposes an instance as
 * ADDITIONAL_BASE_DN_INSTANCE.
 */
package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.i18n.client.Messages;

public interface AdditionalBaseContextMessages extends Messages {
    String pageHeader();

    String popupHeader();

    String preventDeleteMsg();

    String limitReachedErrorMsg();

    String baseContextDN();

    String deleteError();

    String saveError();

    String dnSameAsPrimaryDNMsg(String primaryDn);

    String deleteSelectedConfigMsg(String basecontext);

    String restartMsg();

    String addConfigMsg();

    String dialogBoxLabelText();

    String duplicateBaseContextMsg();

    String parentDnAlreadyExistsMsg();

    /**
     * GWT Messages fills the pattern's {0} and {1} placeholders with the arguments by position, so
     * the order of primaryDn and baseContextDN matters.
     */
    String primaryDNisParentMsg(String primaryDn, String baseContextDN);

    String addingParentDnMsg(String primaryDn, String baseContextDN);

    String labelText();
}
