package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.AdminCoreMessages;

/**
 * Dialog box for reporting successful operations.
 *
 */
public class SuccessDialog  extends ChoiceDialog {

    /**
     * Build a success dialog displaying a given message.
     * @param msg the success message to display.
     */
    public SuccessDialog(String msg) {
        // No listener is given, so closing with OK triggers no callback.
        super(null, AdminCoreMessages.INSTANCE.choiceDialogSuccessTitle(), msg, false,
            AdminCoreMessages.INSTANCE.ok());
    }

    /**
     * Build a success dialog with callback action.
     * @param msg the success message to display.
     * @param cl the callback to attach to this dialog
     */
    public SuccessDialog(String msg, ChoiceDialogListener cl) {
        // cl is notified with the OK choice when the user closes the dialog.
        super(cl, AdminCoreMessages.INSTANCE.choiceDialogSuccessTitle(), msg, false,
            AdminCoreMessages.INSTANCE.ok());
    }
}
