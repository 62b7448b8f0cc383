package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.AdminCoreMessages;

/**
 * Handles making a choice with OK or Cancel buttons with a message.
 * 
 */
public class ConfirmDialog extends ChoiceDialog
{
    /**
     * Constructor.
     * 
     * @param cl
     *            ChoiceDialogListener
     * @param msg
     *            String
     */
    public ConfirmDialog(final ChoiceDialogListener cl, final String msg)
    {
        // OK comes before Cancel, so setFocus gives Cancel the default focus. The listener
        // receives the localized text of these messages, so it must compare against the same
        // messages.
        super(cl, AdminCoreMessages.INSTANCE.choiceDialogConfirmTitle(), msg, false, AdminCoreMessages.INSTANCE
                .ok(), AdminCoreMessages.INSTANCE.cancel());
    }
}
