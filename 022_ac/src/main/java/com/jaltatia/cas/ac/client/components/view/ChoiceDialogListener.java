package com.jaltatia.cas.ac.client.components.view;

/**
 * Handles the selection of a choice.
 */
public interface ChoiceDialogListener
{
    /**
     * Handles a choice selection, now.
     * @param choice String
     */
    void handleChoice(String choice);
    
}
