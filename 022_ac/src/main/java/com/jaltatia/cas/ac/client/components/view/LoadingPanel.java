package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * Modal panel that will allow a message to be displayed over top of page content.
 */
public class LoadingPanel extends SimplePanel {

    /**
     * Z-index used for panel to ensure it is above all other page level components.
     */
    private static final int PANEL_Z_INDEX = 4000;

    /**
     * Numeric constant of 100.
     */
    private static final int ONE_HUNDRED = 100;

    /**
     * Construct a loading panel to block keyboard commands and display an hour glass. 
     * This method displays the inner widget in middle of page.
     */
    public LoadingPanel() {
        // With all four offsets at 0, the panel covers its whole positioning area, and the image
        // is centred inside it.
        this(0, 0, 0, 0);
    }

    /**
     * Constuct a loading panel to block keyboard commands and display an hour glass. 
     * This method displays the inner widget in the position specified. Each value represents a
     * percentage half way between possible positions. Example a top and left of 50 will 
     * place the content at the pixel halfway between top and bottom and left and right in 
     * most circumstances.
     * 
     * @param left
     *            percentage value where left of content will be placed.
     * @param top
     *            percentage value where top of content will be placed.
     * @param right
     *            percentage value where right of content will be placed.
     * @param bottom
     *            percentage value where bottom of content will be placed.
     */
    public LoadingPanel(int left, int right, int top, int bottom) {
        // Arguments come in the order left, right, top, bottom, which differs from the javadoc
        // order. All four are percentages of the containing block.
        add(new Image(GeneralResources.INSTANCE.pleaseWaitLoading()));
        // A z-index of 4000 keeps the panel above page components with a lower z-index, so it
        // blocks input to them.
        getElement().getStyle().setZIndex(PANEL_Z_INDEX);
        // The left, right, top and bottom offsets only apply to a positioned element.
        getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
        // The align attribute centres the image horizontally inside the stretched box.
        getElement().setAttribute("align", "center");
        getElement().getStyle().setLeft(left, Style.Unit.PCT);
        getElement().getStyle().setRight(right, Style.Unit.PCT);
        getElement().getStyle().setTop(top, Style.Unit.PCT);
        getElement().getStyle().setBottom(bottom, Style.Unit.PCT);
    }

    /**
     * Update the distance from top of browser window where content will be displayed.
     * This value is a percentage value with 0 being the top and 100 being the bottom of
     * the screen.
     * 
     * @param top
     *            The distance from the top of the browser window to display the inner value.
     */
    public void setTop(int top) {
        getElement().getStyle().setTop(top, Style.Unit.PCT);
        // Top and bottom always sum to 100%, which collapses the box to the chosen line. For
        // example, top 30 gives bottom 70. No clamping is done, so top 120 gives bottom -20.
        getElement().getStyle().setBottom(ONE_HUNDRED - top, Style.Unit.PCT);
    }
    /**
     * Update where to display content from left side of browser window. This value is a
     * percentage with 0 being left of screen and 100 being right of screen.
     * 
     * @param left
     *            The percentage to display the content.
     */
    public void setLeft(int left) {
        getElement().getStyle().setLeft(left, Style.Unit.PCT);
        // Same rule horizontally: left 25 gives right 75, so content starts at the 25% line.
        getElement().getStyle().setRight(ONE_HUNDRED - left, Style.Unit.PCT);
    }
}
