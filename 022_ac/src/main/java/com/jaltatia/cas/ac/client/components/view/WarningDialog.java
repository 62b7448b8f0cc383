package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TextArea;

/**
 * Dialog box for reporting warnings.
 *
 */
public class WarningDialog extends ChoiceDialog {

    /**
     * Fixed width for text message.
     */
    private static final int TEXT_WIDGET_WIDTH = 250;

    /**
     * Fixed height for text message.
     */
    private static final int TEXT_WIDGET_HEIGHT = 150;

    /**
     * Spacing between widgets in warning dialog.
     */
    private static final int WDGT_SPACING = 8;

    /**
     * Show a warning dialog with default title.
     *
     * @param msg the warning message to show
     */
    public WarningDialog(String msg) {
        // Uses the localized default warning title.
        this(AdminCoreMessages.INSTANCE.choiceDialogWarnTitle() ,msg);
    }

    /**
     * Show a warning dialog with custom title.
     * @param title the dialog title
     * @param msg the warning message to show
     */
    public WarningDialog(String title, String msg) {
        // This form adds no icon panel and no debug id. Only the base ChoiceDialog content is
        // shown, with OK as the only choice.
        super(null, title, msg, true, AdminCoreMessages.INSTANCE.ok());
    }

    /**
     * Show a dialog with title and payload message, expecting one of the possible
     * choices to return through the listener.
     * @param l the callback for user selection
     * @param title the dialog title
     * @param msg the warning message to show
     * @param choices the possible selections for the dialog presented to user
     */
    public WarningDialog(ChoiceDialogListener l, String title, String msg,
        String... choices) {

        // l receives whichever entry of choices the user selects. The choices appear in the order
        // given.
        super(l, title, msg, false, choices);

        // The base message widget is sized, but the content widget set below replaces what is
        // displayed.
        getMsgWidget().setPixelSize(TEXT_WIDGET_WIDTH, TEXT_WIDGET_HEIGHT);

        HorizontalPanel hpanel = new HorizontalPanel();
        hpanel.setSpacing(WDGT_SPACING);
        hpanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        hpanel.add(new Image(GeneralResources.INSTANCE.warnIconLarge()));

        TextArea msgLabel = new TextArea();
        // The same debug id is used by ErrorDialog's text area.
        msgLabel.ensureDebugId("dialogTextArea");
        msgLabel.setReadOnly(true);
        msgLabel.addStyleName(GeneralResources.INSTANCE.commonCss().nonEditable());
        // pre-wrap keeps line breaks from msg and wraps long lines.
        msgLabel.getElement().getStyle().setProperty("whiteSpace", "pre-wrap");
        msgLabel.setText(msg);
        msgLabel.setWidth("400px");
        msgLabel.setHeight("150px");

        hpanel.add(msgLabel);

        setContentWidget(hpanel);

        // The debug id lets UI tests locate this dialog.
        ensureDebugId("warnDialogBox");
    }

}
