/*
 * Binds a backup settings display to this presenter: setView casts the view, registers this
 * presenter with it and then has the display build its widgets, while go, setEventBus and setModel
 * do nothing.
 */
package com.jaltatia.cas.oamp.client.backupSettings;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

/**
 * Presenter for the Backup settings tab.
 * 
 */
public class BackupSettingsPresenter extends ExternalJavaScriptPresenter implements
        Reflection {

    private BackupSettingsDisplay display;
    
    /**
     * Construct a BackupSettingsPresenter object.
     */
    public BackupSettingsPresenter() {
        super("Backup_settings");
    }

    public void setView(Object view) {
        // A view that does not implement BackupSettingsDisplay fails here with a
        // ClassCastException.
        display = (BackupSettingsDisplay) view;
        display.setPresenter(this);
        initView();
    }

    /**
     * Must run only after display is assigned, or it throws a NullPointerException.
     */
    private void initView() {
        display.initView();
    }

    public void go() {
    }

    public void setEventBus(HandlerManager eventBus) {
    }

    public void setModel(Object model) {
    }

}
