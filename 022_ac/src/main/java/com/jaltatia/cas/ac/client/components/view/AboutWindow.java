package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.button.BasicButton;
import com.jaltatia.cas.ac.client.event.SessionActivityEvent;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A general About dialog built for the AC Admin UI.
 */
public class AboutWindow extends DialogBox {

    // Constants for building up the HTML text
    private static final String START_PARAGRAPH = "<p>";
    private static final String END_PARAGRAPH = "</p>";
    private static final String NEW_LINE = "\n";

    // The response code from a HTTP request that was successful
    private static final int HTML_RESPONSE_200 = Response.SC_OK;

    // Spacing constants for setting object lengths and sizes
    // These are all dialog box spacing properties
    // so they are all based in pixel units
    // Contained here so they are all easily found/updated in one spot
    private static final int HTML_SPACING_5 = 5;
    private static final int HTML_SPACING_20 = 20;
    private static final int HTML_SPACING_50 = 50;
    private static final int HTML_SPACING_300 = 300;
    private static final int HTML_SPACING_350 = 350;
    private static final int HTML_SPACING_500 = 500;
    
    /** Animation time in ms */
    private static final int ANIMATION_TIME_MS = 300;

    /** Text area height */
    private static final int TEXT_AREA_HEIGHT_PX = 240;
    
    /** Content width */
    private static final int CONTENT_WIDTH_PX = 466;
    /** Server path to the version file */
    private static final String ABOUT_PATH = "./protected/file/about";

    /** Server path to the open source acknowledgements file */
    private static final String OSS_ACK_PATH = "./protected/file/opensource";

    /** Close button */
    private Button closeBut;

    /**
     * Constructor
     * @param applicationName the application name to display
     * @param applicationVersion the application version to display
     * @param copyrightYear the application's copywrite year to display
     */
    public AboutWindow(String applicationName, String applicationVersion,
            String copyrightYear) {

        // Set the title
        setText(AdminCoreMessages.INSTANCE.aboutTitle());
        
        // Create a tab panel to hold all the content
        TabLayoutPanel tabPanel = new TabLayoutPanel(HTML_SPACING_20, Style.Unit.PX);
        // The tab bar is 20 px high, so the tab content gets the remaining 280 px of the 300 px
        // north area.
        tabPanel.ensureDebugId("aboutTab");
        tabPanel.setAnimationDuration(ANIMATION_TIME_MS);
        
        // The text in both panels is filled in later by asynchronous requests started inside these
        // builders, so the dialog can be shown before either file has arrived.
        Widget aboutPanel = getAboutPanel(applicationName, applicationVersion, copyrightYear);
        aboutPanel.ensureDebugId("aboutPane");
        Widget acknowledgementsPanel = getAcknowledgementsPanel();
        acknowledgementsPanel.ensureDebugId("acknowledgementPane");

        // Add tabs
        tabPanel.add(aboutPanel, AdminCoreMessages.INSTANCE.aboutTabTitle());
        tabPanel.add(acknowledgementsPanel, AdminCoreMessages.INSTANCE.aboutAcknowledgementsTabTitle());
        tabPanel.selectTab(0);
        
        // Add close button
        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_CENTER);
        buttonPanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
        buttonPanel.setWidth("100%");

        // Kept as a field because setFocus() needs it after construction.
        closeBut = new BasicButton(AdminCoreMessages.INSTANCE.close());
        closeBut.ensureDebugId("closeAbout");
        closeBut.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                hide();
            }
        });
        
        buttonPanel.getElement().getStyle().setPadding(10, Style.Unit.PX);
        buttonPanel.add(closeBut);
        
        DockLayoutPanel dockPanel = new DockLayoutPanel(Style.Unit.PX);
        // The dialog is a fixed 500 x 350 px. The tabs take 300 px at the top and the buttons 50
        // px at the bottom, so the two fill the height exactly. Change them together.
        dockPanel.setPixelSize(HTML_SPACING_500, HTML_SPACING_350);
        dockPanel.addNorth(tabPanel, HTML_SPACING_300);
        dockPanel.addSouth(buttonPanel, HTML_SPACING_50);
        
        setWidget(dockPanel);
    }
    
    /**
     * Creates a panel with application version information, and version info from all Jaltatia components.
     * @param applicationName
     * @param applicationVersion
     * @param copyrightYear
     * @return panel with version information
     */
    private Widget getAboutPanel(String applicationName,
            String applicationVersion,
            String copyrightYear) {
        // Create a panel to hold the text
        VerticalPanel mainColumn = new VerticalPanel();
        mainColumn.setSpacing(HTML_SPACING_5);
        
        // Create the text content
        final StringBuilder buf = new StringBuilder();
        
        // Each part ends in a newline rather than markup. The newlines only show as line breaks
        // because the text area uses pre-wrap white space.
        buf.append(applicationName).append(NEW_LINE);
        //Validate the applicationVersion before placing into string buffer
        if (!ClientUtils.isStringNullOrEmpty(applicationVersion)) {       	
        	 buf.append(AdminCoreMessages.INSTANCE.aboutVersion(applicationVersion)).append(NEW_LINE);
        }
        buf.append(AdminCoreMessages.INSTANCE.aboutCopyright(copyrightYear)).append(NEW_LINE);
        buf.append(NEW_LINE).append(AdminCoreMessages.INSTANCE.aboutComponents());

        HTML staticInfo = new HTML(buf.toString(), true);
        staticInfo.ensureDebugId("aboutContent");
        // Make the box white space respect the return, carriage return and spaces in the text
        staticInfo.getElement().getStyle().setProperty("whiteSpace","pre-wrap");
        
        // Until the version file arrives, and for good if it never does, the box shows only the
        // static text built above.
        final HTML htmlTextArea = new HTML(buf.toString(), true);
        
        htmlTextArea.setStyleName(GeneralResources.INSTANCE.commonCss().nonEditableFixedTextArea());
        htmlTextArea.getElement().getStyle().setProperty("whiteSpace", "pre-wrap");
        htmlTextArea.getElement().getStyle().setHeight(TEXT_AREA_HEIGHT_PX, Style.Unit.PX);
        htmlTextArea.ensureDebugId("aboutVersions");
        
        // Send a HTTP request to get the version text file, when it comes back, print if successful
        RequestBuilder aboutBuilder = new RequestBuilder(RequestBuilder.GET, URL
                .encode(ABOUT_PATH));
        // A request that cannot be sent, fails, or answers with anything but 200 changes nothing.
        // The static text stays in place.
        try {
            aboutBuilder.sendRequest(null, new RequestCallback() {

                public void onError(Request request, Throwable exception) {
                }

                public void onResponseReceived(Request request,
                        Response response) {
                    if (HTML_RESPONSE_200 == response.getStatusCode()) {
                        // If good, print to HTML text area box
                        htmlTextArea.setHTML(buf.toString() 
                        		+ START_PARAGRAPH 
                        		+ response.getText().trim() 
                        		+ END_PARAGRAPH);
                    }
                }
            });
        } catch (RequestException e) {
        }
        
        mainColumn.add(htmlTextArea);

        return mainColumn;
        
    }
    
    /**
     * Returns a panel that contains a box for an Open Source Acknowledgement. 
     * The text is filled in asynchronously using the server's OSS file.
     * @return a panel containg a text box with the contents of OSS file
     */
    private Widget getAcknowledgementsPanel() {

        // The mouse wheel handler sits on the column, so wheel events from the text area inside it
        // also count as user activity.
        VerticalPanel mainColumn = new VerticalPanel();
        // Avoid the session timeout when the user is scrolling within the text area
        mainColumn.addDomHandler(new MouseWheelHandler() {
            public void onMouseWheel(MouseWheelEvent event) {
                // Scrolling alone creates no server traffic, so without this event the session
                // could time out while the user is reading.
                MainAppController.getInstance().getEventBus().fireEvent(
                        new SessionActivityEvent());
            }
        }, MouseWheelEvent.getType());

        mainColumn.setSpacing(HTML_SPACING_5);
        
        // Create the text content
        final HTML htmlTextArea = new HTML(START_PARAGRAPH
        		+ AdminCoreMessages.INSTANCE.aboutAcknowledgementsDescription()
        		+ END_PARAGRAPH
        		+ "<br>"
        		+ "<br>", false);
        
        htmlTextArea.ensureDebugId("acknowledgementsText");
        htmlTextArea.setStyleName(GeneralResources.INSTANCE.commonCss().nonEditableFixedTextArea());
        htmlTextArea.getElement().getStyle().setHeight(TEXT_AREA_HEIGHT_PX, Style.Unit.PX);
        // The width is fixed here but not in the About tab, whose box takes its width from the
        // shared style.
        htmlTextArea.getElement().getStyle().setWidth(CONTENT_WIDTH_PX, Style.Unit.PX);
        htmlTextArea.getElement().getStyle().setProperty("whiteSpace","pre-wrap");

        mainColumn.add(htmlTextArea);

        // Send a HTTP request to get the open source acknowledgements file, 
        // when it comes back, print if successful
        RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, 
        		URL.encode(OSS_ACK_PATH));
        try {
        	builder.sendRequest(null, new RequestCallback() {

                public void onError(Request request, Throwable exception) {
                }

                public void onResponseReceived(Request request,
                        Response response) {
                    if (HTML_RESPONSE_200 == response.getStatusCode()) {
                        // If good, print to HTML text area box
                        htmlTextArea.setText(htmlTextArea.getText() + response.getText());
                    }
                }
            });
        } catch (RequestException e) {
        }

        return mainColumn;
    }
    
    /**
     * Sets focus on the close button.
     */
    public void setFocus() {
        closeBut.setFocus(true);
    }

}
