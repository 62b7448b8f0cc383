/*
 * Hosts the CORS admin configuration UI as a GWT composite whose content comes from the
 * Cors_admin.ui.xml UiBinder template. Nothing is built until initView runs, which
 * CorsAdminPresenter triggers from setView after registering itself.
 */
package com.jaltatia.cas.oamp.client.cors;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * Wrapper to contain the external javascript UI.
 */
public class CorsAdminView extends Composite implements CorsAdminDisplay, Reflection {

    @Override
    public Widget asWidget() {
        return this;
    }

    @UiTemplate("Cors_admin.ui.xml")
    interface CorsAdminViewUiBinder extends UiBinder<Widget, CorsAdminView>{}

    @Override
    public void initView() {
        CorsAdminViewUiBinder uiBinder = GWT.create(CorsAdminViewUiBinder.class);
        // A Composite accepts initWidget only once, so initView must not be called a second time
        // on the same view.
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public void setPresenter(CorsAdminPresenter appPresenter) { }
}
