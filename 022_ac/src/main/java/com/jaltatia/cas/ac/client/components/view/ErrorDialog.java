package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TextArea;

/**
 * Dialog box for reporting errors.
 *
 */
public class ErrorDialog extends ChoiceDialog {
    /**
     * Fixed width for text message.
     */
    private static final int TEXT_WIDGET_WIDTH = 250;

    /**
     * Fixed height for text message.
     */
    private static final int TEXT_WIDGET_HEIGHT = 150;

    /**
     * Spacing between widgets in error dialog.
     */
    private static final int WDGT_SPACING = 8;

    /**
     * Build an error dialog with default title.
     * @param msg the error message content.
     */
    public ErrorDialog(String msg) {
        // Uses the localized default error title; the message is passed through unchanged.
        this(AdminCoreMessages.INSTANCE.choiceDialogErrorTitle(), msg);
    }

    /**
     * Build an error dialog with custom title.
     * @param title the error dialog title.
     * @param msg the error message content.
     */
    public ErrorDialog(String title, String msg) {
        // No listener is given, and OK is the only choice.
        super(null, title, msg, true, AdminCoreMessages.INSTANCE.ok());
        getMsgWidget().setPixelSize(TEXT_WIDGET_WIDTH, TEXT_WIDGET_HEIGHT);

        HorizontalPanel hpanel = new HorizontalPanel();
        hpanel.setSpacing(WDGT_SPACING);
        hpanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        hpanel.add(new Image(GeneralResources.INSTANCE.errorIcon()));

        TextArea msgText = new TextArea();
        msgText.setReadOnly(true);
        // The same debug id is given to the text area in WarningDialog, so tests find the message
        // the same way in both dialogs.
        msgText.ensureDebugId("dialogTextArea");
        msgText.addStyleName(GeneralResources.INSTANCE.commonCss().nonEditable());
        // pre-wrap keeps line breaks from msg and wraps long lines instead of scrolling sideways.
        msgText.getElement().getStyle().setProperty("whiteSpace", "pre-wrap");
        msgText.setText(msg);
        msgText.setWidth("400px");
        msgText.setHeight("150px");

        hpanel.add(msgText);
        setContentWidget(hpanel);

        // The debug id lets UI tests locate this dialog.
        ensureDebugId("errorDialogBox");
    }

}
