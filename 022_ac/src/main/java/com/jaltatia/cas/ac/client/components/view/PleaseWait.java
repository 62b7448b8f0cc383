/*
 * Shows and hides one shared popup holding a loading image, through the static show and hide
 * methods. The popup is built once, when the class loads, and is created with auto-hide off, so a
 * click elsewhere does not close it and it stays up until hide is called.
 */
package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A {@link Composite} used for Ajax activity indicator.
 */
public class PleaseWait extends Composite {
    /**
     * Our UI Binder.
     */
    interface MyUiBinder extends UiBinder<Widget, PleaseWait> {
    }

    /**
     * Initialize the UI Binder.
     */
    private static MyUiBinder uiBinder = GWT.create(MyUiBinder.class);

    /**
     * the static popup.
     */
    private static PopupPanel popup = new PopupPanel(false);

    /**
     * Graphic.
     */
    @UiField
    protected Image loadingImage;

    /**
     * Setup.
     */
    static {
        // This runs after the static fields above because initializers run in textual order, so
        // uiBinder is already set when the constructor uses it.
        popup.setWidget(new PleaseWait());
        popup.setStyleName(GeneralResources.INSTANCE.commonCss().pleaseWaitPopup());
    }

    /**
     * ctor.
     */
    public PleaseWait() {
        initWidget(uiBinder.createAndBindUi(this));
        // Must follow the binding, since loadingImage stays null until createAndBindUi fills the
        // UiField fields.
        loadingImage.setResource(GeneralResources.INSTANCE.pleaseWaitLoading());
    }

    /**
     * show.
     */
    public static void show() {
        popup.show();
    }

    /**
     * hide.
     */
    public static void hide() {
        popup.hide();
    }
}
