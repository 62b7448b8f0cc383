package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TextArea;

/**
 * Modal dialog that allows the user to click OK to close a window that contains a brief
 * informational message. For a an informational message containing two choices (i.e. OK
 * and Cancel) see {@link ChoiceDialog}.
 * 
 * Can be used as the {@link ChoiceDialog} replacement for {@link Window#alert(String)}
 */
public class InfoDialogBox extends ChoiceDialog {
    
    /**
     * Spacing between widgets in info dialog.
     */
    private static final int CONTAINER_SPACING = 10;
    
    /**
     * Build a new informational dialog.
     * @param title The info dialog title.
     * @param msg The message to be displayed.
     */
    public InfoDialogBox(String title, String msg) {
        // No listener is given, and OK is the only choice, as in an alert.
        super(null, title, msg, true, AdminCoreMessages.INSTANCE.ok());

        HorizontalPanel hpanel = new HorizontalPanel();
        hpanel.setWidth("240px");
        hpanel.setSpacing(CONTAINER_SPACING);
        hpanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        hpanel.add(new Image(GeneralResources.INSTANCE.infoIcon()));

        TextArea ta = new TextArea();
        ta.setSize("300px", "100px");
        // Read-only still allows the message to be selected and copied, but not edited.
        ta.setReadOnly(true);
        ta.setText(msg);
        ta.addStyleName(GeneralResources.INSTANCE.commonCss().nonEditable());
        // pre-wrap keeps line breaks in msg and wraps long lines.
        ta.getElement().getStyle().setProperty("whiteSpace", "pre-wrap");
        hpanel.add(ta);

        setContentWidget(hpanel);
    }

}
