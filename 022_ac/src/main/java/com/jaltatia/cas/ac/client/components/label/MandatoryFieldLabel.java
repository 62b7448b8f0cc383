package com.jaltatia.cas.ac.client.components.label;

import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.user.client.ui.HTML;

/**
 * This class displays a label with a red '*' in front of it.
 * Clients can use the toggleMandatory method to control whether to show the
 * red star or not.
 * 
 */
public class MandatoryFieldLabel extends HTML
{
    private final String labelText;

    /**
     * creates a label with the given text
     * 
     * @param labelText the label string to be displayed in the component
     */
    @UiConstructor
    public MandatoryFieldLabel(final String labelText)
    {
        // The plain text set here is replaced straight away by toggleMandatory(true).
        super(labelText);
        this.labelText = labelText;
        // set this to mandatory by default
        toggleMandatory(true);
    }

    /**
     * Updates the display text, based on whether the corresponding text box is
     * mandatory or not.
     * 
     * @param isMandatory - determines whether a red '*' will be displayed in front of the label text.
     */
    public final void toggleMandatory(final boolean isMandatory)
    {
        if (isMandatory)
        {
            // this will show the label with a red '*' in front
            setHTML(getMandatoryText(labelText));
            // The style name is added and removed together with the star, so styling always
            // matches the mandatory state.
            addStyleName("gwt-Label-mandatory");
        }
        else
        {
            // Switching back restores the bare label text, without the star.
            setText(labelText);
            removeStyleName("gwt-Label-mandatory");
        }
    }

    // Prefixes the label text with a red '*'
    private String getMandatoryText(final String textString)
    {
        return "<font color=\"red\">*</font>" + textString;
    }
}
