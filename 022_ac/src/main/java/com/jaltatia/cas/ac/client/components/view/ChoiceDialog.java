package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.button.BasicButton;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A dialogue box with buttons on the bottom for making a choice from a small set of buttons.  The 
 * basis of a variety of prompting dialogues.
 * 
 */
public class ChoiceDialog extends DialogBox
{

    /**
     * Main panel holding the message and the buttons.
     */
    private VerticalPanel panel = new VerticalPanel();

    /**
     * Default content area - either a text-area or an HTML widget.
     */
    private Widget defaultWidget = null;

    /**
     * Button panel so we can change focus.
     */
    private HorizontalPanel butPanel;

    /**
     * Key code of the C key.
     */
    private static final int C_KEYCODE = KeyCodes.KEY_C;

    /**
     * Spacing between the buttons.
     */
    private static final int BUTTON_SPACE = 5;

    /**
     * Vertical spacing between the widgets.
     */
    private static final int WIDGET_SPACE = 10;

    /**
     * Constructs a dialogue with the given choice buttons for resolution.
     * @param l Listener
     * @param title Title for the dialog
     * @param msg Message to send to the user.
     * @param choices String[] choices
     */
    public ChoiceDialog(final ChoiceDialogListener l, final String title, final String msg,
            final String... choices)
    {
        // By default the message is shown as HTML, not in a text area.
        this(l, title, msg, false, choices);
    }
    
    /**
     * Full constructor for a dialog with buttons at the bottom - the message is shown in a text area
     * or as HTML. 
     * @param l Listener
     * @param title Title for the dialog
     * @param msg Message to send to the user.
     * @param textArea boolean - use the text area or an HTML widget.
     * @param choices String[] choices
     */
    public ChoiceDialog(final ChoiceDialogListener l, final String title, final String msg, final boolean textArea,
            final String... choices)
    {
        setText(title);
        panel.setSpacing(WIDGET_SPACE);
        if (textArea)
        {
            final TextArea ta = new TextArea();
            ta.ensureDebugId("choiceText");

            ta.addStyleName(GeneralResources.INSTANCE.commonCss().nonEditable());
            // pre-wrap keeps the line breaks in msg and still wraps long lines.
            ta.getElement().getStyle().setProperty("whiteSpace", "pre-wrap");
            ta.setWidth("100%");
            ta.setText(msg);

            // Ta must disable all key inputs since it is read-only. We must enable
            // CTRL + C/c to allow user to copy the TA's text contents. 
            ta.addKeyDownHandler(new KeyDownHandler()
            {
                @Override
                public void onKeyDown(final KeyDownEvent event)
                {
                    // Only Ctrl+C passes. Every other key is cancelled, navigation keys included,
                    // which keeps the text area read-only while still allowing a copy.
                    int key = event.getNativeKeyCode();
                    if (key == C_KEYCODE && event.isControlKeyDown())
                    {
                        // Allow the copy to go through.
                    }
                    else
                    {
                        ((TextArea) event.getSource()).cancelKey();
                    }
                }
            });

            defaultWidget = ta;
        }
        else
        {
            // msg is rendered as HTML markup, not plain text. The true argument turns on word
            // wrapping.
            HTML htmlTextArea = new HTML(msg, true);
            htmlTextArea.getElement().getStyle().setProperty("whiteSpace", "pre-wrap");
            htmlTextArea.getElement().getStyle().setOverflow(Style.Overflow.AUTO);
            defaultWidget = htmlTextArea;
        }

        panel.add(defaultWidget);

        butPanel = new HorizontalPanel();
        butPanel.setSpacing(BUTTON_SPACE);
        // One handler serves every button. The choice is reported as the button's text, so choices
        // need distinct labels. A null listener is allowed, and the dialog hides in either case.
        ClickHandler ch = new ClickHandler()
        {
            @Override
            public void onClick(final ClickEvent event)
            {
                final Button b = (Button) event.getSource();
                if (l != null)
                {
                    // The listener runs before hide.
                    l.handleChoice(b.getText());
                }
                ChoiceDialog.this.hide();
            }
        };
        // With no choices there are no buttons, so nothing in the dialog closes it.
        for (String bl : choices)
        {
            final BasicButton cBut = new BasicButton(bl);
            cBut.addClickHandler(ch);
            butPanel.add(cBut);
            // The debug id combines the title and the label, so it is unique only if that pair is.
            cBut.ensureDebugId(title + "-" + bl);
        }
        panel.add(butPanel);
        panel.setCellHorizontalAlignment(butPanel, HasHorizontalAlignment.ALIGN_CENTER);
        setWidget(panel);
    }

    /**
     * Returns the top widget of this dialog.
     * @return Widget
     */
    public Widget getMsgWidget()
    {
        return defaultWidget;
    }

    /**
     * Replaces the message widget.
     * @param w Widget - new top widget
     */
    public void setMsgWidget(final Widget w)
    {
        // The new widget is inserted first, so it appears above the buttons.
        panel.remove(defaultWidget);
        defaultWidget = w;
        panel.insert(w, 0);
    }

    /**
     * Replaces the content widget with a new one.
     * @param w Widget - new content widget
     */
    public void setContentWidget(final Widget w)
    {
        // Adding butPanel again moves it after w, so the buttons stay at the bottom. defaultWidget
        // is not changed.
        panel.remove(defaultWidget);
        panel.add(w);
        panel.add(butPanel);
    }

    @Override
    public void center()
    {
        // Focus is set after centering, once the dialog is shown.
        super.center();
        setFocus();
    }

    /**
     * Sets the focus on the right-most button.
    * */
    public void setFocus()
    {
        @SuppressWarnings("unused")
        int rows = panel.getWidgetCount();
        // The loop scans from the right and focuses the rightmost BasicButton. If there is none,
        // nothing gets focus.
        for (int i = butPanel.getWidgetCount(); i > 0; i--)
        {
            if (butPanel.getWidget(i - 1) instanceof BasicButton)
            {
                ((BasicButton) butPanel.getWidget(i - 1)).setFocus(true);
                break;
            }
        }
    }
}
