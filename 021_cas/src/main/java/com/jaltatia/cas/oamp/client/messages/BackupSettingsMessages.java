package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface BackupSettingsMessages extends Messages {

    /**
     * One shared generated instance. pageHeader here is keyed separately from the pageHeader
     * methods of the other message interfaces.
     */
    public BackupSettingsMessages INSTANCE = GWT.create(BackupSettingsMessages.class);

    /**
     * @return Title of the page.
     */
    String pageHeader();

    /**
     * @return title of backup settings configuration page.
     */
    String navBackupSettings();

    /**
     * @return title of automatic backup configuration page.
     */
    String navAutomaticBackupConfiguration();
}
