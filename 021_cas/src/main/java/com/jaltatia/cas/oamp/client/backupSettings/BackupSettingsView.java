package com.jaltatia.cas.oamp.client.backupSettings;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * The view for the Backup settings tab. This page is completely an external
 * JavaScript page.
 * 
 */
public class BackupSettingsView extends Composite implements BackupSettingsDisplay, Reflection {
    /**
     * Defines the UI binder for the BackupSettingsView tab.
     */
    @UiTemplate("BackupSettings.ui.xml")
    interface BackupSettingsViewUiBinder extends UiBinder<Widget, BackupSettingsView> {
    }

    /**
     * Return this display widget object.
     * 
     * @return a reference to this display widget object
     */
    public Widget asWidget() {
        // The composite itself is the display widget.
        return this;
    }
    
    @Override
    public void initView() {
        BackupSettingsViewUiBinder uiBinder = GWT.create(BackupSettingsViewUiBinder.class);
        // Composite allows initWidget only once, so initView must run exactly once, before the
        // widget is shown.
        initWidget(uiBinder.createAndBindUi(this));
    }

    /**
     * The presenter is ignored; this view has no handlers that call back into it.
     */
    @Override
    public void setPresenter(BackupSettingsPresenter appPresenter) {
    }
}
