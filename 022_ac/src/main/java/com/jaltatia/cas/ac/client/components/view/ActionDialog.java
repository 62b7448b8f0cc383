package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.components.button.BasicButton;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

/**
 * A ActionDialog builds a simple DialogBox that has a title bar, a scrollable text section,
 * an optional content widget and a set of buttons at the bottom. Button clicks are reported
 * to a ChoiceDialogListener with the text of the clicked button.
 */
public class ActionDialog extends DialogBox {

    interface ActionDialogUiBinder extends UiBinder<Widget, ActionDialog> {}

    @UiField
    protected VerticalPanel panel;
    @UiField
    protected VerticalPanel contentPanel;
    @UiField
    protected HorizontalPanel buttonPanel;
    @UiField
    protected VerticalPanel textPanel;
    @UiField
    protected ScrollPanel scrollPanel;

    private ChoiceDialogListener listener;

    /**
     * Class constructor
     */
    public ActionDialog(final ChoiceDialogListener l, String title, String msg, String... choices) {

        ActionDialogUiBinder uiBinder = GWT.create(ActionDialogUiBinder.class);
        // This must run before any @UiField is used, because createAndBindUi is what fills those
        // fields.
        super.setWidget(uiBinder.createAndBindUi(this));

        // Set the title
        setText(title);

        listener = l;

        // Add the message and create the button click handlers
        textPanel.add(new HTML("<b>" + msg + "</b>"));

        // One handler serves every button and reports only the button text. Two buttons with the
        // same label cannot be told apart by the listener.
        ClickHandler ch = new ClickHandler() {
            public void onClick(ClickEvent event) {
                Button b = (Button) event.getSource();
                if (l != null) {
                    l.handleChoice(b.getText());
                }
            }
        };

        // With no choices, the dialog starts with no buttons until setButtons or addHideButton
        // adds some.
        for (String bl : choices) {
            BasicButton cBut = new BasicButton(bl);
            cBut.addClickHandler(ch);
            buttonPanel.add(cBut);

            // Set the debug id to the title followed by the button name
            // For example: for Delete button in Delete Station, the id will be "deleteStation-delete"
            cBut.ensureDebugId(title + "-" + bl);
        }
        setAnimationEnabled(true);

    }

    public void setContentWidget(Widget w) {
        contentPanel.clear();
        contentPanel.add(w);
    }

    /**
     * The glass is enabled on every center() call, so a dialog shown through show() alone gets no
     * glass.
     */
    @Override
    public void center() {
        super.setGlassEnabled(true);
        super.center();
    }

    /**
     * Method appendText
     * Appends text to the center part of the dialog box, with white space set to pre-wrap style
     * 
     * @param text - the String to set
     */
    public void appendText(String text) {
        appendText(text, true);
    }

    /**
     * Method appendText - sets text in the center part of the dialog box
     * 
     * @param text - the String to set
     * @param preWrapText - if set to true, sets white space to pre-wrap style
     */
    public void appendText(String text, boolean preWrapText) {
        HTML htmlText = new HTML(text);
        if (preWrapText) {
            htmlText.getElement().getStyle().setProperty("whiteSpace", "pre-wrap");
        }
        textPanel.add(htmlText);
        // Scrolls after every append so the newest text stays visible.
        scrollPanel.scrollToBottom();
    }

    /**
     * Method getLastLine
     * returns the last line (the plain text without markup) in the center part of the text panel
     * 
     * @return String
     */
    public String getLastLine() {
        // Precondition: the text panel is not empty and its last widget is an HTML. Otherwise the
        // index lookup or the cast fails.
        HTML lastText = (HTML) textPanel.getWidget(textPanel.getWidgetCount() - 1);
        return lastText.getText();
    }

    /**
     * Method replaceLastLine
     * replaces the last line (without markup) in the center part of the text panel
     * 
     * @param text - the String to set
     */
    public void replaceLastLine(String text) {
        HTML lastText = (HTML) textPanel.getWidget(textPanel.getWidgetCount() - 1);
        // setText escapes markup, so the replaced line always shows as plain text.
        lastText.setText(text);
    }

    /**
     * Method clearText
     * Clears all text in the middle portion of the dialog box
     */
    public void clearText() {
        textPanel.clear();
    }

    /**
     * Method setTextBoxHeight sets the height of the text panel
     * 
     * @param height - the String to set
     */
    public void setTextBoxHeight(String height) {
        scrollPanel.setHeight(height);
    }

    /**
     * Method setTextBoxWidth
     * Sets the width of the text panel
     * 
     * @param width - the String to set
     */
    public void setTextBoxWidth(String width) {
        scrollPanel.setWidth(width);
    }

    /**
     * Method setButtons - Sets the buttons at the bottom of the panel.
     * Will clear the current buttons.
     * 
     * @param buttonList
     */
    public void setButtons(String... buttonList) {
        // Clearing removes every button, including one added by addHideButton.
        buttonPanel.clear();
        ClickHandler ch = new ClickHandler() {
            public void onClick(ClickEvent event) {
                Button b = (Button) event.getSource();
                if (listener != null) {
                    // Reads the field rather than the constructor argument. Both hold the same
                    // listener, since the field is set only in the constructor.
                    listener.handleChoice(b.getText());
                }
            }
        };
        for (String bl : buttonList) {
            BasicButton cBut = new BasicButton(bl);
            cBut.addClickHandler(ch);
            buttonPanel.add(cBut);

            // Set the debug id to the dialog title followed by the button name.
            // Unlike in the constructor, the title is not set as a parameter and has
            // to be derived from the dialog caption.
            // For example: for Delete button in Delete Station, the id will be "deleteStation-delete"
            cBut.ensureDebugId(getText() + "-" + bl);
        }
    }

    /**
     * Method enableButtons
     * Enables or disables all of the buttons at the bottom of the panel
     * 
     * @param enable
     */
    public void enableButtons(final boolean enable) {
        Iterator<Widget> buttons = buttonPanel.iterator();
        while (buttons.hasNext()) {
            Widget b = buttons.next();
            // The hide button is a BasicButton too, so it is enabled or disabled along with the
            // choice buttons.
            if (b instanceof BasicButton) {
                ((BasicButton) b).setEnabled(enable);
            }
        }
    }

    /**
     * Add a "Hide" button to the dialog button list. The hide button simply hides the dialog.
     */
    public void addHideButton() {
        // This button only hides the dialog. It is never reported to the listener and gets no
        // debug id.
        BasicButton hideButton = new BasicButton(GeneralMessages.INSTANCE.hide());
        ClickHandler handler = new ClickHandler() {
            /**
             * Clicking the hide button just hides the dialog.
             */
            public void onClick(ClickEvent clickEvent) {
                hide();
            }
        };
        hideButton.setEnabled(true);
        hideButton.addClickHandler(handler);
        buttonPanel.add(hideButton);
    }

}
