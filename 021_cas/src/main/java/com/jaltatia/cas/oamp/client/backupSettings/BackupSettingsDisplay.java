package com.jaltatia.cas.oamp.client.backupSettings;

/**
 * Defines the View interface for the Backup settings tab.
 * 
 */
public interface BackupSettingsDisplay {
    /**
     * Set the {@link BackupSettingsPresenter} for this display.
     * 
     * @param presenter the {@link BackupSettingsPresenter} which is used to handle events
     *         triggered by widget's on the view
     */
    void setPresenter(BackupSettingsPresenter presenter);
    
    /**
     * Initialize the components used by the display.
     */
    void initView();
}
