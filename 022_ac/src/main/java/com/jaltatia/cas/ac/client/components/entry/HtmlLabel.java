package com.jaltatia.cas.ac.client.components.entry;

import com.google.gwt.user.client.ui.HTML;

/**
 * Label used for html elements. 
 * Wraps the text in an HTML label element with a "for" attribute for
 * working with assistive technology like JAWS.
 */
public class HtmlLabel extends HTML {

    private String text;
    private String elementId;
    
    /**
     * Default constructor.
     */
    public HtmlLabel() {
        // Defaults to for="htmlLabel" with empty text.
        this("htmlLabel", "");
    }
    
    /**
     * Creates a label for the element with the ID elementId.
     * WARNING: If setHTML() is used instead of setText(), the text will not
     * be wrapped by the html label "for" element.
     * 
     * @param forElementId The ID of the element this label is
     * associated with.
     * @param labelText The text to set for the label.
     */
    public HtmlLabel(String forElementId, String labelText) {
        elementId = forElementId;
        text = labelText;
        // text is stored before rendering, so getText returns labelText straight away.
        super.setHTML(getHtmlLabelString(labelText));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setText(String text) {
        // The text is rendered as HTML inside the label element; getText returns the unwrapped
        // original.
        setHTML(getHtmlLabelString(text));
        
        // Remember the original text.
        this.text = text;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getText() {
        // Returns the stored text, not the element's content; after a direct setHTML call the two
        // differ.
        return text;
    }

    /**
     * Add the label string with an HTML label "for".
     * 
     * @param text The text to format.
     * @return The HTMl formatted string.
     */
    private String getHtmlLabelString(String text) {
        // For example, elementId "name" and text "Name" give <label for="name">Name</label>.
        return "<label for=\"" + elementId + "\">" + text + "</label>";                    
    }

    /**
     * Sets the ID for the element this label is associated with.
     * @param elementId The ID of the element this label is for.
     */
    public void setElementId(String elementId) {
        // Only later setText calls use the new id; the current markup keeps the old one.
        this.elementId = elementId;
    }
}
