/*
 * Builds a GWT button whose content is an icon element followed, when text is given, by a span
 * holding that text. The two ImageResource constructors wrap the resource in a new Image and pass
 * it to the Image constructor. That constructor adds the shared style and appends the icon, so the
 * icon always comes first.
 */
package com.jaltatia.cas.ac.client.components.button;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Image;

/**
 * A button that shows an icon, optionally followed by a text.
 */
public class ButtonImgAndText extends Button {

    public ButtonImgAndText(final ImageResource image) {
        this(new Image(image), null);
    }

    public ButtonImgAndText(final ImageResource image, final String text) {
        this(new Image(image), text);
    }

    public ButtonImgAndText(final Image image, final String text) {
        addStyleName(GeneralResources.INSTANCE.commonCss().buttonImgAndText());
        getElement().appendChild(image.getElement());
        // A null or empty text leaves an icon-only button with no span and no tooltip.
        if (text != null && !text.isEmpty()) {
            SpanElement label = Document.get().createSpanElement();
            label.setInnerText(text);
            getElement().appendChild(label);
            // The tooltip repeats the label text, so it stays readable even if styling hides the
            // span.
            setTitle(text);
        }
    }
}
