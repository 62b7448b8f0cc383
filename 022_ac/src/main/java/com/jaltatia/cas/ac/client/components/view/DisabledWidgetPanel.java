package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Draws a glass panel over another widget to prevent clicking 
 * on it.
 * 
 */
public class DisabledWidgetPanel extends AbsolutePanel
{
    /** The Z-index */
    private static final int PANEL_Z_INDEX = 4000;

    /**
     * Constructor
     * 
     * @param msg The message to display
     * @param widget The widget to wrap
     */
    public DisabledWidgetPanel(String msg, Widget widget)
    {
        // The wrapped widget is added first, so the glass panel added later stacks above it.
        add(widget);

        SimplePanel glassPanel = new SimplePanel();
        // The high z-index keeps the glass above the wrapped widget's own positioned children, so
        // clicks land on the glass.
        glassPanel.getElement().getStyle().setZIndex(PANEL_Z_INDEX);
        glassPanel.getElement().setAttribute("align", "center");
        // 20% black dims the widget underneath without hiding it.
        glassPanel.getElement().getStyle().setBackgroundColor(CssColor.make("rgba(0,0,0,0.2)").toString());

        DecoratedPopupPanel panel = new DecoratedPopupPanel();
        panel.setStyleName(GeneralResources.INSTANCE.commonCss().popOverBox());
        panel.add(new Label(msg));
        glassPanel.add(panel);

        add(glassPanel);

        // Absolute placement at 0,0 makes the glass overlay the widget instead of flowing below
        // it. The 100% size then covers the whole panel.
        setWidgetPosition(glassPanel, 0,  0);

        glassPanel.setWidth("100%");
        glassPanel.setHeight("100%");
    }
}
