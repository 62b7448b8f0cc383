package com.jaltatia.cas.ac.client.components.entry;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.user.client.ui.TextBox;

/**
 * TextBox with a prompt. User specifies the "visual prompt" and the CSS
 * style class name. Pick whatever style you want via CSS.
 * 
 * Can be used as a chameleon too, meaning that new prompts can be set.
 * New text will be displayed, and the prompt effect will apply once again.
 */
public class PromptedTextBox extends TextBox implements KeyPressHandler, FocusHandler, ClickHandler
{
    // prompt text
    private String promptText;
    
    // prompt style - initial default is the common CSS prompt style.
    // variable is here to store it in case user passes in a prompt style
    // name of his own.
    private String promptStyle;
    
    /**
     * Will display the prompt when control is instantiated
     * 
     * @param promptText the "visual prompt"
     * @param promptStyleName name of the CSS style to apply to the prompt
     */
    public PromptedTextBox(final String promptText, final String promptStyleName)
    {
        this.promptText = promptText;
        
        // set CSS prompt style
        promptStyle = GeneralResources.INSTANCE.commonCss().promptTextBoxStyle();
        // A null style name keeps the common prompt style.
        if (promptStyleName != null)
        {
            promptStyle = promptStyleName;
        }
        
        // setup
        this.addKeyPressHandler(this);
        this.addFocusHandler(this);
        // Clicking clears the prompt at once. Focusing by Tab only moves the cursor and leaves the
        // prompt until the first non-Tab key.
        this.addClickHandler(this);
        
        // initial prompt
        showPrompt();
    }


    /**
     * UiBinder builds the box through this constructor, so templates can set only the prompt text,
     * and the default style applies.
     */
    @UiConstructor
    public PromptedTextBox(final String promptText)
    {
        this(promptText, null);
    }


    /**
     * Puts the text box in "prompt mode". Prompt text inserted into the
     * box, and promt style applied.
     * <p><b>Important note:</b> this overwrites anything the user has typed.
     */
    public final void showPrompt()
    {
        // apply styling
        this.addStyleName(promptStyle);
        // "Prompt mode" is detected elsewhere only by the text equalling promptText, so a user
        // entry identical to the prompt is treated as the prompt.
        setText(promptText);
    }


    /**
     * Removes the prompt from the box. We first remove the existing text, and remove
     * the style that we added.
     */
    public void hidePrompt()
    {
        // by default, we'll remove any existing text and
        // start anew.
        
        setText(null);
        
        // remove styling
        removeStyleName(promptStyle);
    }


    /**
     * Cleared on keypress, before the character is inserted, so the first typed character lands in
     * an empty box.
     */
    @Override
    public void onKeyPress(final KeyPressEvent event)
    {
        // user typing.

        // in case the user typed the prompt text, we want to clear this now.
        // Remember though that the tab key will also generate a key-press. make sure we ignore this.
        if (promptText.equals(getText()))
        {
            // Tab also produces a keypress; skipping it keeps the prompt when tabbing through the
            // field.
            if (event.getNativeEvent().getKeyCode() != KeyCodes.KEY_TAB)
            {
                // user is typing, we need to clear the prompt first
                hidePrompt();
            }
        }
    }


    // FocusHandler methods

    @Override
    public void onFocus(final FocusEvent event)
    {
        // user clicked in: move the cursor to the beginning.
        setCursorPos(0);
    }


    @Override
    public void onClick(final ClickEvent event)
    {
        // user is typing, we need to clear the prompt first
        if (promptText.equals(getText()))
        {
            hidePrompt();
        }
    }


    /**
     * Returns the prompt text. Useful to find out what prompt is presently being used
     * @return String
     */
    public String getPromptText()
    {
        return promptText;
    }


    /**
     * Use this method to set new prompt text. Useful when the prompt should be changing
     * dynamically (e.g. if used in a combo box). It will auto-apply the prompt.
     * 
     * @param text
     *            visual prompt text
     */
    public void setPromptText(final String text)
    {
        // take note of the prompt text, and show it
        promptText = text;
        // Any text the user typed is replaced by the new prompt.
        showPrompt();
    }
    
    
}
